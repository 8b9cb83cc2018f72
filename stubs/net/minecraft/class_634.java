// Stand-in for the host type net.minecraft.class_634: only the members the mod uses.
package net.minecraft;

public class class_634 {
}
