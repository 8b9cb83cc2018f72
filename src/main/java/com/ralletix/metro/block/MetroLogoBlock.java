/*
 * Defines a wall logo block whose facing comes from the clicked face or the player, and whose size
 * comes from an integer SCALE read off the placed item stack. The outline is rebuilt from SCALE
 * and FACING on each query and reused as the collision shape, so larger scales give boxes reaching
 * well past the block's own cell. Rotation and mirroring change only FACING.
 */
package com.ralletix.metro.block;

import com.ralletix.metro.blockentity.MetroLogoBlockEntity;

import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2758;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * Wall logo whose outline grows with SCALE; the scale travels on the item stack
 * under TAG_SCALE.
 */
public class MetroLogoBlock extends class_2248 implements class_2343 {
    public static final class_2753 FACING = class_2741.field_12481;
    public static final int MIN_SCALE = 10;
    public static final int MAX_SCALE = 100;
    /**
     * Kept in the block state, so only values 10 to 100 can exist; readScale clamps stack values
     * into this range first.
     */
    public static final class_2758 SCALE = class_2758.method_11867("scale", MIN_SCALE, MAX_SCALE);
    public static final String TAG_SCALE = "MetroLogoScale";

    private static final double LOGO_ASPECT_RATIO = 1.6637781629116117;

    public MetroLogoBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(field_10647.method_11664()
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(SCALE, MIN_SCALE));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, SCALE);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2350 face = context.method_8038();
        // A horizontal clicked face is used directly; clicking a floor or ceiling falls back to
        // the opposite of the player's horizontal facing.
        class_2350 direction = face.method_10166().method_10179() ? face : context.method_8042().method_10153();
        return method_9564()
                .method_11657(FACING, direction)
                .method_11657(SCALE, readScale(context.method_8041()));
    }

    @Override
    public class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    public class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Size factor relative to the minimum: SCALE 10 gives 1.0, half-width 8 and X from 0 to
        // 16; SCALE 100 gives 10.0, half-width 80 and X from -72 to 88. Half-height is half-width
        // divided by the aspect ratio, about 4.81 at SCALE 10, so Y runs from about 3.19 to 12.81.
        double scale = state.method_11654(SCALE) / (double) MIN_SCALE;
        double centralX = 8.0;
        double centralY = 8.0;
        double logoPx = 8.0 * scale;
        double logoPy = (8.0 * scale) / LOGO_ASPECT_RATIO;
        double minX = centralX - logoPx;
        double maxX = centralX + logoPx;
        double minY = centralY - logoPy;
        double maxY = centralY + logoPy;
        // The Z extent reuses the X half-width because east- and west-facing logos span along Z.
        double minZ = centralX - logoPx;
        double maxZ = centralX + logoPx;
        // Each case is a one-pixel-thick slab on the cell side opposite the facing; north and any
        // unlisted facing use the Z 15 to 16 slab.
        return switch (state.method_11654(FACING)) {
            case field_11035 -> method_9541(minX, minY, 0.0, maxX, maxY, 1.0);
            case field_11034 -> method_9541(0.0, minY, minZ, 1.0, maxY, maxZ);
            case field_11039 -> method_9541(15.0, minY, minZ, 16.0, maxY, maxZ);
            default -> method_9541(minX, minY, 15.0, maxX, maxY, 16.0);
        };
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return method_9530(state, world, pos, context);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new MetroLogoBlockEntity(pos, state);
    }

    public static int readScale(class_1799 stack) {
        class_2487 nbt = stack.method_7969();
        // A missing tag or key yields MIN_SCALE; the clamp turns 250 into 100 and 0 into 10.
        int scale = nbt != null && nbt.method_10545(TAG_SCALE) ? nbt.method_10550(TAG_SCALE) : MIN_SCALE;
        return class_3532.method_15340(scale, MIN_SCALE, MAX_SCALE);
    }
}
