// The stand-in game: the example that does the host's part in one process, as single-player does. It reads
// fabric.mod.json from the class path, runs the main then the client entrypoints, starts the stand-in server on
// a world folder with an op player "Admin", then reads typed lines (one a line) and prints what the player is shown.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.server.MinecraftServer;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2350;
import net.minecraft.class_2371;
import net.minecraft.class_2378;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_5616;
import net.minecraft.class_7923;
import net.minecraft.class_827;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;
import org.mtr.mod.client.MinecraftClientData;
import org.mtr.mod.data.ArrivalsCacheClient;

/**
 * Drives the mod without the real game: the constructor registers blocks and one item, runs the
 * entrypoints named in every fabric.mod.json on the class path, builds the client, then starts a
 * server on the world folder and joins as an op "Admin". Each change to game state is handed to
 * server.call or client.call, and settle() sends empty tasks through both sides twice, so work one
 * side queued for the other has run before the next line. run() carries out one typed line, and
 * main() feeds it standard input until `stop` or end of input. The `without-mtr` argument reruns
 * main under a loader that hides the org.mtr classes.
 */
public class StandInGame {
    public MinecraftServer server;
    private final Path worldDir;
    public final class_310 client;
    public class_3222 player;
    private final Map<class_2591<?>, class_827<?>> renderers = new HashMap<>();
    private static final List<String> ARMOR_SLOTS = List.of("feet", "legs", "chest", "head");

