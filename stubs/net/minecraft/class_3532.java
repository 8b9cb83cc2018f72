// Stand-in for net.minecraft.class_3532 (MathHelper).
package net.minecraft;

public class class_3532 {
    /** clamp */
    public static int method_15340(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }
}
