// Stand-in for the host type net.minecraft.class_2400: only the members the mod uses.
package net.minecraft;

public class class_2400 implements class_2394 {
}
