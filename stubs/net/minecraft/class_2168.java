// Stand-in for net.minecraft.class_2168 (ServerCommandSource): who runs a command: the server, the
// entity (a player or none), a display name, an op permission level and where feedback goes.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;
import java.util.function.*;

public class class_2168 {
    private final MinecraftServer server;
    private final class_1297 entity;
    private final String name;
    private final int permissionLevel;
    private final Consumer<class_2561> output;

    /** Internal: entity may be null (e.g. the server console); output receives each feedback text. */
    public class_2168(MinecraftServer server, class_1297 entity, String name, int permissionLevel, Consumer<class_2561> output) {
        this.server = server;
        this.entity = entity;
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    /** getPlayer: the entity if it is a player, else null. */
    public class_3222 method_44023() {
        return entity instanceof class_3222 player ? player : null;
    }

    /** getPlayerOrThrow. */
    public class_3222 method_9207() throws CommandSyntaxException {
        class_3222 player = method_44023();
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** getName. */
    public String method_9214() { return name; }

    /** sendFeedback: sends the supplied text to this source's output (broadcastToOps is ignored). */
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        output.accept(feedbackSupplier.get());
    }

    /** getEntity (null when none). */
    public class_1297 method_9228() { return entity; }

    /** hasPermissionLevel: op level at least {@code level}. */
    public boolean method_9259(int level) { return permissionLevel >= level; }

    /** getServer. */
    public MinecraftServer method_9211() { return server; }
}
