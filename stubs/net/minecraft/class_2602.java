// Stand-in for the host type net.minecraft.class_2602: only the members the mod uses.
package net.minecraft;

public interface class_2602 extends class_2547 {
}
