// Stand-in for the host type net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents: only the members the mod uses.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientTickEvents {
    public static final Event<ClientTickEvents.EndTick> END_CLIENT_TICK = Event.create();
  public static interface EndTick {
        void onEndTick(class_310 client);
    }
}
