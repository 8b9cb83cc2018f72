// Stand-in for the host type net.minecraft.class_2591: only the members the mod uses.
package net.minecraft;

public class class_2591<T extends class_2586> {
}
