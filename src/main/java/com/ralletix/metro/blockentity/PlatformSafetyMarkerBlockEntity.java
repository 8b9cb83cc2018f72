/*
 * Records, for a platform safety marker, the position of the marker it is paired with and an order
 * number. When the entity receives its level on the server it registers its position with
 * PlatformSafetyManager. setPair, clearPair and markConfigured each change one field and then call
 * sync, which marks the entity changed and re-sends the unchanged block state so clients get the
 * new tag.
 */
package com.ralletix.metro.blockentity;

import com.ralletix.metro.PlatformSafetyManager;
import com.ralletix.metro.registry.ModBlockEntities;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;

public class PlatformSafetyMarkerBlockEntity extends class_2586 {
    /**
     * Sentinel compared against the packed position; while pairedMarker holds it, hasPair is false
     * and getPairedMarker returns null.
     */
    private static final long NO_PAIR = Long.MIN_VALUE;

    private long pairedMarker = NO_PAIR;
    /**
     * Zero when never set or when the saved tag has no ConfiguredOrder key.
     */
    private long configuredOrder;

    public PlatformSafetyMarkerBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.PLATFORM_SAFETY_MARKER_BLOCK_ENTITY, pos, state);
    }

    @Override
    public void method_31662(class_1937 level) {
        super.method_31662(level);
        if (!level.field_9236) {
            PlatformSafetyManager.register(level, this.field_11867);
        }
    }

    public boolean hasPair() {
        return this.pairedMarker != NO_PAIR;
    }

    public class_2338 getPairedMarker() {
        return this.hasPair() ? class_2338.method_10092(this.pairedMarker) : null;
    }

    public long getConfiguredOrder() {
        return this.configuredOrder;
    }

    public void setPair(class_2338 marker) {
        // The position is kept packed into one long and unpacked into a fresh position by
        // getPairedMarker.
        this.pairedMarker = marker.method_10063();
        this.sync();
    }

    public void clearPair() {
        this.pairedMarker = NO_PAIR;
        this.sync();
    }

    public void markConfigured(long order) {
        this.configuredOrder = order;
        this.sync();
    }

    private void sync() {
        this.method_5431();
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            class_2680 state = this.method_11010();
            this.field_11863.method_8413(this.field_11867, state, state, 3);
        }
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        // The sentinel is saved as well, so a marker without a pair reloads with hasPair still
        // false.
        tag.method_10544("PairedMarker", this.pairedMarker);
        tag.method_10544("ConfiguredOrder", this.configuredOrder);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        // A tag without PairedMarker loads as unpaired instead of as the position packed from 0.
        this.pairedMarker = tag.method_10545("PairedMarker") ? tag.method_10537("PairedMarker") : NO_PAIR;
        this.configuredOrder = tag.method_10545("ConfiguredOrder") ? tag.method_10537("ConfiguredOrder") : 0L;
    }

    @Override
    public class_2487 method_16887() {
        class_2487 tag = new class_2487();
        this.method_11007(tag);
        return tag;
    }

    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }

    public class_2596 method_38235() {
        return getUpdatePacket();
    }
}
