// Stand-in for net.minecraft.class_3222 (ServerPlayerEntity): a player on the server, with its op level,
// network handler and game mode; each server tick it runs the collision hooks of the blocks it stands in and
// the inventory ticks of its items.
package net.minecraft;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3244 field_13987 = new class_3244(this);
    public final class_3225 field_13974 = new class_3225();
    public final MinecraftServer field_13995;
    private final int permissionLevel;

    public class_3222(MinecraftServer server, class_3218 world, String name, int permissionLevel) {
        this.field_13995 = server;
        this.world = world;
        this.profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        this.uuid = profile.getId();
        this.permissionLevel = permissionLevel;
    }

    public int permissionLevel() { return permissionLevel; }

    @Override
    public class_2168 method_5671() {
        return new class_2168(field_13995, this, profile.getName(), permissionLevel, text -> show("chat", text));
    }

    @Override
    public boolean method_7337() { return field_13974.method_14257() == class_1934.CREATIVE; }

    public class_3218 method_51469() { return (class_3218) world; }

    public boolean method_14239() { return false; }

    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        setPosition(x, y, z);
        setLook(yaw, pitch);
    }

    /** Runs the inventory tick of each held item (internal: each tick). */
    public void tickInventory() {
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!stack.method_7960()) stack.method_7909().method_7888(stack, world, this, slot, slot == inventory.selectedSlot);
        }
    }

    /** Runs the collision hook of each block whose space the player is in (internal: each tick). */
    public void touchBlocks() {
        class_238 box = boundingBox();
        for (int bx = (int) Math.floor(box.field_1323); bx <= (int) Math.floor(box.field_1320); bx++) {
            for (int by = (int) Math.floor(box.field_1322); by <= (int) Math.floor(box.field_1325 - 1.0E-7); by++) {
                for (int bz = (int) Math.floor(box.field_1321); bz <= (int) Math.floor(box.field_1324); bz++) {
                    class_2338 pos = new class_2338(bx, by, bz);
                    class_2680 state = world.method_8320(pos);
                    if (!state.method_26215()) state.method_26204().method_9548(state, world, pos, this);
                }
            }
        }
    }
}
