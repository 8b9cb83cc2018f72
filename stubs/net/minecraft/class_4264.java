// Stand-in for the host type net.minecraft.class_4264: only the members the mod uses.
package net.minecraft;

public abstract class class_4264 extends class_339 {
}
