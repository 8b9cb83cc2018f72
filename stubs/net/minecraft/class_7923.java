// Stand-in for the host type net.minecraft.class_7923: only the members the mod uses.
package net.minecraft;

public class class_7923 {
    public static final class_7922<class_2248> field_41175 = null;
    public static final class_7922<class_1792> field_41178 = null;
    public static final class_2378<class_2591<?>> field_41181 = null;
    public static final class_2378<class_1761> field_44687 = null;
    public static final class_2378<class_3414> field_41172 = null;
}
