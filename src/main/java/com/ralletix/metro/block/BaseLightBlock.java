/*
 * Defines a thin light block that sits in the top of its space. Its state holds a visual state, a
 * facing, a style number and a set of join flags, and every position it occupies gets a
 * LightBlockEntity. Both shape overrides choose a shape in the same order: style MAX_STYLE gives
 * the round LED, then the cross flag, then the corner flag with per-side arms, and otherwise a
 * straight box along the facing axis. Light output comes from the block entity's enabled, on and
 * intensity values when one is found, with the visual_state property as the fallback. When
 * level.field_9236 is false the entity is ticked through serverTick, and it cleans up its
 * auxiliary lights when the block is replaced by a different block.
 */
package com.ralletix.metro.block;

import com.ralletix.metro.blockentity.LightBlockEntity;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_2754;
import net.minecraft.class_2758;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

/**
 * Linear Lighting Block with connection capabilities.
 * Properties: Facing, Style, Visual State, and Joints.
 */
public class BaseLightBlock extends class_2248 implements class_2343 {

    /**
     * Three values stored in the VISUAL_STATE property; the string given to each constant is what
     * method_15434 and toString return, so changing a string changes the value name used for the
     * property.
     */
    public enum VisualState implements class_3542 {
        UNCONFIGURED("unconfigured"),
        OFF("off"),
        ON("on");

        private final String name;

        VisualState(String name) { this.name = name; }

        @Override
        public String method_15434() { return name; }

        @Override
        public String toString() { return name; }
    }

    /**
     * Property over the three VisualState values; new blocks start as UNCONFIGURED, and
     * getLightEmission reads it only when no LightBlockEntity is found.
     */
    public static final class_2754<VisualState> VISUAL_STATE = class_2754.method_11850("visual_state", VisualState.class);
    public static final class_2753 FACING = class_2741.field_12481;
    /**
     * Upper bound of STYLE and also the style value that selects ROUND_LED_SHAPE in both shape
     * methods, so raising it moves the round LED to the new top style.
     */
    public static final int MAX_STYLE = 2;
    /**
     * Allowed values are 0, 1 and 2; styles 0 and 1 share the cable shapes.
     */
    public static final class_2758 STYLE = class_2758.method_11867("style", 0, MAX_STYLE);

    /** Horizontal wire joints, one per compass side. */
    public static final class_2746 JOIN_NORTH = class_2746.method_11825("join_north");
    public static final class_2746 JOIN_EAST = class_2746.method_11825("join_east");
    public static final class_2746 JOIN_SOUTH = class_2746.method_11825("join_south");
    public static final class_2746 JOIN_WEST = class_2746.method_11825("join_west");

    /** Corner joint: the shape is built from the center plus the per-side joins. */
    public static final class_2746 JOIN_CORNER = class_2746.method_11825("join_corner");

    /** Cross joint: the combined N-S and E-W shape is used. */
    public static final class_2746 JOIN_CROSS = class_2746.method_11825("join_cross");

    /** Diagonal joint. */
    public static final class_2746 JOIN_DIAGV = class_2746.method_11825("join_diagv");

    /** Whether the diagonal joint is lifted. */
    public static final class_2746 JOIN_DIAGV_UP = class_2746.method_11825("join_diagv_up");

    /** Diagonal rotation, 0..3, only meaningful when JOIN_DIAGV is true. */
    public static final class_2758 JOIN_DIAGV_ROT = class_2758.method_11867("join_diagv_rot", 0, 3);

    public static final int MAX_CABLE_LENGTH = 32;

    // Shapes (cable for style 0/1, round LED for style 2)
    private static final class_265 NORTH_SOUTH_SHAPE = class_2248.method_9541(3.5, 15.0, 0.0,  12.5, 16.0, 16.0);
    /**
     * Cable boxes are one unit thick at the top (y 15 to 16), nine units wide (3.5 to 12.5 across)
     * and run the full 0 to 16 along their axis.
     */
    private static final class_265 EAST_WEST_SHAPE = class_2248.method_9541(0.0, 15.0, 3.5,  16.0, 16.0, 12.5);

