/*
 * Holds the timers for a fare gate: an open countdown, a signal countdown and per-player reuse
 * cooldowns. The owner decrements each one through the tick methods. tickOpen and tickSignal
 * report true only on the tick their counter reaches zero, so the caller can react to that
 * transition. Only the two countdowns are saved, and cooldowns are cleared on load.
 */
package com.ralletix.metro.blockentity;

import com.ralletix.metro.registry.ModBlockEntities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public class FareGateBlockEntity extends class_2586 {
    private int openTicks = 0;
    private int signalTicks = 0;
    private final Map<UUID, Integer> cooldowns = new HashMap<>();

    public FareGateBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.FARE_GATE_BLOCK_ENTITY, pos, state);
    }

    /**
     * Taking the max means a shorter request never cuts short an opening already in progress, and
     * each opening keeps the signal active for at least 18 ticks.
     */
    public void openFor(int ticks) {
        this.openTicks = Math.max(this.openTicks, ticks);
        this.signalTicks = Math.max(this.signalTicks, 18);
        this.method_5431();
    }

    public boolean isOpenActive() {
        return this.openTicks > 0;
    }

    public boolean isSignalActive() {
        return this.signalTicks > 0;
    }

    public boolean canUse(UUID uuid) {
        // A player with no entry counts as 0 and may use the gate.
        return this.cooldowns.getOrDefault(uuid, 0) <= 0;
    }

    public void markUsed(UUID uuid, int ticks) {
        // Overwrites any cooldown the player still had left rather than extending it.
        this.cooldowns.put(uuid, ticks);
        this.method_5431();
    }

    /**
     * Returns true exactly once per countdown. A counter at 1 drops to 0 and returns true, while
     * one already at 0 stays there and returns false.
     */
    public boolean tickOpen() {
        if (this.openTicks > 0) {
            this.openTicks--;
            return this.openTicks == 0;
        }
        return false;
    }

    public boolean tickSignal() {
        if (this.signalTicks > 0) {
            this.signalTicks--;
            return this.signalTicks == 0;
        }
        return false;
    }

    /**
     * Decrements every cooldown and removes entries that reach 0, so the map holds only players
     * still blocked. An entry at 1 is removed on the next call.
     */
    public void tickCooldowns() {
        Iterator<Map.Entry<UUID, Integer>> it = this.cooldowns.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            int next = entry.getValue() - 1;
            if (next <= 0) {
                it.remove();
            } else {
                entry.setValue(next);
            }
        }
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        tag.method_10569("OpenTicks", this.openTicks);
        tag.method_10569("SignalTicks", this.signalTicks);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        // Missing tags read as 0, which leaves the gate closed and the signal off.
        this.openTicks = tag.method_10550("OpenTicks");
        this.signalTicks = tag.method_10550("SignalTicks");
        this.cooldowns.clear();
    }
}
