// Stand-in for the host type net.minecraft.class_1723: only the members the mod uses.
package net.minecraft;

public class class_1723 extends class_1703 {
    public static final class_2960 field_21668 = null;
}