    // Joined shapes: center plus each connected arm.
    private static final class_265 CENTER_SHAPE = class_2248.method_9541(3.5, 15.0, 3.5,  12.5, 16.0, 12.5);
    /**
     * Each arm covers the 3.5-unit strip between CENTER_SHAPE and one edge, so the center plus the
     * north and south arms spans the same box as NORTH_SOUTH_SHAPE.
     */
    private static final class_265 NORTH_ARM_SHAPE = class_2248.method_9541(3.5, 15.0, 0.0,  12.5, 16.0, 3.5);
    private static final class_265 SOUTH_ARM_SHAPE = class_2248.method_9541(3.5, 15.0, 12.5, 12.5, 16.0, 16.0);
    private static final class_265 EAST_ARM_SHAPE  = class_2248.method_9541(12.5, 15.0, 3.5, 16.0, 16.0, 12.5);
    private static final class_265 WEST_ARM_SHAPE  = class_2248.method_9541(0.0, 15.0, 3.5, 3.5,  16.0, 12.5);
    /** Horizontal cross: both the N–S and E–W shapes at once, for cross joints. */
    private static final class_265 CROSS_SHAPE =
            class_259.method_1084(NORTH_SOUTH_SHAPE, EAST_WEST_SHAPE);
    /**
     * Returned by shapeFor for any facing outside its four listed cases.
     */
    private static final class_265 DEFAULT_SHAPE = NORTH_SOUTH_SHAPE;

    /**
     * Five stacked slabs, two units thick at the top (y 14 to 16), widest in the middle (x 3 to
     * 13) and narrowing to x 6 to 10 at both ends, giving a rounded outline from z 3 to 13.
     */
    private static final class_265 ROUND_LED_SHAPE = class_259.method_17786(
            class_2248.method_9541(6.0,  14.0, 3.0,  10.0, 16.0, 4.0),  // body
            class_2248.method_9541(4.0,  14.0, 4.0,  12.0, 16.0, 5.0),  // cap
            class_2248.method_9541(3.0,  14.0, 5.0,  13.0, 16.0, 11.0), // mid section (wide)
            class_2248.method_9541(4.0,  14.0, 11.0, 12.0, 16.0, 12.0), // lower cap
            class_2248.method_9541(6.0,  14.0, 12.0, 10.0, 16.0, 13.0)  // bottom
    );

