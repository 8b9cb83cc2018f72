/*
 * Defines one roleplay task location: a task id, a task type, a display name, a reward, a
 * difficulty, a timeout, a radius, a respawn delay, an enabled flag and a tick before which the
 * point is unavailable. On the server it registers with RoleplayManager when it receives its level
 * and unregisters when it is removed. configure clamps each number into a fixed range and syncs,
 * whereas loading from a tag applies defaults and lower bounds only.
 */
package com.ralletix.metro.blockentity;

import com.ralletix.metro.registry.ModBlockEntities;
import com.ralletix.metro.roleplay.RoleplayManager;
import com.ralletix.metro.roleplay.RoleplayTaskType;

import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;

public class RoleplayTaskPointBlockEntity extends class_2586 {
    /**
     * Each new entity gets a random id; a load replaces it with the saved TaskId, so the id stays
     * the same across saves.
     */
    private String taskId = UUID.randomUUID().toString();
    private RoleplayTaskType type = RoleplayTaskType.TRACK_REPAIR;
    /**
     * Default name; configure replaces an empty name with the chosen type's title instead.
     */
    private String displayName = "Reparación de vía";
    private int reward = 25;
    private int difficulty = 1;
    private int timeoutSeconds = 180;
    private int radius = 3;
    private int respawnSeconds = 900;
    private boolean enabled = true;
    /**
     * Zero means no wait; setAvailableAfterTick raises negative ticks to 0.
     */
    private long availableAfterTick = 0L;

    public RoleplayTaskPointBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.ROLEPLAY_TASK_POINT_BLOCK_ENTITY, pos, state);
    }

    public String getTaskId() { return taskId; }
    public RoleplayTaskType getTaskType() { return type; }
    public String getDisplayName() { return displayName; }
    public int getReward() { return reward; }
    public int getDifficulty() { return difficulty; }
    public int getTimeoutSeconds() { return timeoutSeconds; }
    public int getRadius() { return radius; }
    public int getRespawnSeconds() { return respawnSeconds; }
    public boolean isEnabled() { return enabled; }
    public long getAvailableAfterTick() { return availableAfterTick; }

    public void configure(RoleplayTaskType type, String displayName, int reward, int difficulty, int timeoutSeconds,
                          int radius, int respawnSeconds, boolean enabled) {
        // A null type falls back to TRACK_REPAIR before its title is used for an empty name.
        this.type = type == null ? RoleplayTaskType.TRACK_REPAIR : type;
        String cleanName = displayName == null ? "" : displayName.trim();
        // The name is trimmed and capped at 48 characters: a 60-character name keeps its first 48,
        // and a blank name becomes the type's title.
        this.displayName = cleanName.isEmpty() ? this.type.title() : cleanName.substring(0, Math.min(48, cleanName.length()));
        // Each value is clamped into its range: a reward of 0 becomes 1 and 20000 becomes 10000,
        // and a timeout of 10 seconds becomes 30.
        this.reward = Math.max(1, Math.min(10000, reward));
        this.difficulty = Math.max(1, Math.min(5, difficulty));
        this.timeoutSeconds = Math.max(30, Math.min(1800, timeoutSeconds));
        this.radius = Math.max(1, Math.min(12, radius));
        this.respawnSeconds = Math.max(30, Math.min(86400, respawnSeconds));
        this.enabled = enabled;
        sync();
    }

    public void setAvailableAfterTick(long tick) {
        this.availableAfterTick = Math.max(0L, tick);
        sync();
    }

    @Override
    public void method_31662(class_1937 level) {
        super.method_31662(level);
        if (!level.field_9236) RoleplayManager.registerPoint(this);
    }

    @Override
    public void method_11012() {
        // Unregistering happens before the base removal and only on the server, matching where
        // registration happens.
        if (this.field_11863 != null && !this.field_11863.field_9236) RoleplayManager.unregisterPoint(this);
        super.method_11012();
    }

    private void sync() {
        this.method_5431();
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            // Re-sending the unchanged block state pushes the new update tag to clients.
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
        }
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        tag.method_10582("TaskId", taskId);
        tag.method_10582("Type", type.id());
        tag.method_10582("Name", displayName);
        tag.method_10569("Reward", reward);
        tag.method_10569("Difficulty", difficulty);
        tag.method_10569("Timeout", timeoutSeconds);
        tag.method_10569("Radius", radius);
        tag.method_10569("Respawn", respawnSeconds);
        tag.method_10556("Enabled", enabled);
        tag.method_10544("AvailableAfter", availableAfterTick);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        // A tag without TaskId receives a new random id, so such a point gets a different identity
        // on every load.
        taskId = tag.method_10545("TaskId") ? tag.method_10558("TaskId") : UUID.randomUUID().toString();
        type = RoleplayTaskType.byId(tag.method_10558("Type"));
        // A missing Name falls back to the title of the type just loaded, so the type has to be
        // read first.
        displayName = tag.method_10545("Name") ? tag.method_10558("Name") : type.title();
        // Loading applies only the lower bounds, so a stored Reward of 50000 loads unchanged
        // although configure would cap it at 10000; the same holds for the other numbers below.
        reward = Math.max(1, tag.method_10545("Reward") ? tag.method_10550("Reward") : 25);
        difficulty = Math.max(1, tag.method_10545("Difficulty") ? tag.method_10550("Difficulty") : 1);
        timeoutSeconds = Math.max(30, tag.method_10545("Timeout") ? tag.method_10550("Timeout") : 180);
        radius = Math.max(1, tag.method_10545("Radius") ? tag.method_10550("Radius") : 3);
        respawnSeconds = Math.max(30, tag.method_10545("Respawn") ? tag.method_10550("Respawn") : 900);
        // A tag without Enabled loads as enabled, matching the field default.
        enabled = !tag.method_10545("Enabled") || tag.method_10577("Enabled");
        // A missing AvailableAfter reads as 0, and a loaded value is not clamped as
        // setAvailableAfterTick would do.
        availableAfterTick = tag.method_10537("AvailableAfter");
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
