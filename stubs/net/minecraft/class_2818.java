// Stand-in for the host type net.minecraft.class_2818: only the members the mod uses.
package net.minecraft;

public class class_2818 {
}
