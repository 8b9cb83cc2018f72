// Stand-in for net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking: custom packets between the one
// client and the server player it plays; a packet to another player has no client and is dropped.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

    public static boolean registerGlobalReceiver(class_2960 channelName, ServerPlayNetworking.PlayChannelHandler channelHandler) {
        return RECEIVERS.putIfAbsent(channelName, channelHandler) == null;
    }

    public static void send(class_3222 player, class_2960 channelName, class_2540 buf) {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null && client.field_1724.serverPlayer() == player) {
            ClientPlayNetworking.receive(client, channelName, buf);
        }
    }

    /** Delivers a packet from the client to the server receiver on the server thread (internal). */
    public static void receive(class_3222 player, class_2960 channelName, class_2540 buf) {
        MinecraftServer server = player.field_13995;
        server.execute(() -> {
            PlayChannelHandler handler = RECEIVERS.get(channelName);
            if (handler != null) handler.receive(server, player, player.field_13987, buf, null);
        });
    }

    public static interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }
}
