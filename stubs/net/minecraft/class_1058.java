// Stand-in for net.minecraft.class_1058 (Sprite): a texture region covering the whole 0..1 range.
package net.minecraft;

public class class_1058 {
    /** GetMinU. */
    public float method_4594() { return 0f; }
    /** GetMaxU. */
    public float method_4577() { return 1f; }
    /** GetMinV. */
    public float method_4593() { return 0f; }
    /** GetMaxV. */
    public float method_4575() { return 1f; }
}
