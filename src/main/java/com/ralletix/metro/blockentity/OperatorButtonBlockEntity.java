/*
 * Holds the station and group a control button acts on, plus two tick countdowns for its pressed
 * and lit looks. Once both ids are set, trigger hands the ids and the stored action to
 * GroupManager.applyGroupAction. Callers arm the countdowns with startPress and startLight and
 * step them once per tick with tickPress and tickLight, which return true on the tick a countdown
 * reaches zero. Only the ids and the action are saved; the countdowns exist only in memory and are
 * zero after a load.
 */
package com.ralletix.metro.blockentity;

import com.ralletix.metro.block.OperatorButtonBlock;
import com.ralletix.metro.group.GroupManager;
import com.ralletix.metro.registry.ModBlockEntities;
import com.ralletix.metro.web.BlockTracker;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;

public class OperatorButtonBlockEntity extends class_2586 {
    private String stationId = "";
    private String groupId = "";
    /**
     * No method here changes the action; it is "toggle" unless a saved tag supplies another value.
     */
    private String action = "toggle";
    private int pressTicks = 0;
    private int lightTicks = 0;

    public OperatorButtonBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.OPERATOR_BUTTON_BLOCK_ENTITY, pos, state);
    }

    /**
     * Ids are upper-cased, and reconfiguring cancels both countdowns; on the server the block's
     * PRESSED and LIT properties are also switched off so the block does not stay shown pressed or
     * lit after its countdowns were dropped.
     */
    public void setStationAndGroup(String station, String group) {
        this.stationId = station != null ? station.toUpperCase() : "";
        this.groupId = group != null ? group.toUpperCase() : "";
        this.pressTicks = 0;
        this.lightTicks = 0;
        this.method_5431();
        if (this.field_11863 != null && !this.field_11863.method_8608()) {
            class_2680 state = this.field_11863.method_8320(this.field_11867);
            if (state.method_26204() instanceof OperatorButtonBlock) {
                class_2680 newState = state;
                if (state.method_11654(OperatorButtonBlock.PRESSED)) {
                    newState = newState.method_11657(OperatorButtonBlock.PRESSED, false);
                }
                if (state.method_11654(OperatorButtonBlock.LIT)) {
                    newState = newState.method_11657(OperatorButtonBlock.LIT, false);
                }
                // The block state is written only when at least one of the two properties was
                // switched off.
                if (newState != state) {
                    this.field_11863.method_8652(this.field_11867, newState, 3);
                }
            }
        }
    }

    public String getStationId() {
        return stationId;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * isBlank means ids made only of spaces still count as unconfigured, and trigger then does
     * nothing.
     */
    public boolean isConfigured() {
        return !stationId.isBlank() && !groupId.isBlank();
    }

    public void trigger() {
        if (!isConfigured()) {
            return;
        }
        GroupManager.applyGroupAction(stationId, groupId, action);
    }

    public void startPress(int ticks) {
        // Taking the maximum means a shorter request never cuts a running countdown: with 8 ticks
        // left, startPress(5) keeps 8.
        pressTicks = Math.max(pressTicks, ticks);
    }

    public void startLight(int ticks) {
        lightTicks = Math.max(lightTicks, ticks);
    }

    /**
     * Returns true only on the step to zero: with 2 ticks left the first call gives 1 and false,
     * the second gives 0 and true, and later calls return false.
     */
    public boolean tickPress() {
        if (pressTicks <= 0) {
            return false;
        }
        pressTicks--;
        return pressTicks == 0;
    }

    public boolean isPressActive() {
        return pressTicks > 0;
    }

    public boolean tickLight() {
        if (lightTicks <= 0) {
            return false;
        }
        lightTicks--;
        return lightTicks == 0;
    }

    public boolean isLightActive() {
        return lightTicks > 0;
    }

    @Override
    public void method_11012() {
        super.method_11012();
        if (this.field_11863 == null || this.field_11863.field_9236) {
            return;
        }
        BlockTracker.remove(this);
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        tag.method_10582("StationId", stationId);
        tag.method_10582("GroupId", groupId);
        tag.method_10582("Action", action);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        // Loaded ids are not upper-cased again; ids saved from setStationAndGroup are already
        // upper case.
        stationId = tag.method_10558("StationId");
        groupId = tag.method_10558("GroupId");
        action = tag.method_10545("Action") ? tag.method_10558("Action") : "toggle";
    }

    @Override
    public class_2487 method_16887() {
        class_2487 tag = new class_2487();
        this.method_11007(tag);
        return tag;
    }

    public class_2596 method_38235() {
        return class_2622.method_38585(this);
    }
}
