// Stand-in for the host type net.minecraft.class_3532: only the members the mod uses.
package net.minecraft;

public class class_3532 {
    public static int method_15340(int value, int min, int max) { return 0; }
}
