// Stand-in for net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking: custom packets between the
// client and its server player, each run on the receiving side's thread.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();
    private static final class_634 HANDLER = new class_634();

    public static boolean registerGlobalReceiver(class_2960 channelName, ClientPlayNetworking.PlayChannelHandler channelHandler) {
        return RECEIVERS.putIfAbsent(channelName, channelHandler) == null;
    }

    public static void send(class_2960 channelName, class_2540 buf) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) ServerPlayNetworking.receive(client.field_1724.serverPlayer(), channelName, buf);
    }

    /** Delivers a packet from the server to the client receiver on the client thread (internal). */
    public static void receive(class_310 client, class_2960 channelName, class_2540 buf) {
        client.execute(() -> {
            PlayChannelHandler handler = RECEIVERS.get(channelName);
            if (handler != null) handler.receive(client, HANDLER, buf, null);
        });
    }

    public static interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
