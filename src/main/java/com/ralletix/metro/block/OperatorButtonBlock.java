/*
 * Implements an operator button that responds only once its block entity is configured, and only
 * to a player holding an operator key they may use. A valid press sets the PRESSED and LIT state
 * flags and starts 20-tick press and light countdowns in the block entity. It then plays an accept
 * sound and calls trigger. The server ticker runs those countdowns and clears the flags, or blinks
 * PRESSED while unconfigured, and reports the entity to BlockTracker on every tick. The client
 * ticker spawns particles when a key holder is nearby.
 */
package com.ralletix.metro.block;

import com.ralletix.metro.blockentity.OperatorButtonBlockEntity;
import com.ralletix.metro.item.OperatorKeyItem;
import com.ralletix.metro.registry.ModBlockEntities;
import com.ralletix.metro.registry.ModSounds;
import com.ralletix.metro.web.BlockTracker;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

public class OperatorButtonBlock extends class_2237 {
    public static final class_2753 FACING = class_2741.field_12525;
    /**
     * AXIS_X records which axis the button lines up with. It is set at placement and not changed
     * elsewhere in this class.
     */
    public static final class_2746 AXIS_X = class_2746.method_11825("axis_x");
    public static final class_2746 PRESSED = class_2746.method_11825("pressed");
    public static final class_2746 LIT = class_2741.field_12548;

    /**
     * Each shape is a plate 10/16 square and 2/16 deep, centred on and flush with the cell side
     * that the switch below pairs with each FACING value.
     */
    private static final class_265 SHAPE_UP = class_259.method_1081(0.1875, 0.875, 0.1875, 0.8125, 1.0, 0.8125);
    private static final class_265 SHAPE_DOWN = class_259.method_1081(0.1875, 0.0, 0.1875, 0.8125, 0.125, 0.8125);
    private static final class_265 SHAPE_NORTH = class_259.method_1081(0.1875, 0.1875, 0.0, 0.8125, 0.8125, 0.125);
    private static final class_265 SHAPE_SOUTH = class_259.method_1081(0.1875, 0.1875, 0.875, 0.8125, 0.8125, 1.0);
    private static final class_265 SHAPE_WEST = class_259.method_1081(0.0, 0.1875, 0.1875, 0.125, 0.8125, 0.8125);
    private static final class_265 SHAPE_EAST = class_259.method_1081(0.875, 0.1875, 0.1875, 1.0, 0.8125, 0.8125);

    public OperatorButtonBlock(class_4970.class_2251 settings) {
        super(settings);
        this.method_9590(this.field_10647.method_11664()
                .method_11657(FACING, class_2350.field_11036)
                .method_11657(AXIS_X, false)
                .method_11657(PRESSED, false)
                .method_11657(LIT, false));
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // The client returns success at once; every check and state change happens on the server.
        if (world.method_8608()) {
            return class_1269.field_5812;
        }
        class_2586 be = world.method_8321(pos);
        if (be instanceof OperatorButtonBlockEntity btn) {
            if (!btn.isConfigured()) {
                // Not configured: treat as passthrough (do nothing)
                return class_1269.field_5811;
            }
            class_1799 main = player.method_6047();
            class_1799 off = player.method_6079();
            // A key counts only if it is an OperatorKeyItem and canUse accepts it for this player;
            // either hand is enough.
            boolean mainKey = main.method_7909() instanceof OperatorKeyItem && OperatorKeyItem.canUse(player, main);
            boolean offKey = off.method_7909() instanceof OperatorKeyItem && OperatorKeyItem.canUse(player, off);
            boolean hasKey = mainKey || offKey;
            // A refusal still returns success after the message and sound, so the click is
            // consumed rather than passed on.
            if (!hasKey) {
                player.method_7353(class_2561.method_43471("message.metromadrid.operator_button.admin"), true);
                world.method_8396(null, pos, class_3417.field_15008, class_3419.field_15245, 1.0F, 1.0F);
                return class_1269.field_5812;
            }
            // Both countdowns start at 20 ticks before the flags are set, so the next server tick
            // finds active timers and keeps the flags on.
            btn.startPress(20);
            btn.startLight(20);
            class_2680 next = state;
            if (!state.method_11654(PRESSED)) next = next.method_11657(PRESSED, true);
            if (!state.method_11654(LIT)) next = next.method_11657(LIT, true);
            // Writes only when a flag actually changed, with update flags 3. A repeat press while
            // already lit just restarts the timers.
            if (next != state) world.method_8652(pos, next, 3);
            world.method_8396(null, pos, ModSounds.CARD_ACCEPT, class_3419.field_15245, 1.0F, 1.0F);
            // trigger runs only after the state and the sound have been updated.
            btn.trigger();
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new OperatorButtonBlockEntity(pos, state);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        // The switch covers all six directions, so no default branch is needed.
        class_2350 dir = state.method_11654(FACING);
        return switch (dir) {
            case field_11036 -> SHAPE_UP;
            case field_11033 -> SHAPE_DOWN;
            case field_11043 -> SHAPE_NORTH;
            case field_11035 -> SHAPE_SOUTH;
            case field_11039 -> SHAPE_WEST;
            case field_11034 -> SHAPE_EAST;
        };
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        class_2350 dir = ctx.method_7715();
        // Horizontal faces take their axis from the face, others from the player's facing.
        boolean axisX = ctx.method_8042().method_10166() == class_2350.class_2351.field_11048;
        // Example: clicking a side whose axis is field_11048 makes AXIS_X true whatever way the
        // player faces. A vertical face keeps the value taken from the player's horizontal
        // direction.
        if (dir.method_10166().method_10179()) {
            axisX = dir.method_10166() == class_2350.class_2351.field_11048;
        }
        return this.method_9564()
                .method_11657(FACING, dir)
                .method_11657(AXIS_X, axisX)
                .method_11657(PRESSED, false)
                .method_11657(LIT, false);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, AXIS_X, PRESSED, LIT);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // Returns a ticker only when the requested type is the operator button entity type; the
        // side chooses the client or the server tick.
        return method_31618(type, ModBlockEntities.OPERATOR_BUTTON_BLOCK_ENTITY,
                level.field_9236
                        ? (tickLevel, tickPos, tickState, tickEntity) -> clientTick(tickLevel, tickPos, tickState, (OperatorButtonBlockEntity) tickEntity)
                        : (tickLevel, tickPos, tickState, tickEntity) -> serverTick(tickLevel, tickPos, tickState, (OperatorButtonBlockEntity) tickEntity));
    }

