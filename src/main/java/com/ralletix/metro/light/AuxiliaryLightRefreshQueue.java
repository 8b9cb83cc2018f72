/*
 * Collects owner positions per level whose auxiliary lights need a refresh, and works through them
 * on the server tick. Enqueuing the same position twice keeps one entry. Each tick takes a level's
 * whole set and calls refreshAuxiliaryLightsNow on positions that still hold a LightBlockEntity.
 * Every 1200 ticks it also runs reconcileLoadedOwners on each level, and clear empties the queue
 * and resets the counter.
 */
package com.ralletix.metro.light;

import com.ralletix.metro.blockentity.LightBlockEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class AuxiliaryLightRefreshQueue {
    private static final Map<class_3218, Set<Long>> PENDING = new HashMap<>();
    private static long ticks;

    private AuxiliaryLightRefreshQueue() {}

    public static void enqueue(class_3218 level, class_2338 owner) {
        PENDING.computeIfAbsent(level, ignored -> new HashSet<>()).add(owner.method_10063());
    }

    public static void tick(MinecraftServer server) {
        ticks++;
        for (class_3218 level : server.method_3738()) {
            // The counter is shared by all levels, so reconciliation runs on every level in the
            // same tick, for example at tick 1200 and tick 2400.
            if (ticks % 1200L == 0L) {
                AuxiliaryLightData.get(level).reconcileLoadedOwners(level);
            }
            // Removing the set before iterating means positions enqueued during a refresh go into
            // a new set, which is handled on the next tick.
            Set<Long> queued = PENDING.remove(level);
            if (queued == null || queued.isEmpty()) continue;
            for (long rawPos : queued) {
                if (level.method_8321(class_2338.method_10092(rawPos)) instanceof LightBlockEntity light) {
                    light.refreshAuxiliaryLightsNow(level);
                }
            }
        }
    }

    public static void clear() {
        PENDING.clear();
        ticks = 0L;
    }
}
