// Stand-in for the host type net.minecraft.class_4068: only the members the mod uses.
package net.minecraft;

public interface class_4068 {
}
