/*
 * A two-block door whose lower half holds a ControlledDoorBlockEntity and whose upper half is
 * written as a copy of the placed state with HALF set to field_12609. method_9605 checks for room
 * above, and method_9567 then places the upper half. method_9576 and method_9536 remove the
 * partner half when either half goes. Key use and ticking are routed to the lower half:
 * tryUseOperatorKey finds the lower position from HALF and passes the use to the block entity, and
 * only the lower half gets a ticker. OPEN and FACING pick a thin panel shape along one edge.
 */
package com.ralletix.metro.block;

import com.ralletix.metro.blockentity.ControlledDoorBlockEntity;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_2754;
import net.minecraft.class_2756;
import net.minecraft.class_2758;
import net.minecraft.class_3222;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

public class ControlledDoorBlock extends class_2248 implements class_2343 {
    /**
     * Values of the VISUAL_STATE property. Each constant's method_15434 returns the string passed
     * to its constructor, e.g. OFF gives "off".
     */
    public enum VisualState implements class_3542 {
        UNCONFIGURED("unconfigured"),
        OFF("off"),
        ON("on");

        private final String name;

        VisualState(String name) {
            this.name = name;
        }

        @Override
        public String method_15434() {
            return this.name;
        }
    }

    public static final class_2754<VisualState> VISUAL_STATE = class_2754.method_11850("visual_state", VisualState.class);
    public static final class_2753 FACING = class_2741.field_12481;
    public static final class_2746 OPEN = class_2741.field_12537;
    public static final class_2754<class_2756> HALF = class_2741.field_12533;
    /**
     * STYLE ranges from 0 to MAX_STYLE inclusive, so 0 and 1 are the only values.
     */
    public static final int MAX_STYLE = 1;
    public static final class_2758 STYLE = class_2758.method_11867("style", 0, MAX_STYLE);

    /**
     * Boxes are in 0..16 units, each a 3-unit panel along one edge. NORTH_SHAPE covers z 0..3 and
     * SOUTH_SHAPE z 13..16; EAST and WEST are the matching x bands.
     */
    private static final class_265 NORTH_SHAPE = class_2248.method_9541(0, 0, 0, 16, 16, 3);
    private static final class_265 SOUTH_SHAPE = class_2248.method_9541(0, 0, 13, 16, 16, 16);
    private static final class_265 EAST_SHAPE = class_2248.method_9541(13, 0, 0, 16, 16, 16);
    private static final class_265 WEST_SHAPE = class_2248.method_9541(0, 0, 0, 3, 16, 16);

    public ControlledDoorBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default is the closed, unconfigured field_12607 half, the half that gets the block
        // entity, facing field_11043 with style 0.
        this.method_9590(this.field_10647.method_11664()
            .method_11657(VISUAL_STATE, VisualState.UNCONFIGURED)
            .method_11657(FACING, class_2350.field_11043)
            .method_11657(OPEN, false)
            .method_11657(HALF, class_2756.field_12607)
            .method_11657(STYLE, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // These five properties are every one the class reads or sets.
        builder.method_11667(VISUAL_STATE, FACING, OPEN, HALF, STYLE);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2338 pos = context.method_8037();
        class_1937 level = context.method_8045();
        // The door is two blocks tall: the block above must fit inside the world and be replaceable
        if (pos.method_10264() >= level.method_31600() - 1) return null;
        if (!level.method_8320(pos.method_10084()).method_26166(context)) return null;
        // FACING is the opposite of the context's method_8042 direction. HALF is forced to
        // field_12607, so the placed block is the one that owns the block entity.
        return this.method_9564()
            .method_11657(FACING, context.method_8042().method_10153())
            .method_11657(HALF, class_2756.field_12607);
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        // Skipped when level.field_9236 is true. The upper half is written with flags 3 and keeps
        // every other property of the placed state, including FACING and STYLE.
        if (level.field_9236) return;
        class_2680 upper = state.method_11657(HALF, class_2756.field_12609);
        level.method_8652(pos.method_10084(), upper, 3);
    }

    @Override
    public void method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        // Only a creative break clears the partner here. Otherwise method_9536 clears it once this
        // half is gone, so this half is still in place for its own removal and drop.
        if (!level.field_9236 && player.method_7337()) {
            class_2756 half = state.method_11654(HALF);
            // The partner is one block up from field_12607 and one block down from field_12609.
            // The block check keeps an unrelated block at that spot from being erased.
            class_2338 otherPos = half == class_2756.field_12607 ? pos.method_10084() : pos.method_10074();
            class_2680 otherState = level.method_8320(otherPos);
            if (otherState.method_26204() == this) {
                level.method_8652(otherPos, class_2246.field_10124.method_9564(), 3);
            }
        }
        super.method_9576(level, pos, state, player);
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean isMoving) {
        // This runs only when the block itself changes, not when only OPEN or VISUAL_STATE
        // changes. Setting the partner to air runs the partner's own method_9536. Its lookup then
        // finds newState, not this block, at this position, so the removal stops after one step.
        if (state.method_26204() != newState.method_26204()) {
            class_2756 half = state.method_11654(HALF);
            class_2338 otherPos = half == class_2756.field_12607 ? pos.method_10084() : pos.method_10074();
            class_2680 otherState = level.method_8320(otherPos);
            if (otherState.method_26204() == this) {
                level.method_8652(otherPos, class_2246.field_10124.method_9564(), 3);
            }
        }
        super.method_9536(state, level, pos, newState, isMoving);
    }