    private static void serverTick(class_1937 level, class_2338 pos, class_2680 state, OperatorButtonBlockEntity be) {
        boolean changed = false;
        // Unconfigured buttons keep LIT off and flip PRESSED every 10 world ticks, giving a
        // 20-tick blink.
        if (!be.isConfigured()) {
            if (state.method_11654(LIT)) {
                state = state.method_11657(LIT, false);
                changed = true;
            }
            if (level.method_8510() % 10L == 0L) {
                state = state.method_28493(PRESSED);
                changed = true;
            }
        } else {
            // PRESSED is cleared when tickPress returns true, or when the entity no longer reports
            // an active press. LIT follows the same two checks below.
            if (be.tickPress() && state.method_11654(PRESSED)) {
                state = state.method_11657(PRESSED, false);
                changed = true;
            }
            if (!be.isPressActive() && state.method_11654(PRESSED)) {
                state = state.method_11657(PRESSED, false);
                changed = true;
            }
            if (be.tickLight() && state.method_11654(LIT)) {
                state = state.method_11657(LIT, false);
                changed = true;
            }
            if (!be.isLightActive() && state.method_11654(LIT)) {
                state = state.method_11657(LIT, false);
                changed = true;
            }
        }
        // Called on every server tick, whether or not the state changed.
        BlockTracker.updateButton(be);
        if (changed) {
            // All flag changes from this tick are batched into the local state and sent in a
            // single write.
            level.method_8652(pos, state, 3);
        }
    }

    private static void clientTick(class_1937 level, class_2338 pos, class_2680 state, OperatorButtonBlockEntity be) {
        if (!be.isConfigured()) return;
        // Spawns particles only every fourth tick, and only if a player within 3.5 blocks of the
        // button's cell holds an OperatorKeyItem in either hand. canUse is not consulted here.
        if (level.method_8510() % 4 != 0) return;
        List<class_1657> players = level.method_8390(class_1657.class, new class_238(pos).method_1014(3.5),
                p -> p.method_6047().method_7909() instanceof OperatorKeyItem || p.method_6079().method_7909() instanceof OperatorKeyItem);
        if (players.isEmpty()) return;
        class_5819 rnd = level.field_9229;
        // Spawns six particles per run at random points inside the cell: x and z from 0.15 to
        // 0.85, y from 0.05 to 0.95. Each drifts sideways by at most 0.005 per axis and rises at
        // 0.01 to 0.02.
        for (int i = 0; i < 6; i++) {
            double ox = 0.15 + rnd.method_43058() * 0.7;
            double oy = 0.05 + rnd.method_43058() * 0.9;
            double oz = 0.15 + rnd.method_43058() * 0.7;
            double vx = (rnd.method_43058() - 0.5) * 0.01;
            double vy = 0.01 + rnd.method_43058() * 0.01;
            double vz = (rnd.method_43058() - 0.5) * 0.01;
            level.method_8406(class_2398.field_28479, pos.method_10263() + ox, pos.method_10264() + oy, pos.method_10260() + oz, vx, vy, vz);
        }
    }
}
