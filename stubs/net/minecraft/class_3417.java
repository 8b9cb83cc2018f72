// Stand-in for the host type net.minecraft.class_3417: only the members the mod uses.
package net.minecraft;

public interface class_3417 {
    public static final class_3414 field_14541 = null;
    public static final class_3414 field_14567 = null;
    public static final class_6880.class_6883<class_3414> field_14622 = null;
    public static final class_3414 field_14627 = null;
    public static final class_3414 field_14664 = null;
    public static final class_3414 field_14709 = null;
    public static final class_3414 field_14819 = null;
    public static final class_3414 field_14927 = null;
    public static final class_3414 field_14962 = null;
    public static final class_3414 field_15008 = null;
    public static final class_3414 field_15037 = null;
    public static final class_3414 field_15131 = null;
    public static final class_3414 field_15197 = null;
}
