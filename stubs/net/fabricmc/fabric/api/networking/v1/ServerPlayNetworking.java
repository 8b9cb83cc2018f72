// Stand-in for the host type net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking: only the members the mod uses.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.server.MinecraftServer;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

public final class ServerPlayNetworking {
    public static boolean registerGlobalReceiver(class_2960 channelName, ServerPlayNetworking.PlayChannelHandler channelHandler) { return false; }
    public static void send(class_3222 player, class_2960 channelName, class_2540 buf) {}
  public static interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }
}
