// Stand-in for the host type net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents: only the members the mod uses.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static final Event<ServerTickEvents.EndTick> END_SERVER_TICK = Event.create();
  public static interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
