// Stand-in for net.minecraft.class_3218 (ServerWorld): the server's world, its players, its persistent
// states, and the copy of its changes sent to the client's world.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

/**
 * Unlike a real server world, block changes skip the network: the new state and block entity data
 * are copied straight into the client world on the client thread, and only when that world's key
 * matches.
 */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStates = new class_26();
    private final class_3215 chunkManager = new class_3215();

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key, false);
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() { return server; }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_3222 player : server.method_3760().method_14571()) if (player.method_37908() == this) players.add(player);
        return players;
    }

    /** Sends the block and its block entity's update packet to the client, as a chunk update would. */
    @Override
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        class_310 client = class_310.method_1551();
        if (client == null) return;
        class_2586 be = method_8321(pos);
        class_2596<class_2602> packet = be != null ? be.method_38235() : null;
        class_2680 state = method_8320(pos);
        client.execute(() -> {
            class_638 world = client.field_1687;
            if (world == null || world.method_27983() != method_27983()) return;
            world.method_8652(pos, state, 0);
            if (packet instanceof class_2622 update && world.method_8321(pos) != null) world.method_8321(pos).method_11014(update.nbt());
        });
    }

    @Override
    public void tick() {
        super.tick();
        for (class_3222 player : method_18456()) {
            player.touchBlocks();
            player.tickInventory();
        }
    }

    public class_3215 method_14178() { return chunkManager; }

    public class_26 method_17983() { return persistentStates; }

    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double deltaX, double deltaY, double deltaZ, double speed) { return count; }
}