    /** Starts the mod and the server on a world folder, with "Admin" as the current player. */
    public StandInGame(Path worldDir) throws Exception {
        class_2246.registerAll();
        // The game registers every vanilla item, but only iron_chestplate is registered here, so a
        // line naming any other vanilla item fails in item() with "unknown item" unless the mod
        // registers an item of that name.
        class_2378.method_10230(class_7923.field_41178, new class_2960("minecraft", "iron_chestplate"), new class_1792(new class_1792.class_1793().method_7889(1)));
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
                // Unlike Fabric Loader, which honours an entry's adapter and calls only the
                // initializer matching the entrypoint kind, this ignores the adapter, needs a
                // no-argument constructor, and calls both onInitialize and onInitializeClient on
                // an instance that implements both interfaces, in whichever pass lists it.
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
            case "give", "offhand" -> {
                class_1799 stack = new class_1799(item(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1);
                server.call(() -> player.method_31548().method_5447(words[0].equals("give") ? player.method_31548().selectedSlot : 40, stack));
            }
            case "tp" -> server.call(() -> {
                player.setPosition(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                if (words.length > 5) player.setLook(Float.parseFloat(words[4]), Float.parseFloat(words[5]));
            });
            case "where" -> server.call(() -> System.out.printf(Locale.ROOT, "[where] %s %.2f %.2f %.2f yaw %.1f pitch %.1f%n",
                    player.method_37908().method_27983().method_29177(), player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455()));
            case "armor" -> server.call(() -> {
                class_2371<class_1799> armor = player.method_31548().field_7548;
                if (words.length > 2) armor.set(ARMOR_SLOTS.indexOf(words[1]), new class_1799(item(words[2])));
                List<String> worn = new ArrayList<>();
                for (int i = 0; i < ARMOR_SLOTS.size(); i++) worn.add(ARMOR_SLOTS.get(i) + ": " + armor.get(i).method_7909());
                System.out.println("[armor] " + String.join(", ", worn));
            });
            case "place", "use" -> {
                class_2338 pos = blockPos(words);
                String sideName = words.length > (words[0].equals("place") ? 5 : 4) ? words[words.length - 1] : "up";
                class_2350 side = class_2350.byName(sideName);
                if (words[0].equals("place")) {
                    class_1792 item = item(words[4]);
                    server.call(() -> {
                        class_1799 held = player.method_6047();
                        int slot = player.method_31548().selectedSlot;
                        boolean lent = !held.method_31574(item);
                        if (lent) player.method_31548().method_5447(slot, new class_1799(item));
                        useOn(pos, side);
                        if (lent) player.method_31548().method_5447(slot, held);
                    });
                } else {
                    server.call(() -> useOn(pos, side));
                }
            }
            case "useitem" -> server.call(() -> {
                class_1271<class_1799> result = player.method_6047().method_7909().method_7836(player.method_37908(), player, class_1268.field_5808);
                player.method_31548().method_5447(player.method_31548().selectedSlot, result.getValue());
            });
            case "break" -> server.call(() -> {
                class_2338 pos = blockPos(words);
                class_1937 world = player.method_37908();
                world.method_8320(pos).method_26204().method_9576(world, pos, world.method_8320(pos), player);
                world.method_8650(pos, false);
            });
            case "block" -> server.call(() -> {
                class_2338 pos = blockPos(words);
                class_2586 be = player.method_37908().method_8321(pos);
                System.out.println("[block] " + player.method_37908().method_8320(pos) + (be != null ? " " + be.createNbt() : ""));
            });
            case "frame" -> client.call(this::frame);
            case "restart" -> restart();
            case "screen", "click", "type", "slide", "close" -> client.call(() -> screenLine(words, line));
            case "mtr" -> client.call(() -> mtrLine(words));
            case "stop" -> { return false; }
            default -> System.out.println("[game] unknown line: " + line);
        }
        settle();
        return true;
    }

    /** The block position X Y Z given after the line's first word. */
    private static class_2338 blockPos(String[] words) {
        return new class_2338(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    /** The registered item with this id; a bare name is looked up in the mod, then in minecraft. */
    private static class_1792 item(String id) {
        class_1792 item = class_7923.field_41178.get(id.contains(":") ? class_2960.method_12829(id) : new class_2960("metromadrid", id));
        if (item == null) item = class_7923.field_41178.get(class_2960.method_12829(id));
        if (item == null) throw new IllegalArgumentException("unknown item " + id);
        return item;
    }

    /**
     * Right-clicks a block face with the main hand, as the server handles it: the block-use callback, then the
     * block's use (skipped when a sneaking player holds something), then the held item's use on the block.
     */
    private void useOn(class_2338 pos, class_2350 side) {
        class_1937 world = player.method_37908();
        class_243 center = new class_243(pos.method_10263() + 0.5 + side.method_10148() * 0.5, pos.method_10264() + 0.5 + side.method_10164() * 0.5, pos.method_10260() + 0.5 + side.method_10165() * 0.5);
        class_3965 hit = new class_3965(center, side, pos, false);
        for (UseBlockCallback callback : UseBlockCallback.EVENT.listeners()) {
            if (callback.interact(player, world, class_1268.field_5808, hit) != class_1269.field_5811) return;
        }
        boolean holding = !player.method_6047().method_7960() || !player.method_6079().method_7960();
        if (!(player.method_5715() && holding)) {
            class_2680 state = world.method_8320(pos);
            if (state.method_26204().method_9534(state, world, pos, player, class_1268.field_5808, hit).method_23665()) return;
        }
        // Unlike the game, which skips the item's use when the hand is empty or the item is
        // cooling down and, in creative mode, puts the stack's count back afterwards, this calls
        // the held item's use every time, whatever the game mode.
        player.method_6047().method_7909().method_7884(new class_1838(player, class_1268.field_5808, hit));
    }

    /** Renders one frame on the client: prints the HUD text drawn and runs the renderers of the block entities in view. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List<String> frame() {
        client.field_1724.sync();
        class_332 hud = new class_332();
        // The partial-tick argument here is always 1.0, where the game passes the fraction of the
        // current tick that has elapsed at that frame.
        for (HudRenderCallback callback : HudRenderCallback.EVENT.listeners()) callback.onHudRender(hud, 1.0F);
        List<String> lines = new ArrayList<>();
        hud.drawn().forEach(text -> lines.add("[hud] " + text));
        int rendered = 0;
        for (class_2586 be : List.copyOf(client.field_1687.blockEntities().values())) {
            class_5614 factory = class_5616.factories().get(be.type());
            if (factory == null) continue;
            class_827 renderer = renderers.computeIfAbsent(be.type(), type -> factory.create(new class_5614.class_5615()));
            class_2338 pos = be.method_11016();
            double reach = renderer.method_33893();
            if (client.field_1724.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) > reach * reach) continue;
            // One fixed light value is passed for every block entity, where the game passes the
            // light at each block entity's own position, so lighting in the world has no effect on
            // what is rendered here.
            renderer.method_3569(be, 1.0F, new class_4587(), class_4597.NONE, 0xF000F0, 0);
            rendered++;
        }
        Map<String, Integer> drawn = new TreeMap<>();
        client.method_1541().takeDrawn().forEach(state -> drawn.merge(String.valueOf(class_7923.field_41175.getId(state.method_26204())), 1, Integer::sum));
        lines.add("[frame] " + rendered + " block entities rendered" + (drawn.isEmpty() ? "" : ", blocks drawn: " + drawn));
        lines.forEach(System.out::println);
        return lines;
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

    /**
     * Tells the transit mod's stand-in (client side): `mtr platform ID STATION NAME`, `mtr route ID PLATFORM_ID...`
     * (the platforms it calls at, in order) and `mtr train ROUTE_ID PLATFORM_ID SECONDS` (a train arriving then).
     */
    private static void mtrLine(String[] words) {
        MinecraftClientData data = MinecraftClientData.getInstance();
        long id = Long.parseLong(words[2]);
        switch (words[1]) {
            case "platform" -> data.platforms.add(new MinecraftClientData.Platform(id, String.join(" ", Arrays.copyOfRange(words, 4, words.length)), words[3]));
            case "route" -> data.simplifiedRoutes.add(new MinecraftClientData.SimplifiedRoute(id, Arrays.stream(words, 3, words.length)
                    .map(platformId -> new MinecraftClientData.SimplifiedRoutePlatform(Long.parseLong(platformId), mtrPlatform(platformId).getStationName(), ""))
                    .toList()));
            case "train" -> {
                long arrival = System.currentTimeMillis() + Long.parseLong(words[4]) * 1000L;
                ArrivalsCacheClient.INSTANCE.arrivals.add(new ArrivalsCacheClient.ArrivalResponse("", mtrPlatform(words[3]).getName(), id, Long.parseLong(words[3]), arrival, arrival));
            }
            default -> System.out.println("[game] unknown line: mtr " + words[1]);
        }
    }

    private static MinecraftClientData.Platform mtrPlatform(String id) {
        return MinecraftClientData.getInstance().platforms.stream().filter(platform -> platform.getId() == Long.parseLong(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown platform " + id));
    }

    /**
     * A class loader for a game without the transit mod: it loads the game and the mod afresh from the same class
     * path, but finds no class of the transit mod's stand-in (org.mtr), as when that mod is not installed.
     */
    public static ClassLoader withoutMtr() {
        ClassLoader parent = StandInGame.class.getClassLoader();
        String own = StandInGame.class.getProtectionDomain().getCodeSource().getLocation().toString();
        return new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("org.mtr.")) throw new ClassNotFoundException(name);
                URL url = parent.getResource(name.replace('.', '/') + ".class");
                if (url == null || !url.toString().startsWith(own)) return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) return loaded;
                    try (InputStream in = url.openStream()) {
                        byte[] bytes = in.readAllBytes();
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
    }

    /** Fires SERVER_STOPPED and ends both threads. */
    public void stop() {
        server.stop();
        client.stop();
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 1 && args[1].equals("without-mtr")) {
            withoutMtr().loadClass(StandInGame.class.getName()).getMethod("main", String[].class).invoke(null, (Object) new String[] { args[0] });
            return;
        }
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
