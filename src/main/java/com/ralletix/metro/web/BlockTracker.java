/*
 * Keeps two concurrent maps of copied block data for the web dashboard, keyed by dimension id and
 * coordinates. Each update method builds the key from its block entity. It then puts the entry
 * into BLOCKS when the entity counts as configured, or into UNCONFIGURED when it does not,
 * removing it from the other map first so a position sits in at most one of them. remove drops a
 * position from both maps, and the getters return fresh lists so callers iterate a copy rather
 * than the maps.
 */
package com.ralletix.metro.web;

import com.ralletix.metro.blockentity.ControlledDoorBlockEntity;
import com.ralletix.metro.blockentity.LightBlockEntity;
import com.ralletix.metro.blockentity.OperatorButtonBlockEntity;
import com.ralletix.metro.blockentity.RedstoneBlockEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2741;

/**
 * Registry of station block snapshots read by the web dashboard.
 * Block entities update this registry on the server side so readers only
 * see copied snapshots and never access live block entities or world state.
 */
public final class BlockTracker {
    /**
     * Holds configured blocks only. Values are immutable records built at update time, so a reader
     * never touches the block entity.
     */
    private static final Map<BlockKey, BlockSnapshot> BLOCKS = new ConcurrentHashMap<>();
    private static final Map<BlockKey, UnconfiguredSnapshot> UNCONFIGURED = new ConcurrentHashMap<>();

    private BlockTracker() {
    }

    public static void updateLight(LightBlockEntity be) {
        // Nothing is recorded when the entity has no world or method_8608 returns true, so only
        // calls where that check is false change the maps.
        if (be.method_10997() == null || be.method_10997().method_8608()) return;
        BlockKey key = BlockKey.of(be.method_10997(), be.method_11016());
        // Lights count as configured only when both station and group ids are non-empty, and
        // either one missing is enough to move the entry out of BLOCKS.
        if (be.getStationId().isEmpty() || be.getGroupId().isEmpty()) {
            // Treat incomplete identity as a state transition out of the snapshot
            // registry. This removes any now-stale entry from a previous configuration.
            BLOCKS.remove(key);
            UNCONFIGURED.put(key, UnconfiguredSnapshot.from("light", be.method_10997(), be.method_11016()));
            return;
        }
        // Clearing the unconfigured entry before inserting keeps the two maps disjoint once a
        // block gets its ids.
        UNCONFIGURED.remove(key);
        BLOCKS.put(key, BlockSnapshot.fromLight(be));
    }

    public static void updateRedstone(RedstoneBlockEntity be) {
        if (be.method_10997() == null || be.method_10997().method_8608()) return;
        BlockKey key = BlockKey.of(be.method_10997(), be.method_11016());
        if (be.getStationId().isEmpty() || be.getGroupId().isEmpty()) {
            BLOCKS.remove(key);
            UNCONFIGURED.put(key, UnconfiguredSnapshot.from("redstone", be.method_10997(), be.method_11016()));
            return;
        }
        UNCONFIGURED.remove(key);
        BLOCKS.put(key, BlockSnapshot.fromRedstone(be));
    }

    public static void updateButton(OperatorButtonBlockEntity be) {
        if (be.method_10997() == null || be.method_10997().method_8608()) return;
        BlockKey key = BlockKey.of(be.method_10997(), be.method_11016());
        if (!be.isConfigured()) {
            // Buttons have a dedicated configured flag. An unconfigured button
            // is listed separately and not exposed as a dashboard block.
            BLOCKS.remove(key);
            UNCONFIGURED.put(key, UnconfiguredSnapshot.from("button", be.method_10997(), be.method_11016()));
            return;
        }
        UNCONFIGURED.remove(key);
        BLOCKS.put(key, BlockSnapshot.fromButton(be));
    }

    public static void updateDoor(ControlledDoorBlockEntity be) {
        if (be.method_10997() == null || be.method_10997().method_8608()) return;
        BlockKey key = BlockKey.of(be.method_10997(), be.method_11016());
        if (!be.isConfigured()) {
            BLOCKS.remove(key);
            UNCONFIGURED.put(key, UnconfiguredSnapshot.from("door", be.method_10997(), be.method_11016()));
            return;
        }
        UNCONFIGURED.remove(key);
        BLOCKS.put(key, BlockSnapshot.fromDoor(be));
    }

