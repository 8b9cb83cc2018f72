package com.ralletix.metro.player;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_3222;

/**
 * Cuando un jugador entra en modo Creativo se guarda la armadura que lleva, y al
 * salir de Creativo se le devuelve tal cual la llevaba antes.
 */
public final class CreativeArmorManager {

    /**
     * Last mode seen per online player. Entries are pruned each tick, so a player who rejoins is
     * treated as first seen again.
     */
    private static final Map<UUID, class_1934> LAST_MODE = new HashMap<>();
    /** Armadura guardada al entrar en Creativo, para restaurarla al salir. */
    private static final Map<UUID, class_1799[]> SAVED_ARMOR = new HashMap<>();

    private CreativeArmorManager() {
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            var onlineIds = new HashSet<UUID>();
            for (class_3222 player : server.method_3760().method_14571()) {
                UUID uuid = player.method_5667();
                onlineIds.add(uuid);
                class_1934 current = player.field_13974.method_14257();
                class_1934 last = LAST_MODE.get(uuid);

                // A player already on the creative side when first seen has no armor saved, unless
                // they left with some, so a later switch back restores only that.
                if (last == null) {
                    // Primera vez que lo vemos: solo registramos su modo actual, sin tocar nada.
                    LAST_MODE.put(uuid, current);
                    continue;
                }
                if (last == current) {
                    continue;
                }

                handleTransition(player, last, current);
                LAST_MODE.put(uuid, current);
            }
            // SAVED_ARMOR is kept for a player who leaves before switching back, so it is given
            // back when they switch after rejoining.
            LAST_MODE.keySet().retainAll(onlineIds);
        });
    }

    private static void handleTransition(class_3222 player, class_1934 from, class_1934 to) {
        // Only a change in method_8386() counts. Switches between two modes that give the same
        // result do nothing.
        boolean wasSurvival = !from.method_8386();
        boolean isSurvival = !to.method_8386();

        if (wasSurvival && !isSurvival) {
            // Entrada en Creativo: guardamos la armadura actual.
            saveArmor(player);
        } else if (!wasSurvival && isSurvival) {
            // Salida de Creativo: restauramos lo que llevaba antes.
            restoreArmor(player);
        }
    }

    private static void saveArmor(class_3222 player) {
        // Covers indices 0 to 3 of field_7548.
        class_1799[] copy = new class_1799[4];
        for (int i = 0; i < copy.length; i++) {
            class_1799 stack = player.method_31548().field_7548.get(i);
            // Non-empty stacks are copied so later edits to the worn items do not change the saved
            // ones.
            copy[i] = stack.method_7960() ? class_1799.field_8037 : stack.method_7972();
        }
        SAVED_ARMOR.put(player.method_5667(), copy);
    }

    private static void restoreArmor(class_3222 player) {
        // remove() makes each save restore at most once. A null result leaves the current armor
        // untouched.
        class_1799[] saved = SAVED_ARMOR.remove(player.method_5667());
        if (saved == null) {
            return;
        }
        for (int i = 0; i < saved.length; i++) {
            player.method_31548().field_7548.set(i, saved[i].method_7972());
        }
        // These run once, after all slots are written.
        player.method_31548().method_5431();
        player.field_7498.method_7623();
    }
}
