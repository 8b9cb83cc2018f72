// Stand-in for the host type net.minecraft.class_2398: only the members the mod uses.
package net.minecraft;

public class class_2398 {
    public static final class_2400 field_11205 = null;
    public static final class_2400 field_11207 = null;
    public static final class_2400 field_11211 = null;
    public static final class_2400 field_11214 = null;
    public static final class_2400 field_11251 = null;
    public static final class_2400 field_17741 = null;
    public static final class_2400 field_23190 = null;
    public static final class_2400 field_28479 = null;
    public static final class_2400 field_29644 = null;
}