    /**
     * Accepts any block entity type and clears both maps, so the caller need not know which map
     * currently holds the position.
     */
    public static void remove(class_2586 be) {
        class_1937 level = be.method_10997();
        if (level == null || level.method_8608()) return;
        BlockKey key = BlockKey.of(level, be.method_11016());
        BLOCKS.remove(key);
        UNCONFIGURED.remove(key);
    }

    /**
     * Copying the values gives the caller a list that later updates cannot change while it is
     * being read.
     */
    public static Collection<BlockSnapshot> getBlocks() {
        return new ArrayList<>(BLOCKS.values());
    }

    public static Collection<UnconfiguredSnapshot> getUnconfiguredBlocks() {
        return new ArrayList<>(UNCONFIGURED.values());
    }

    /**
     * Empties both maps at once, and later update calls refill them one block entity at a time.
     */
    public static void clear() {
        BLOCKS.clear();
        UNCONFIGURED.clear();
    }

    /**
     * on, intensity and enabled carry different meanings per block type. A light copies its own
     * state, while redstone, door and button entries fill intensity with a fixed 15.
     */
    public record BlockSnapshot(
            String blockType,
            String stationId,
            String groupId,
            String dimension,
            int x, int y, int z,
            boolean on,
            int intensity,
            boolean enabled
    ) {
        private static BlockSnapshot fromLight(LightBlockEntity be) {
            class_1937 level = be.method_10997();
            class_2338 pos = be.method_11016();
            return new BlockSnapshot("light", be.getStationId(), be.getGroupId(),
                    level.method_27983().method_29177().toString(),
                    pos.method_10263(), pos.method_10264(), pos.method_10260(),
                    be.isOn(), be.getIntensity(), be.isEnabled());
        }

        private static BlockSnapshot fromRedstone(RedstoneBlockEntity be) {
            class_1937 level = be.method_10997();
            class_2338 pos = be.method_11016();
            return new BlockSnapshot("redstone", be.getStationId(), be.getGroupId(),
                    level.method_27983().method_29177().toString(),
                    pos.method_10263(), pos.method_10264(), pos.method_10260(),
                    be.isForcedState(),
                    15,
                    be.isEnabled());
        }

        private static BlockSnapshot fromDoor(ControlledDoorBlockEntity be) {
            class_1937 level = be.method_10997();
            class_2338 pos = be.method_11016();
            return new BlockSnapshot("door", be.getStationId(), be.getGroupId(),
                    level.method_27983().method_29177().toString(),
                    pos.method_10263(), pos.method_10264(), pos.method_10260(),
                    be.isOpen(),
                    15,
                    be.isEnabled());
        }

        /**
         * on starts from isLightActive and is overridden by the field_12548 property of the block
         * state at pos when that state has it. enabled is always true for buttons.
         */
        private static BlockSnapshot fromButton(OperatorButtonBlockEntity be) {
            class_1937 level = be.method_10997();
            class_2338 pos = be.method_11016();
            boolean lit = be.isLightActive();
            // Prefer the block state's lit property when it has one; otherwise
            // keep the block-entity state.
            class_2680 state = level.method_8320(pos);
            if (state.method_28498(class_2741.field_12548)) {
                lit = state.method_11654(class_2741.field_12548);
            }
            return new BlockSnapshot("button", be.getStationId(), be.getGroupId(),
                    level.method_27983().method_29177().toString(),
                    pos.method_10263(), pos.method_10264(), pos.method_10260(),
                    lit,
                    15,
                    true);
        }
    }

    /**
     * Unconfigured entries keep only the type label and position.
     */
    public record UnconfiguredSnapshot(
            String blockType,
            String dimension,
            int x, int y, int z
    ) {
        private static UnconfiguredSnapshot from(String type, class_1937 level, class_2338 pos) {
            return new UnconfiguredSnapshot(type,
                    level.method_27983().method_29177().toString(),
                    pos.method_10263(), pos.method_10264(), pos.method_10260());
        }
    }

    /**
     * Record equality makes keys compare by value, and including the dimension id keeps equal
     * coordinates in different dimensions from colliding. For example, (0, 64, 0) in two
     * dimensions gives two distinct keys.
     */
    private record BlockKey(String dimension, int x, int y, int z) {
        static BlockKey of(class_1937 level, class_2338 pos) {
            return new BlockKey(level.method_27983().method_29177().toString(),
                    pos.method_10263(), pos.method_10264(), pos.method_10260());
        }
    }
}