    @Override
    public class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // Rotation only turns FACING; HALF, OPEN and STYLE are unchanged.
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    public class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // The mirror is applied as the rotation that mirror.method_10345 gives for the current
        // FACING.
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        class_2350 dir = state.method_11654(FACING);
        boolean open = state.method_11654(OPEN);
        // The open shape is the closed shape's edge moved one step on in the order SOUTH, WEST,
        // NORTH, EAST. For example, field_11043 goes from SOUTH_SHAPE to WEST_SHAPE when opened.
        // Other directions fall back to NORTH_SHAPE.
        return switch (dir) {
            case field_11043 -> open ? WEST_SHAPE : SOUTH_SHAPE;
            case field_11034 -> open ? NORTH_SHAPE : WEST_SHAPE;
            case field_11035 -> open ? EAST_SHAPE : NORTH_SHAPE;
            case field_11039 -> open ? SOUTH_SHAPE : EAST_SHAPE;
            default -> NORTH_SHAPE;
        };
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Collision equals the outline, so an open door still blocks along the edge it has swung
        // to.
        return method_9530(state, level, pos, context);
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // When level.field_9236 is true, the click returns field_5812 without touching the block
        // entity.
        if (level.field_9236) return class_1269.field_5812;
        return tryUseOperatorKey(player, level, pos, hand);
    }

    /**
     * Takes only a position and reads the state there, so it works for either half. It returns
     * field_5811 for any other block.
     */
    public static class_1269 tryUseOperatorKey(class_1657 player, class_1937 level, class_2338 clickedPos, class_1268 hand) {
        final class_2680 clickedState = level.method_8320(clickedPos);
        if (!(clickedState.method_26204() instanceof ControlledDoorBlock)) {
            return class_1269.field_5811;
        }

        // Only the lower half carries the block entity
        final class_2338 lowerPos = clickedState.method_11654(HALF) == class_2756.field_12609 ? clickedPos.method_10074() : clickedPos;
        final class_2586 blockEntity = level.method_8321(lowerPos);
        // The checks short-circuit in order, so useOperatorKey runs only for a class_3222 player
        // and a ControlledDoorBlockEntity at the lower position. A false result from it also
        // yields field_5811.
        if (blockEntity instanceof ControlledDoorBlockEntity door
            && player instanceof class_3222 serverPlayer
            && door.useOperatorKey(serverPlayer, player.method_5998(hand))) {
            return class_1269.field_21466;
        }
        return class_1269.field_5811;
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Upper halves get no block entity, so tryUseOperatorKey and the ticker both resolve to
        // the lower half.
        if (state.method_11654(HALF) == class_2756.field_12609) {
            return null;
        }
        return new ControlledDoorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        if (state.method_11654(HALF) == class_2756.field_12609) {
            return null;
        }

        // The type argument is not checked; the instanceof test skips any other block entity. No
        // ticker is returned when level.field_9236 is true.
        return level.field_9236 ? null : (lvl, pos, st, be) -> {
            if (be instanceof ControlledDoorBlockEntity door) {
                door.serverTick();
            }
        };
    }
}
