/*
 * Makes a block follow the on and enabled state of a station group. Each serverTick reads the
 * group's data from GroupManager and, when the wanted output differs from the stored one,
 * applyStateFromGroup stores it, sets the block's VISUAL_STATE property, syncs the tag to clients,
 * notifies neighbours from this position and the one below, and reports to BlockTracker. An entity
 * without both ids is switched off and disabled. BlockTracker is updated on configuration, state
 * change and server-side load, and the entry is removed when the entity is removed.
 */
package com.ralletix.metro.blockentity;

import com.ralletix.metro.block.RedstoneBlockControlled;
import com.ralletix.metro.group.GroupData;
import com.ralletix.metro.group.GroupManager;
import com.ralletix.metro.registry.ModBlockEntities;
import com.ralletix.metro.web.BlockTracker;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;

public class RedstoneBlockEntity extends class_2586 {
    private String stationId = "";
    private String groupId = "";
    /**
     * The output signal; serverTick sets it true only when the group is both enabled and on.
     */
    private boolean forcedState = false;
    private boolean enabled = true;

    public RedstoneBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.REDSTONE_BLOCK_ENTITY, pos, state);
    }

    public String getStationId() {
        return stationId != null ? stationId : "";
    }

    public String getGroupId() {
        return groupId != null ? groupId : "";
    }

    public boolean isForcedState() {
        return forcedState;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Null ids become empty; the stored output is left as it was, and the next serverTick brings
     * it in line with the new group.
     */
    public void setStationAndGroup(String stationId, String groupId) {
        this.stationId = stationId != null ? stationId : "";
        this.groupId = groupId != null ? groupId : "";
        updateVisualStateFromData();
        setChangedAndSync();
        trackState();
    }

    /**
     * Order matters: the visual property and the synced tag are set before neighbours are notified
     * and the tracker is updated, so both see the new values.
     */
    public void applyStateFromGroup(boolean on, boolean enabled) {
        this.forcedState = on;
        this.enabled = enabled;
        updateVisualStateFromData();
        setChangedAndSync();
        notifySignalChange();
        trackState();
    }

    private void updateVisualStateFromData() {
        if (this.field_11863 == null || this.field_11863.field_9236) return;
        boolean configured = !getStationId().isEmpty() && !getGroupId().isEmpty();
        RedstoneBlockControlled.VisualState visualState;
        // An empty id wins over the output, so a leftover true output still shows UNCONFIGURED
        // while the ids are empty.
        if (!configured) {
            visualState = RedstoneBlockControlled.VisualState.UNCONFIGURED;
        } else if (forcedState) {
            visualState = RedstoneBlockControlled.VisualState.ON;
        } else {
            visualState = RedstoneBlockControlled.VisualState.OFF;
        }
        class_2680 state = this.field_11863.method_8320(this.field_11867);
        // The property is written only while the block at this position is still a
        // RedstoneBlockControlled; otherwise nothing is changed.
        if (state.method_26204() instanceof RedstoneBlockControlled) {
            state = state.method_11657(RedstoneBlockControlled.VISUAL_STATE, visualState);
            this.field_11863.method_8652(this.field_11867, state, 3);
        }
    }

    private void setChangedAndSync() {
        this.method_5431();
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            class_2680 state = this.method_11010();
            this.field_11863.method_8413(this.field_11867, state, state, 3);
        }
    }

    private void notifySignalChange() {
        if (this.field_11863 == null || this.field_11863.field_9236) return;
        class_2680 state = this.field_11863.method_8320(this.field_11867);
        // Neighbours are notified from this position and from the one below, so blocks next to
        // either of the two react to the new signal.
        this.field_11863.method_8452(this.field_11867, state.method_26204());
        this.field_11863.method_8452(this.field_11867.method_10074(), state.method_26204());
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        tag.method_10582("StationId", stationId);
        tag.method_10582("GroupId", groupId);
        tag.method_10556("ForcedState", forcedState);
        tag.method_10556("Enabled", enabled);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        stationId = tag.method_10558("StationId");
        groupId = tag.method_10558("GroupId");
        forcedState = tag.method_10577("ForcedState");
        enabled = tag.method_10577("Enabled");
        // The level can be absent while a tag is first read; visuals and tracking are refreshed
        // only once a server-side level is present.
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            updateVisualStateFromData();
            trackState();
        }
    }

    @Override
    public class_2487 method_16887() {
        class_2487 tag = new class_2487();
        this.method_11007(tag);
        return tag;
    }

    public void handleUpdateTag(class_2487 tag) {
        this.method_11014(tag);
    }

    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }

    @Override
    public void method_11012() {
        super.method_11012();
        if (this.field_11863 == null || this.field_11863.field_9236) return;
        BlockTracker.remove(this);
    }

    public void serverTick() {
        if (this.field_11863 == null || this.field_11863.field_9236) return;
        // An unconfigured entity is switched off and disabled only once, while forcedState is
        // still true, but its tracker entry is refreshed on every tick.
        if (stationId.isEmpty() || groupId.isEmpty()) {
            if (forcedState) {
                applyStateFromGroup(false, false);
            }
            BlockTracker.updateRedstone(this);
            return;
        }
        GroupData data = GroupManager.getGroup(stationId, groupId);
        // When the group does not exist the current output is kept unchanged.
        if (data == null) return;
        // A group with enabled false and on true gives desiredOn false and desiredEnabled false,
        // so a disabled group always drives the output off.
        boolean desiredOn = data.isEnabled() && data.isOn();
        boolean desiredEnabled = data.isEnabled();
        // Applying only on a difference keeps block updates and neighbour notifications to actual
        // transitions.
        if (desiredOn != forcedState || desiredEnabled != enabled) {
            applyStateFromGroup(desiredOn, desiredEnabled);
        }
    }

    private void trackState() {
        if (this.field_11863 == null || this.field_11863.field_9236) return;
        BlockTracker.updateRedstone(this);
    }

    public class_2596 method_38235() {
        return getUpdatePacket();
    }
}
