// Stand-in for the host type net.minecraft.class_4008: only the members the mod uses.
package net.minecraft;

public class class_4008 {
}
