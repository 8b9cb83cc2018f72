package com.ralletix.metro.util;

import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;

/**
 * Resolves the attachment surface used by vertical cables.
 * Blocks with a collision shape use the actual shape bounds, so cable
 * endpoints start from the shape's top or bottom face; empty shapes use
 * the nominal block face.
 */
public final class VerticalCableSupport {
    /**
     * Keeps a cable end just short of the support surface instead of exactly on it.
     */
    private static final double SURFACE_GAP = 0.002D;

    private VerticalCableSupport() {
    }

    public static boolean isCableSupport(class_1922 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        return !state.method_26215()
                && !state.method_27852(class_2246.field_31037)
                && !state.method_27852(class_2246.field_10499);
    }

    /**
     * An empty shape uses the nominal face: 0.0 when upward, 1.0 when downward.
     */
    public static double attachmentSurfaceY(class_1922 level, class_2338 pos, boolean upward) {
        class_265 shape = level.method_8320(pos).method_26220(level, pos);
        if (shape.method_1110()) {
            return upward ? 0.0D : 1.0D;
        }
        return upward ? shape.method_1107().field_1322 : shape.method_1107().field_1325;
    }

    /**
     * Example: distance 3 upward with attachment 0.0 gives 2.998. Distance 2 downward with
     * attachment 1.0 gives -0.998. A distance of zero or less returns the full block edge.
     * Clamping stops shapes that extend past the block from overshooting.
     */
    public static double cableEndY(int supportDistance, boolean upward, double attachmentY) {
        if (supportDistance <= 0) {
            return upward ? 1.0D : 0.0D;
        }
        double clampedAttachment = Math.max(0.0D, Math.min(1.0D, attachmentY));
        return upward
                ? supportDistance + clampedAttachment - SURFACE_GAP
                : -supportDistance + clampedAttachment + SURFACE_GAP;
    }
}
