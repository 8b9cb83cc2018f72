/*
 * Operator key bound to the UUID string stored under "Owner" in its tag. On each inventory tick
 * off the client, a key with no owner is claimed by a player for whom method_7337 holds and is
 * removed from anyone else's inventory. A key held by a different player who fails that check is
 * copied to the owner and removed from the holder. canUse applies the same owner-or-method_7337
 * rule for callers.
 */
package com.ralletix.metro.item;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** Llave de operador ligada al UUID de su dueño guardado en NBT. */
public class OperatorKeyItem extends class_1792 {

    public OperatorKeyItem(class_1792.class_1793 properties) { super(properties); }

    @Override
    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
        super.method_7888(stack, level, entity, slot, selected);
        if (!(entity instanceof class_1657 player) || level.method_8608()) return;
        class_2487 tag = stack.method_7948();
        if (!tag.method_10545("Owner")) {
            if (!player.method_7337()) {
                player.method_31548().method_7378(stack);
                return;
            }
            tag.method_10582("Owner", player.method_5845());
        }
        if (!player.method_7337()
                && !player.method_5845().equals(tag.method_10558("Owner"))) {
            // A separate stack from method_7972 goes to sendBackToOwner, so the copy is
            // independent of the held stack that is removed on the next line.
            sendBackToOwner(level, stack.method_7972(), tag.method_10558("Owner"));
            player.method_31548().method_7378(stack);
        }
    }

    public static boolean canUse(class_1657 player, class_1799 stack) {
        if (player.method_7337()) return true;
        class_2487 tag = stack.method_7969();
        // A tagless key is usable only by players for whom method_7337 holds.
        return tag != null && player.method_5845().equals(tag.method_10558("Owner"));
    }

    private static void sendBackToOwner(class_1937 level, class_1799 stack, String ownerUuid) {
        // The key is discarded by setting its count to 0 when the owner is not found, when the
        // owner's inventory refuses it, or when the stored Owner string is not a valid UUID, which
        // UUID.fromString reports with IllegalArgumentException.
        if (!(level instanceof class_3218 serverLevel) || ownerUuid == null || ownerUuid.isEmpty()) return;
        try {
            class_3222 owner = serverLevel.method_8503().method_3760()
                .method_14602(UUID.fromString(ownerUuid));
            if (owner != null) {
                boolean added = owner.method_31548().method_7394(stack);
                if (!added) stack.method_7939(0);
            } else {
                // El dueño no está conectado: la llave se elimina.
                stack.method_7939(0);
            }
        } catch (IllegalArgumentException ignored) {
            stack.method_7939(0);
        }
    }
}
