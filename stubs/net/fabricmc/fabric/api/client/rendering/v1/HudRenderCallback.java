// Stand-in for the host type net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback: only the members the mod uses.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;

public interface HudRenderCallback {
    public static final Event<HudRenderCallback> EVENT = Event.create();
    void onHudRender(class_332 drawContext, float tickDelta);
}
