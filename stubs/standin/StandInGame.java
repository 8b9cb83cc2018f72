// The stand-in game: the example that does the host's part in one process, as single-player does. It reads
// fabric.mod.json from the class path, runs the main then the client entrypoints, starts the stand-in server on
// a world folder with an op player "Admin", then reads typed lines (one a line) and prints what the player is shown.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.server.MinecraftServer;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

public class StandInGame {
    public MinecraftServer server;
    private final Path worldDir;
    public final class_310 client;
    public class_3222 player;

    /** Starts the mod and the server on a world folder, with "Admin" as the current player. */
    public StandInGame(Path worldDir) throws Exception {
        class_2246.registerAll();
        runEntrypoints("main");
        client = new class_310();
        runEntrypoints("client");
        this.worldDir = worldDir;
        startServer();
        switchPlayer("Admin", true);
        settle();
    }

    /** Starts a server on the world folder, with a stone floor at y 63, and shows its overworld to the client. */
    private void startServer() {
        server = new MinecraftServer(worldDir);
        server.start();
        class_3218 overworld = server.method_30002();
        server.call(() -> {
            for (int x = -16; x <= 16; x++) {
                for (int z = -16; z <= 16; z++) overworld.method_8652(new class_2338(x, 63, z), class_2246.STONE.method_9564(), 2);
            }
        });
        client.call(() -> client.field_1687 = new class_638(overworld.method_27983()));
    }

    /** Stops the server and starts a new one on the same world folder, as quitting and reopening the world does. */
    public void restart() {
        server.stop();
        startServer();
        switchPlayer("Admin", true);
        settle();
    }

    /** Creates each entrypoint of the given kind named in every fabric.mod.json and calls it. */
    private static void runEntrypoints(String kind) throws Exception {
        Enumeration<URL> mods = StandInGame.class.getClassLoader().getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(kind)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
                String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                Object instance = Class.forName(className).getDeclaredConstructor().newInstance();
                if (instance instanceof net.fabricmc.api.ModInitializer main) main.onInitialize();
                if (instance instanceof net.fabricmc.api.ClientModInitializer clientInit) clientInit.onInitializeClient();
            }
        }
    }

    /** Switches to a player, adding it at 0 64 0 in the overworld if it is new. */
    public void switchPlayer(String name, boolean op) {
        class_3222 found = server.method_3760().byName(name);
        if (found == null) {
            found = new class_3222(server, server.method_30002(), name, op ? 4 : 0);
            found.setPosition(0.5, 64, 0.5);
            class_3222 added = found;
            server.call(() -> server.method_3760().add(added));
        }
        player = found;
        class_3222 current = found;
        client.call(() -> client.field_1724 = new class_746(current, client.field_1687));
    }

    /** Lets the queued work of both sides run: server, client, then what the client sent back. */
    public void settle() {
        server.call(() -> { });
        client.call(() -> { });
        server.call(() -> { });
        client.call(() -> { });
    }

    /** Waits until the server has ticked n more times. */
    public void waitTicks(long n) throws InterruptedException {
        long target = server.ticks() + n;
        while (server.ticks() < target) Thread.sleep(5);
        settle();
    }

    /** Runs one typed line; returns false on `stop`. */
    public boolean run(String typed) throws Exception {
        String line = typed.strip();
        if (line.isEmpty() || line.startsWith("#")) return true;
        if (line.startsWith("/")) {
            String command = line.substring(1);
            class_3222 source = player;
            server.call(() -> server.runCommand(source.method_5671(), command, text -> source.show("error", text)));
            settle();
            return true;
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "player" -> switchPlayer(words[1], words.length < 3 || !words[2].equals("noop"));
            case "wait" -> waitTicks(Long.parseLong(words[1]));
            case "gamemode" -> server.call(() -> player.field_13974.setGameMode(words[1].equals("creative") ? class_1934.CREATIVE : class_1934.SURVIVAL));
            case "sneak" -> server.call(() -> player.setSneaking(words[1].equals("on")));
            case "restart" -> restart();
            case "screen", "click", "type", "slide", "close" -> client.call(() -> screenLine(words, line));
            case "stop" -> { return false; }
            default -> System.out.println("[game] unknown line: " + line);
        }
        settle();
        return true;
    }

    /** The screen lines, run on the client thread against the open screen. */
    private void screenLine(String[] words, String line) {
        if (client.field_1755 == null) {
            System.out.println("[screen] none open");
            return;
        }
        String[] rest = line.split("\\s+", 3);
        String result = switch (words[0]) {
            case "screen" -> ScreenDriver.describe(client.field_1755);
            case "click" -> ScreenDriver.click(client.field_1755, line.substring("click".length()).strip());
            case "type" -> ScreenDriver.type(client.field_1755, Integer.parseInt(rest[1]), rest.length > 2 ? rest[2] : "");
            case "slide" -> ScreenDriver.slide(client.field_1755, Integer.parseInt(rest[1]), Double.parseDouble(rest[2]));
            default -> {
                client.field_1755.method_25419();
                yield "[screen] closed";
            }
        };
        System.out.println(result);
    }

    /** Fires SERVER_STOPPED and ends both threads. */
    public void stop() {
        server.stop();
        client.stop();
    }

    public static void main(String[] args) throws Exception {
        StandInGame game = new StandInGame(Path.of(args.length > 0 ? args[0] : "run/world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            System.out.println("> " + line);
            try {
                if (!game.run(line)) break;
            } catch (Exception e) {
                System.out.println("[game] " + e);
            }
        }
        game.stop();
        System.exit(0);
    }
}
