// Stand-in for net.minecraft.class_3324 (PlayerManager): the players on the server.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public class_3324(MinecraftServer server) { this.server = server; }

    /** Adds a player to the list and to its world (internal). */
    public void add(class_3222 player) {
        players.add(player);
    }

    public List<class_3222> method_14571() { return players; }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) if (player.method_5667().equals(uuid)) return player;
        return null;
    }

    public class_3222 byName(String name) {
        for (class_3222 player : players) if (player.method_7334().getName().equalsIgnoreCase(name)) return player;
        return null;
    }
}
