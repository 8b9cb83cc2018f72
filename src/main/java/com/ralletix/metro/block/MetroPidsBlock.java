/*
 * Implements a two-cell display block: the clicked cell becomes the PRIMARY half, and the cell one
 * step along its facing becomes a SECONDARY half facing back toward it. Placement first checks
 * that the second cell is replaceable, onPlaced fills it on the server, and replacing either half
 * with another block clears its partner. Interaction with either half resolves to the primary's
 * MetroPidsBlockEntity, which alone is ticked on the server and is the target of the configuration
 * and arrival-info packets.
 */
package com.ralletix.metro.block;

import com.ralletix.metro.blockentity.MetroPidsBlockEntity;
import com.ralletix.metro.networking.Packets;
import com.ralletix.metro.registry.ModItems;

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
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2754;
import net.minecraft.class_3222;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

public class MetroPidsBlock extends class_2248 implements class_2343 {
    public enum Side implements class_3542 {
        PRIMARY("primary"),
        SECONDARY("secondary");

        private final String name;

        Side(String name) {
            this.name = name;
        }

        @Override
        public String method_15434() {
            return name;
        }
    }

    public static final class_2753 FACING = class_2741.field_12481;
    /**
     * Because the two halves always face each other, each half finds its partner one step along
     * its own FACING.
     */
    public static final class_2754<Side> SIDE = class_2754.method_11850("side", Side.class);

    /**
     * A board from Y -3 to 11, reaching below the cell, joined with a thin full-height pole;
     * EAST_WEST is the same pair with X and Z swapped.
     */
    private static final class_265 NORTH_SOUTH = class_259.method_1084(
            method_9541(6.0, -3.0, 0.0, 10.0, 11.0, 12.0),
            method_9541(7.5, 0.0, 8.5, 8.5, 16.0, 9.5)
    );
    private static final class_265 EAST_WEST = class_259.method_1084(
            method_9541(4.0, -3.0, 6.0, 16.0, 11.0, 10.0),
            method_9541(6.5, 0.0, 7.5, 7.5, 16.0, 8.5)
    );

    public MetroPidsBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(field_10647.method_11664()
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(SIDE, Side.PRIMARY));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, SIDE);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // The sign faces the player and the second half goes one cell further that way; returning
        // null cancels placement when that cell cannot be replaced.
        class_2350 facing = context.method_8042().method_10153();
        class_2338 secondaryPos = context.method_8037().method_10093(facing);
        if (!context.method_8045().method_8320(secondaryPos).method_26166(context)) {
            return null;
        }
        return method_9564()
                .method_11657(FACING, facing)
                .method_11657(SIDE, Side.PRIMARY);
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        // Client calls and the secondary's own placement are skipped, so only the server-side
        // primary creates its partner, with reversed facing; flag 3 notifies neighbours and
        // clients.
        if (world.field_9236 || state.method_11654(SIDE) != Side.PRIMARY) {
            return;
        }
        world.method_8652(
                pos.method_10093(state.method_11654(FACING)),
                state.method_11657(FACING, state.method_11654(FACING).method_10153()).method_11657(SIDE, Side.SECONDARY),
                3
        );
    }

    @Override
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Only a change to a different block triggers cleanup, so state-only updates keep the
        // pair. When the partner's own removal runs, it finds this cell already replaced, so the
        // removal does not recurse back.
        if (state.method_26204() != newState.method_26204()) {
            class_2338 otherPos = pos.method_10093(state.method_11654(FACING));
            class_2680 otherState = world.method_8320(otherPos);
            if (otherState.method_26204() == this && otherState.method_11654(FACING) == state.method_11654(FACING).method_10153()) {
                world.method_8652(otherPos, class_2246.field_10124.method_9564(), 3);
            }
        }
        super.method_9536(state, world, pos, newState, moved);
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
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        class_1799 heldStack = player.method_5998(hand);
        // Holding METRO_CUSTOMIZER opens configuration for the primary's block entity, and nothing
        // is sent if that block entity is missing.
        if (heldStack.method_31574(ModItems.METRO_CUSTOMIZER)) {
            if (!world.field_9236 && player instanceof class_3222 serverPlayer) {
                MetroPidsBlockEntity pids = primaryPids(world, state, pos);
                if (pids != null) {
                    Packets.openMetroPidsConfig(serverPlayer, pids);
                }
            }
            return class_1269.method_29236(world.field_9236);
        }
        if (!world.field_9236 && player instanceof class_3222 serverPlayer) {
            MetroPidsBlockEntity pids = primaryPids(world, state, pos);
            // Without the customizer, any click sends arrival info for the primary's position,
            // falling back to the clicked position when no block entity is found.
            Packets.showPidsArrivalInfo(serverPlayer, pids != null ? pids.method_11016() : pos);
        }
        return class_1269.method_29236(world.field_9236);
    }

    @Nullable
    private static MetroPidsBlockEntity primaryPids(class_1937 world, class_2680 state, class_2338 pos) {
        // A secondary faces its primary, so one step along its FACING reaches it.
        class_2338 primaryPos = state.method_11654(SIDE) == Side.PRIMARY ? pos : pos.method_10093(state.method_11654(FACING));
        return world.method_8321(primaryPos) instanceof MetroPidsBlockEntity pids ? pids : null;
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return shape(state);
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return shape(state);
    }

    private static class_265 shape(class_2680 state) {
        // Facing along the X axis (east or west) selects EAST_WEST; north and south share
        // NORTH_SOUTH, so both halves of a pair use the same box.
        return state.method_11654(FACING).method_10166() == class_2350.class_2351.field_11048 ? EAST_WEST : NORTH_SOUTH;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new MetroPidsBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // Both halves get a block entity, but only the server-side primary gets a ticker, so
        // serverTick runs once per pair; the instanceof check skips block entities of other types.
        return !world.field_9236 && state.method_11654(SIDE) != Side.SECONDARY
                ? (ignoredWorld, ignoredPos, ignoredState, blockEntity) -> {
                    if (blockEntity instanceof MetroPidsBlockEntity pids) {
                        pids.serverTick();
                    }
                }
                : null;
    }
}
