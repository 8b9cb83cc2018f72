// Stand-in for net.minecraft.class_4608 (OverlayTexture): the overlay constant renderers pass on.
package net.minecraft;

public class class_4608 {
    /** DEFAULT_UV. */
    public static final int field_21444 = 0;
}
