// Stand-in for the host type net.minecraft.class_4608: only the members the mod uses.
package net.minecraft;

public class class_4608 {
    public static final int field_21444 = 0;
}
