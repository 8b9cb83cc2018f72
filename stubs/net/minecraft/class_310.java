// Stand-in for net.minecraft.class_310 (MinecraftClient): the client singleton with its thread (20 ticks a
// second), its player and world, and the current screen; setting a screen initialises it and prints its title.
package net.minecraft;

import java.util.function.Function;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import standin.SideThread;

/**
 * Unlike the game's client, setting a screen also prints its title to standard output, and the
 * atlas lookup ignores both ids and gives a new sprite object on every call.
 */
public class class_310 extends SideThread {
    private static class_310 instance;
    private final class_776 blockRenderManager = new class_776();
    private final class_1041 window = new class_1041();
    public class_638 field_1687;
    public class_746 field_1724;
    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690 = new class_315();
    public class_437 field_1755;

    public class_310() {
        super("Render");
        instance = this;
        startTicking();
    }

    public static class_310 method_1551() { return instance; }

    @Override
    protected void tick() {
        if (field_1724 != null) field_1724.sync();
        if (field_1687 != null) field_1687.tick();
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(this));
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, window.method_4486(), window.method_4502());
            System.out.println("[screen] " + screen.title().getString());
        }
    }

    public class_776 method_1541() { return blockRenderManager; }

    public class_1041 method_22683() { return window; }

    public Function<class_2960, class_1058> method_1549(class_2960 id) { return sprite -> new class_1058(); }
}
