// Stand-in for the host type net.minecraft.class_1542: only the members the mod uses.
package net.minecraft;

public class class_1542 extends class_1297 {
}
