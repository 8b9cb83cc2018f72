// Stand-in for net.minecraft.class_746 (ClientPlayerEntity): the client's view of its server player,
// copied from it each client tick; it shares the player's inventory.
package net.minecraft;

public class class_746 extends class_1657 {
    private final class_3222 serverPlayer;

    public class_746(class_3222 serverPlayer, class_638 world) {
        this.serverPlayer = serverPlayer;
        this.world = world;
        sync();
    }

    public class_3222 serverPlayer() { return serverPlayer; }

    /** Copies position, look, sneaking and inventory from the server player (internal). */
    public void sync() {
        this.profile = serverPlayer.method_7334();
        this.uuid = serverPlayer.method_5667();
        this.inventory = serverPlayer.method_31548();
        this.abilities = serverPlayer.method_31549();
        this.field_6014 = serverPlayer.field_6014;
        this.field_5969 = serverPlayer.field_5969;
        this.x = serverPlayer.method_23317();
        this.y = serverPlayer.method_23318();
        this.z = serverPlayer.method_23321();
        this.yaw = serverPlayer.method_36454();
        this.pitch = serverPlayer.method_36455();
        this.sneaking = serverPlayer.method_5715();
    }

    @Override
    public boolean method_7337() { return serverPlayer.method_7337(); }

    /** What the client shows its player is kept with what the server showed it, as one player sees both (internal). */
    @Override
    public void show(String kind, class_2561 text) { serverPlayer.show(kind, text); }
}
