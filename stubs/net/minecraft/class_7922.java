// Stand-in for the host type net.minecraft.class_7922: only the members the mod uses.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
