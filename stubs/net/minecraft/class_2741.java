// Stand-in for the host type net.minecraft.class_2741: only the members the mod uses.
package net.minecraft;

public class class_2741 {
    public static final class_2753 field_12481 = null;
    public static final class_2753 field_12525 = null;
    public static final class_2754<class_2756> field_12533 = null;
    public static final class_2746 field_12537 = null;
    public static final class_2746 field_12548 = null;
}