    public BaseLightBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state sets every one of the twelve properties registered in method_9515:
        // UNCONFIGURED, style 0, all joins off, and the diagonal lifted with rotation 0.
        this.method_9590(this.field_10647.method_11664()
                .method_11657(VISUAL_STATE, VisualState.UNCONFIGURED)
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(STYLE, 0)
                .method_11657(JOIN_NORTH, false)
                .method_11657(JOIN_EAST, false)
                .method_11657(JOIN_SOUTH, false)
                .method_11657(JOIN_WEST, false)
                .method_11657(JOIN_CORNER, false)
                .method_11657(JOIN_CROSS, false)
                .method_11657(JOIN_DIAGV, false)
                .method_11657(JOIN_DIAGV_UP, true)
                .method_11657(JOIN_DIAGV_ROT, 0));
    }


    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Any property set through method_11657 on this block's states must be listed here; the
        // constructor's default state uses all twelve.
        builder.method_11667(VISUAL_STATE, FACING, STYLE, JOIN_NORTH, JOIN_EAST, JOIN_SOUTH, JOIN_WEST,
                JOIN_CORNER, JOIN_CROSS, JOIN_DIAGV, JOIN_DIAGV_UP, JOIN_DIAGV_ROT);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        // Only the facing is derived from the context; every other property keeps the
        // constructor's default, so a freshly placed block is UNCONFIGURED with no joins.
        class_2350 facing = context.method_8042().method_10153();
        return this.method_9564().method_11657(FACING, facing);
    }

    @Override
    public class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // Only FACING is rotated; the join flags and JOIN_DIAGV_ROT are carried over unchanged.
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    public class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // The mirror turns the current facing into a value that is applied to the whole state
        // through method_26186.
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    /**
     * Maps the two constants on one axis to the east-west box and the two on the other axis to the
     * north-south box.
     */
    private static class_265 shapeFor(class_2350 facing) {
        return switch (facing) {
            case field_11034, field_11039 -> EAST_WEST_SHAPE;
            case field_11043, field_11035 -> NORTH_SOUTH_SHAPE;
            default -> DEFAULT_SHAPE;
        };
    }

    /**
     * The checks run in a fixed order, so an earlier one wins: with style 2 the joins are ignored,
     * and with both JOIN_CROSS and JOIN_CORNER set the cross shape is returned. For example, style
     * 1 with JOIN_CORNER, JOIN_NORTH and JOIN_EAST gives an L made of the center plus the north
     * and east arms.
     */
    @Override
    public class_265 method_9530(class_2680 state, class_1922 worldIn, class_2338 pos, class_3726 context) {
        // Round LED style: always round, no joins
        if (state.method_11654(STYLE) == MAX_STYLE) return ROUND_LED_SHAPE;
        if (state.method_11654(JOIN_CROSS)) return CROSS_SHAPE;
        if (state.method_11654(JOIN_CORNER)) return shapeForJoinedSides(state);
        // Straight cable: box along the facing axis.
        return shapeFor(state.method_11654(FACING));
    }

    /**
     * Repeats the order used in method_9530, so both methods return the same shape; a change to
     * one must be made in the other to keep them equal.
     */
    @Override
    public class_265 method_9549(class_2680 state, class_1922 worldIn, class_2338 pos, class_3726 context) {
        if (state.method_11654(STYLE) == MAX_STYLE) return ROUND_LED_SHAPE;
        if (state.method_11654(JOIN_CROSS)) return CROSS_SHAPE;
        if (state.method_11654(JOIN_CORNER)) return shapeForJoinedSides(state);
        return shapeFor(state.method_11654(FACING));
    }

    /**
     * Starts from the 9 by 9 center and adds one arm for each set side flag; with no side flags
     * the result is just the center square.
     */
    private static class_265 shapeForJoinedSides(class_2680 state) {
        class_265 result = CENTER_SHAPE;
        if (state.method_11654(JOIN_NORTH)) result = class_259.method_1084(result, NORTH_ARM_SHAPE);
        if (state.method_11654(JOIN_SOUTH)) result = class_259.method_1084(result, SOUTH_ARM_SHAPE);
        if (state.method_11654(JOIN_EAST))  result = class_259.method_1084(result,  EAST_ARM_SHAPE);
        if (state.method_11654(JOIN_WEST))  result = class_259.method_1084(result,  WEST_ARM_SHAPE);
        return result;
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        // Returns the fixed value class_2464.field_11458 for every state.
        return class_2464.field_11458;
    }

    // ---- Block entity + lifecycle ----

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        // Cleanup runs only when the new state belongs to a different block; changing properties
        // such as VISUAL_STATE or STYLE in place keeps the block entity's auxiliary lights.
        if (!state.method_27852(newState.method_26204())) {
            class_2586 be = level.method_8321(pos);
            if (be instanceof LightBlockEntity lightBe) {
                lightBe.cleanupAuxiliaryLightsNow();
            }
        }
        // Super is called after the cleanup check in every case.
        super.method_9536(state, level, pos, newState, moved);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Each position holding this block gets its own LightBlockEntity, built from that position
        // and state.
        return new LightBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // When level.field_9236 is true no ticker is returned. Otherwise the ticker checks the
        // entity's type at run time, because T is generic, and calls serverTick only on
        // LightBlockEntity instances.
        return level.field_9236 ? null : (tickLevel, pos, tickState, be) -> {
            if (be instanceof LightBlockEntity light) light.serverTick();
        };
    }

    /**
     * Returns the emitted block light level.
     *
     * When a LightBlockEntity is available, its enabled, on and intensity
     * settings decide the level. Otherwise the blockstate's visual_state is used.
     */
    public int getLightEmission(class_2680 state, class_1922 level, class_2338 pos) {
        // The block entity is looked up only when the level is a class_1937; any other class_1922
        // goes straight to the blockstate fallback.
        if (level instanceof class_1937 world) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof LightBlockEntity lightBe) {
                if (!lightBe.isEnabled()) return 0;
                // Intensity is capped at 15: an enabled, on entity with intensity 20 gives 15 and
                // one with 7 gives 7, while an off or disabled one gives 0.
                return lightBe.isOn() ? Math.min(15, lightBe.getIntensity()) : 0;
            }
        }
        // Fallback (block entity not loaded or not a LightBlockEntity):
        // honor the blockstate visual_state.
        VisualState vs = state.method_11654(VISUAL_STATE);
        // Only ON emits, at the full level 15; OFF and UNCONFIGURED give 0.
        return (vs == VisualState.ON) ? 15 : 0;
    }
}
