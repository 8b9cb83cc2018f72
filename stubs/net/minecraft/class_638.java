// Stand-in for the host type net.minecraft.class_638: only the members the mod uses.
package net.minecraft;

public class class_638 extends class_1937 {
}
