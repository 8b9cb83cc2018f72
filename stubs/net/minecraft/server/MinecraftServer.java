// Stand-in for net.minecraft.server.MinecraftServer: the server thread (SideThread) ticking 20 times a second,
// the worlds, the player list, the command dispatcher and the world save folder.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import standin.SideThread;

public class MinecraftServer extends SideThread {
    private final Path saveDir;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private volatile long ticks;

    public MinecraftServer(Path saveDir) {
        super("Server");
        this.saveDir = saveDir;
        for (String id : new String[] {"overworld", "the_nether", "the_end"}) {
            class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, new class_2960("minecraft", id));
            worlds.put(key, new class_3218(this, key));
        }
    }

    /** Starts the server: SERVER_STARTING, command registration, then ticking (internal). */
    public void start() {
        call(() -> {
            ServerLifecycleEvents.SERVER_STARTING.listeners().forEach(l -> l.onServerStarting(this));
            // Registry access and environment are passed as null, unlike the game, which passes
            // real values to every listener.
            CommandRegistrationCallback.EVENT.listeners().forEach(l -> l.register(dispatcher, null, null));
        });
        startTicking();
    }

    @Override
    protected void tick() {
        ticks++;
        for (class_3218 world : worlds.values()) world.tick();
        // Only END_SERVER_TICK listeners run here; the game also fires START_SERVER_TICK before
        // ticking its worlds.
        ServerTickEvents.END_SERVER_TICK.listeners().forEach(l -> l.onEndTick(this));
    }

    /** Fires SERVER_STOPPING's part (the players leave) and SERVER_STOPPED, then ends the thread (internal). */
    public void stop() {
        // Only SERVER_STOPPED listeners are called; SERVER_STOPPING listeners never run here,
        // unlike the game, which fires SERVER_STOPPING first.
        call(() -> ServerLifecycleEvents.SERVER_STOPPED.listeners().forEach(l -> l.onServerStopped(this)));
        super.stop();
    }

    public long ticks() { return ticks; }

    public CommandDispatcher<class_2168> commandDispatcher() { return dispatcher; }

    /** Runs a typed command line (without '/') for a source; errors go to the source's output (internal). */
    public int runCommand(class_2168 source, String line, Consumer<class_2561> errors) {
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            errors.accept(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            errors.accept(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
            e.printStackTrace(System.out);
        }
        return 0;
    }

    public class_3324 method_3760() { return playerManager; }

    public Iterable<class_3218> method_3738() { return worlds.values(); }

    public class_3218 method_30002() { return worlds.values().iterator().next(); }

    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }

    public Path method_27050(class_5218 worldSavePath) { return saveDir.resolve(worldSavePath.relativePath()).normalize(); }
}
