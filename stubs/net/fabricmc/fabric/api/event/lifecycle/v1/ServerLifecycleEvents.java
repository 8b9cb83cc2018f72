// Stand-in for the host type net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents: only the members the mod uses.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    /**
     * Unlike Fabric's, these events have no invoker(); their listeners are reached through
     * listeners().
     */
    public static final Event<ServerLifecycleEvents.ServerStarting> SERVER_STARTING = Event.create();
    public static final Event<ServerLifecycleEvents.ServerStopped> SERVER_STOPPED = Event.create();
  public static interface ServerStarting {
        void onServerStarting(MinecraftServer server);
    }
  public static interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }
}
