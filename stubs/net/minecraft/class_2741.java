// Stand-in for net.minecraft.class_2741 (Properties): shared property constants.
package net.minecraft;

public class class_2741 {
    /** horizontal facing: north, south, west, east */
    public static final class_2753 field_12481 = class_2753.of("facing",
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
    /** facing: all six directions */
    public static final class_2753 field_12525 = class_2753.of("facing", class_2350.values());
    /** half: upper, lower */
    public static final class_2754<class_2756> field_12533 = class_2754.method_11850("half", class_2756.class);
    /** open */
    public static final class_2746 field_12537 = class_2746.method_11825("open");
    /** lit */
    public static final class_2746 field_12548 = class_2746.method_11825("lit");
}
