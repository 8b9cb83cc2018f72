// Stand-in for net.minecraft.class_6089 (LightBlock): the invisible light source block, level 0..15; shapeless and
// undrawn as air is.
package net.minecraft;

public class class_6089 extends class_2246.Air {
    /** level, 0..15; the default state has 15. */
    public static final class_2758 field_31187 = class_2758.method_11867("level", 0, 15);

    public class_6089(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_31187, 15));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_31187);
    }
}
