/*
 * Drives a two-block controlled door whose open and enabled flags come either from shared group
 * data or from an operator key. serverTick works out the desired flags on each tick.
 * applyStateFromGroup stores them, rewrites the lower and upper block states, syncs the block
 * entity to clients and reports it to BlockTracker. NORMAL doors follow the group's on flag,
 * PROXIMITY doors also need a player close by, and CARD doors ignore the group and stay open for a
 * short window after a key use. Style and mode changes can be spread across every face-adjacent
 * door by a flood fill.
 */
package com.ralletix.metro.blockentity;

import com.ralletix.metro.block.ControlledDoorBlock;
import com.ralletix.metro.group.GroupData;
import com.ralletix.metro.group.GroupManager;
import com.ralletix.metro.item.OperatorKeyItem;
import com.ralletix.metro.registry.ModBlockEntities;
import com.ralletix.metro.registry.ModSounds;
import com.ralletix.metro.web.BlockTracker;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class ControlledDoorBlockEntity extends class_2586 {

    /**
     * Each mode has a numeric id and a lowercase name, and NBT stores the name. Both lookups fall
     * back to NORMAL for unknown input, so a bad value never leaves the door without a mode.
     */
    public enum DoorMode {
        NORMAL(0, "normal"),
        PROXIMITY(1, "proximity"),
        CARD(2, "card");

        private final int id;
        private final String serializedName;

        DoorMode(int id, String serializedName) {
            this.id = id;
            this.serializedName = serializedName;
        }

        public int id() {
            return this.id;
        }

        public String serializedName() {
            return this.serializedName;
        }

        public static DoorMode byId(int id) {
            for (DoorMode mode : values()) {
                if (mode.id == id) return mode;
            }
            return NORMAL;
        }

        public static DoorMode byName(String value) {
            if (value == null) return NORMAL;
            for (DoorMode mode : values()) {
                if (mode.serializedName.equalsIgnoreCase(value)) return mode;
            }
            return NORMAL;
        }
    }

    /**
     * The open and close radii form a hysteresis. A closed door opens only for a player within 2
     * blocks horizontally, and an open door closes only once nobody is within 2.75. For example, a
     * player standing at 2.5 keeps an open door open but cannot open a closed one.
     */
    private static final double OPEN_DISTANCE = 2.0;
    private static final double CLOSE_DISTANCE = 2.75;
    private static final long OPERATOR_KEY_OPEN_DURATION_TICKS = 40L;
    private String stationId = "";
    private String groupId = "";
    private boolean open = false;
    private boolean enabled = true;
    private int style = 0; // 0 = style1, 1 = style2
    private DoorMode mode = DoorMode.NORMAL;
    /**
     * This is the game tick until which a CARD door stays open. Long.MIN_VALUE means no key has
     * been used, so the comparison now < until is false. The field is not written to NBT, so after
     * a reload a card door closes on its next tick.
     */
    private long operatorKeyOpenUntil = Long.MIN_VALUE;

    public ControlledDoorBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.CONTROLLED_DOOR_BLOCK_ENTITY, pos, state);
    }

    public String getStationId() {
        return this.stationId != null ? this.stationId : "";
    }

    public String getGroupId() {
        return this.groupId != null ? this.groupId : "";
    }

    public boolean isOpen() {
        return this.open;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getStyle() {
        return this.style;
    }

    public DoorMode getMode() {
        return this.mode;
    }

    /**
     * CARD doors count as configured without a station or group because their open state never
     * consults GroupManager.
     */
    public boolean isConfigured() {
        return this.mode == DoorMode.CARD || (!this.getStationId().isEmpty() && !this.getGroupId().isEmpty());
    }

    /**
     * Every setter ends with the same three steps: it rewrites the block states, marks the entity
     * dirty and syncs it to clients, then updates the tracker entry.
     */
    public void setStationAndGroup(String stationId, String groupId) {
        this.stationId = stationId != null ? stationId : "";
        this.groupId = groupId != null ? groupId : "";
        this.updateVisualStateFromData();
        this.setChangedAndSync();
        this.trackState();
    }

    public void setStyle(int style) {
        // The style is clamped into 0..MAX_STYLE, and an unchanged value returns early so no
        // redundant sync or tracker update happens.
        int clamped = Math.max(0, Math.min(ControlledDoorBlock.MAX_STYLE, style));
        if (this.style == clamped) return;
        this.style = clamped;
        this.updateVisualStateFromData();
        this.setChangedAndSync();
        this.trackState();
    }

    public void setMode(DoorMode mode) {
        DoorMode safeMode = mode != null ? mode : DoorMode.NORMAL;
        if (this.mode == safeMode) return;
        this.mode = safeMode;
        this.updateVisualStateFromData();
        this.setChangedAndSync();
        this.trackState();
    }

    /**
     * Passing null as the mode spreads the style only and leaves each connected door's mode as it
     * is.
     */
    public boolean applyStyleToConnected(class_1937 level, int style) {
        return this.applySettingsToConnected(level, style, null);
    }

    /**
     * Runs a breadth-first search over the six face-adjacent positions, starting here. A position
     * is recorded as visited when it is first seen, so each one is examined at most once, and only
     * positions that hold a door entity are queued. The method returns true if any door's style or
     * mode actually changed.
     */
    public boolean applySettingsToConnected(class_1937 level, int style, DoorMode mode) {
        int clamped = Math.max(0, Math.min(ControlledDoorBlock.MAX_STYLE, style));
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        Set<class_2338> visited = new HashSet<>();
        queue.add(this.field_11867);
        visited.add(this.field_11867);
        boolean changed = false;

        while (!queue.isEmpty()) {
            class_2338 current = queue.poll();
            class_2586 be = level.method_8321(current);
            if (!(be instanceof ControlledDoorBlockEntity door)) continue;
            if (door.getStyle() != clamped) {
                door.setStyle(clamped);
                changed = true;
            }
            if (mode != null && door.getMode() != mode) {
                door.setMode(mode);
                changed = true;
            }

            for (class_2350 dir : class_2350.values()) {
                class_2338 next = current.method_10093(dir);
                // Neighbours that are not doors are also recorded as visited, so other doors never
                // look them up again.
                if (!visited.add(next)) continue;
                if (level.method_8321(next) instanceof ControlledDoorBlockEntity) {
                    queue.add(next);
                }
            }
        }
        return changed;
    }

    /**
     * The fields are overwritten on every call, but the sound plays only when the open flag
     * actually flips and only on the server.
     */
    public void applyStateFromGroup(boolean open, boolean enabled) {
        boolean wasOpen = this.open;
        this.open = open;
        this.enabled = enabled;
        this.updateVisualStateFromData();
        this.setChangedAndSync();
        this.trackState();
        if (wasOpen != open && this.field_11863 != null && !this.field_11863.field_9236) {
            this.playDoorSound(open);
        }
    }

    /**
     * Returns false unless the call runs on the server, the door is in CARD mode and configured,
     * the stack is an OperatorKeyItem, and OperatorKeyItem.canUse allows it. A successful use
     * resets the window to now + 40 ticks rather than adding to it.
     */
    public boolean useOperatorKey(class_3222 player, class_1799 stack) {
        class_1937 level = this.method_10997();
        if (level == null || level.field_9236) return false;
        if (!this.requiresOperatorKey()) return false;
        if (!this.isConfigured()) return false;
        if (!(stack.method_7909() instanceof OperatorKeyItem)) return false;
        if (!OperatorKeyItem.canUse(player, stack)) return false;

        long now = level.method_8510();
        this.operatorKeyOpenUntil = now + OPERATOR_KEY_OPEN_DURATION_TICKS;
        // An already open door only has its window extended, and serverTick closes it once the
        // window has passed.
        if (!this.open) this.applyStateFromGroup(true, true);

        // The accept sound plays on every successful use, even when the door was already open.
        level.method_8396(null, this.field_11867, ModSounds.CARD_ACCEPT,
                class_3419.field_15245, 0.8F, 1.05F);
        return true;
    }

    /**
     * The visual state is UNCONFIGURED, or ON/OFF taken from the open flag. The physical OPEN
     * property additionally requires enabled, so a door with open = true and enabled = false shows
     * ON but stays shut.
     */
    private void updateVisualStateFromData() {
        if (this.field_11863 == null || this.field_11863.field_9236) return;

        boolean configured = this.isConfigured();
        ControlledDoorBlock.VisualState visualState;
        if (!configured) {
            visualState = ControlledDoorBlock.VisualState.UNCONFIGURED;
        } else {
            visualState = this.open ? ControlledDoorBlock.VisualState.ON : ControlledDoorBlock.VisualState.OFF;
        }

        class_2680 state = this.field_11863.method_8320(this.field_11867);
        if (!(state.method_26204() instanceof ControlledDoorBlock)) return;

        boolean finalOpen = configured && this.open && this.enabled;
        int finalStyle = Math.max(0, Math.min(ControlledDoorBlock.MAX_STYLE, this.style));
        class_2680 updatedLower = state
                .method_11657(ControlledDoorBlock.VISUAL_STATE, visualState)
                .method_11657(ControlledDoorBlock.OPEN, finalOpen)
                .method_11657(ControlledDoorBlock.STYLE, finalStyle)
                .method_11657(ControlledDoorBlock.HALF, class_2756.field_12607);
        // Setting a property to the value it already has returns the same state object, so this
        // reference check skips writes that would change nothing.
        if (updatedLower != state) {
            this.field_11863.method_8652(this.field_11867, updatedLower, 3);
        }

        class_2338 upperPos = this.field_11867.method_10084();
        class_2680 upper = this.field_11863.method_8320(upperPos);
        // The upper half copies FACING from the lower half so the two halves cannot point
        // different ways. It is rewritten only when the block above is also a controlled door.
        if (upper.method_26204() instanceof ControlledDoorBlock) {
            class_2680 updatedUpper = upper
                    .method_11657(ControlledDoorBlock.VISUAL_STATE, visualState)
                    .method_11657(ControlledDoorBlock.OPEN, finalOpen)
                    .method_11657(ControlledDoorBlock.STYLE, finalStyle)
                    .method_11657(ControlledDoorBlock.FACING, updatedLower.method_11654(ControlledDoorBlock.FACING))
                    .method_11657(ControlledDoorBlock.HALF, class_2756.field_12609);
            if (updatedUpper != upper) {
                this.field_11863.method_8652(upperPos, updatedUpper, 3);
            }
        }
    }

    /**
     * Marks the entity dirty, then on the server sends a block update to clients, which delivers
     * the update packet, and notifies neighbouring blocks.
     */
    private void setChangedAndSync() {
        this.method_5431();
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            class_2680 state = this.method_11010();
            this.field_11863.method_8413(this.field_11867, state, state, 3);
            this.field_11863.method_8452(this.field_11867, state.method_26204());
        }
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        tag.method_10582("StationId", this.stationId);
        tag.method_10582("GroupId", this.groupId);
        tag.method_10556("Open", this.open);
        tag.method_10556("Enabled", this.enabled);
        tag.method_10569("Style", this.style);
        tag.method_10582("Mode", this.mode.serializedName());
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        // Missing string tags read as empty and missing boolean tags as false, so an old tag loads
        // as an unconfigured, disabled door.
        this.stationId = tag.method_10558("StationId");
        this.groupId = tag.method_10558("GroupId");
        this.open = tag.method_10577("Open");
        this.enabled = tag.method_10577("Enabled");
        // Tags saved without Style or Mode fall back to style 0 and NORMAL.
        this.style = tag.method_10545("Style") ? tag.method_10550("Style") : 0;
        this.mode = tag.method_10545("Mode") ? DoorMode.byName(tag.method_10558("Mode")) : DoorMode.NORMAL;
        // Block states and the tracker are touched only when a server world is attached, because
        // loading can happen before the entity is placed in a world.
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            this.updateVisualStateFromData();
            this.trackState();
        }
    }

    /**
     * The initial chunk data carries the full saved tag, so clients see the station, group, style
     * and mode, not just the block state.
     */
    @Override
    public class_2487 method_16887() {
        class_2487 tag = new class_2487();
        this.method_11007(tag);
        return tag;
    }

    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2596 method_38235() {
        return this.getUpdatePacket();
    }

    @Override
    public void method_11012() {
        // Drops this door from BlockTracker on the server when the block entity is removed.
        super.method_11012();
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            BlockTracker.remove(this);
        }
    }

    private void trackState() {
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            BlockTracker.updateDoor(this);
        }
    }

    /**
     * Runs every server tick. An unconfigured door is forced closed and disabled and is reported
     * to the tracker on each tick. A non-card door whose group cannot be found is left unchanged.
     */
    public void serverTick() {
        class_1937 level = this.method_10997();
        if (level == null || level.field_9236) return;

        if (!this.isConfigured()) {
            if (this.open) this.applyStateFromGroup(false, false);
            BlockTracker.updateDoor(this);
            return;
        }

        boolean desiredEnabled;
        boolean desiredOpen;

        if (this.requiresOperatorKey()) {
            desiredEnabled = true;
            desiredOpen = level.method_8510() < this.operatorKeyOpenUntil;
        } else {
            GroupData data = GroupManager.getGroup(this.stationId, this.groupId);
            if (data == null) return;
            desiredEnabled = data.isEnabled();
            // A door that is disabled is never open, whatever the group's on flag says.
            desiredOpen = desiredEnabled && data.isOn();
            if (this.mode == DoorMode.PROXIMITY) {
                desiredOpen = desiredOpen && this.hasNearbyPlayer(level);
            }
        }

        // State is applied only on a difference, so syncs, tracker updates and sounds fire only on
        // transitions.
        if (desiredOpen != this.open || desiredEnabled != this.enabled) {
            this.applyStateFromGroup(desiredOpen, desiredEnabled);
        }
    }

    private boolean requiresOperatorKey() {
        return this.mode == DoorMode.CARD;
    }

    /**
     * The scan box is the door's block stretched two blocks upward and widened by the radius
     * horizontally and by 0.5 vertically. Players inside the box are then kept only if they are
     * alive, not spectators, and inside a horizontal circle around the block centre. For example,
     * with a closed door (radius 2), a player at dx = 1.5, dz = 1.5 has a squared distance of 4.5,
     * which is over 4, so they do not count even though they are inside the box.
     */
    private boolean hasNearbyPlayer(class_1937 level) {
        double radius = this.open ? CLOSE_DISTANCE : OPEN_DISTANCE;
        class_238 scanBox = new class_238(this.field_11867)
                .method_1012(0.0, 2.0, 0.0)
                .method_1009(radius, 0.5, radius);
        class_243 center = class_243.method_24953(this.field_11867);
        double maxDistanceSqr = radius * radius;

        return !level.method_8390(class_1657.class, scanBox,
                player -> player.method_5805() && !player.method_7325()
                        && horizontalDistanceSqr(player.method_19538(), center) <= maxDistanceSqr
        ).isEmpty();
    }

    /**
     * Ignores Y so that height within the scan box does not affect the circle test.
     */
    private static double horizontalDistanceSqr(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352;
        double dz = a.field_1350 - b.field_1350;
        return dx * dx + dz * dz;
    }

    /**
     * Opening and closing use different block sounds, and closing plays at a slightly lower pitch.
     */
    private void playDoorSound(boolean opening) {
        if (this.field_11863 == null) return;
        this.field_11863.method_8396(null, this.field_11867,
                opening ? class_3417.field_14664 : class_3417.field_14541,
                class_3419.field_15245,
                0.85F,
                opening ? 0.95F : 0.9F);
    }
}
