// Stand-in for the host type net.minecraft.class_2769: only the members the mod uses.
package net.minecraft;

public abstract class class_2769<T extends Comparable<T>> {
}
