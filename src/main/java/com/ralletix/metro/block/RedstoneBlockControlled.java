/*
 * Defines a horizontally facing block with a visual-state property whose redstone output is driven
 * by a RedstoneBlockEntity. Placement turns the front toward the placer, and rotation and
 * mirroring carry FACING along. On the server, every tick calls serverTick on the block entity.
 * Power is read back from that entity: 15 when it is enabled and in its forced state, and 0
 * otherwise. Weak and strong power return the same value.
 */
package com.ralletix.metro.block;

import com.ralletix.metro.blockentity.RedstoneBlockEntity;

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
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2754;
import net.minecraft.class_3542;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

public class RedstoneBlockControlled extends class_2248 implements class_2343 {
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
            return name;
        }

        @Override
        public String toString() {
            // toString returns the same lowercase name as the serialized form.
            return name;
        }
    }

    public static final class_2754<VisualState> VISUAL_STATE = class_2754.method_11850("visual_state", VisualState.class);
    public static final class_2753 FACING = class_2741.field_12481;

    public RedstoneBlockControlled(class_4970.class_2251 properties) {
        super(properties);
        // New blocks start UNCONFIGURED and facing north. Placement below changes only FACING, so
        // a placed block stays UNCONFIGURED.
        method_9590(field_10647.method_11664()
            .method_11657(VISUAL_STATE, VisualState.UNCONFIGURED)
            .method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(VISUAL_STATE, FACING);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        // Uses the opposite of the player's horizontal facing, so a player looking east places a
        // block whose FACING is west, turned toward them.
        class_2350 facing = context.method_8042().method_10153();
        return this.method_9564().method_11657(FACING, facing);
    }

    @Override
    public class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    public class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // Mirroring is turned into a rotation based on the current facing, so only FACING changes
        // and the visual state is kept.
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new RedstoneBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // The client gets no ticker, so serverTick runs only in the server world.
        if (level.field_9236) {
            return null;
        }
        return (world, pos, blockState, blockEntity) -> {
            // If a different block entity sits at this position, the tick does nothing.
            if (blockEntity instanceof RedstoneBlockEntity redstone) {
                redstone.serverTick();
            }
        };
    }

    @Override
    public boolean method_9506(class_2680 state) {
        return true;
    }

    @Override
    public int method_9524(class_2680 state, class_1922 level, class_2338 pos, class_2350 direction) {
        // Power needs a full world to look up the block entity. Any other level view, a missing or
        // foreign entity, or a disabled one yields 0.
        if (level instanceof class_1937 world) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof RedstoneBlockEntity redBe) {
                if (!redBe.isEnabled()) {
                    return 0;
                }
                // Enabled but not forced also gives 0, so the output is only ever 0 or 15.
                return redBe.isForcedState() ? 15 : 0;
            }
        }
        return 0;
    }

    @Override
    public int method_9603(class_2680 state, class_1922 level, class_2338 pos, class_2350 direction) {
        // Strong power equals weak power, so the block also strongly powers a block it touches.
        return method_9524(state, level, pos, direction);
    }

}
