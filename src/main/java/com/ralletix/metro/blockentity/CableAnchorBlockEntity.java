/*
 * Keeps this anchor's CABLE_LENGTH block-state property equal to the distance to the nearest cable
 * support. The search runs straight up when VERTICAL_MODE is UP and straight down for any other
 * mode. serverTick throttles the search with a countdown, and forceRefresh clears that countdown
 * so the next tick searches at once.
 */
package com.ralletix.metro.blockentity;

import com.ralletix.metro.block.CableAnchorBlock;
import com.ralletix.metro.registry.ModBlockEntities;
import com.ralletix.metro.util.VerticalCableSupport;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public class CableAnchorBlockEntity extends class_2586 {
    private static final int RECHECK_TICKS = 20;
    private int cooldown = 0;

    public CableAnchorBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.CABLE_ANCHOR_BLOCK_ENTITY, pos, state);
    }

    /**
     * Zeroing the countdown makes the very next serverTick run the scan instead of waiting for the
     * rest of the interval.
     */
    public void forceRefresh() {
        this.cooldown = 0;
    }

    public void serverTick() {
        class_1937 level = this.method_10997();
        // Only the server side scans and rewrites the block state.
        if (level == null || level.field_9236) return;

        if (this.cooldown > 0) {
            this.cooldown--;
            return;
        }
        // After a scan, the next 20 calls only count down, so a scan runs on every 21st tick
        // unless forceRefresh intervenes.
        this.cooldown = RECHECK_TICKS;

        class_2680 state = this.method_11010();
        // Guards against the block at this position no longer being an anchor, because reading
        // anchor properties from another block's state would fail.
        if (!(state.method_26204() instanceof CableAnchorBlock)) return;

        CableAnchorBlock.VerticalMode mode = state.method_11654(CableAnchorBlock.VERTICAL_MODE);
        int desired = findNearestBlockDistance(level, mode);
        int current = state.method_11654(CableAnchorBlock.CABLE_LENGTH);
        // Writing only on a change avoids a block update and a save on every scan.
        if (desired != current) {
            level.method_8652(this.field_11867, state.method_11657(CableAnchorBlock.CABLE_LENGTH, desired), 3);
            this.method_5431();
        }
    }

    /**
     * Steps outward from 1 to MAX_CABLE_LENGTH and returns the first distance whose block counts
     * as a support, or 0 when none is in range. For example, with a support three blocks below in
     * a non-UP mode, i = 1 and 2 fail and 3 is returned.
     */
    private int findNearestBlockDistance(class_1937 level, CableAnchorBlock.VerticalMode mode) {
        int max = CableAnchorBlock.MAX_CABLE_LENGTH;
        for (int i = 1; i <= max; i++) {
            class_2338 target = mode == CableAnchorBlock.VerticalMode.UP
                    ? this.field_11867.method_10086(i)
                    : this.field_11867.method_10087(i);
            if (VerticalCableSupport.isCableSupport(level, target)) return i;
        }
        return 0;
    }
}
