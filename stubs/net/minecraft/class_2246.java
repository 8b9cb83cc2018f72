// Stand-in for the host type net.minecraft.class_2246: only the members the mod uses.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10124 = null;
    public static final class_2248 field_10033 = null;
    public static final class_2248 field_10157 = null;
    public static final class_2248 field_10499 = null;
    public static final class_2248 field_31037 = null;
}
