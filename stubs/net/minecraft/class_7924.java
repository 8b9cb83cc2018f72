// Stand-in for the host type net.minecraft.class_7924: only the members the mod uses.
package net.minecraft;

public class class_7924 {
    public static final class_5321<class_2378<class_1937>> field_41223 = null;
    public static final class_5321<class_2378<class_1761>> field_44688 = null;
}
