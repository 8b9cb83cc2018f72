// Stand-in for the host type net.minecraft.class_746: only the members the mod uses.
package net.minecraft;

public class class_746 extends class_1657 {
}
