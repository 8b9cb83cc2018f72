// Stand-in for the host type net.minecraft.class_2596: only the members the mod uses.
package net.minecraft;

public interface class_2596<T extends class_2547> {
}
