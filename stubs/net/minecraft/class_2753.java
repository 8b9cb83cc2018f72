// Stand-in for the host type net.minecraft.class_2753: only the members the mod uses.
package net.minecraft;

public class class_2753 extends class_2754<class_2350> {
}
