package com.ralletix.metro;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.google.gson.JsonParser;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import standin.ScreenDriver;
import standin.StandInGame;

/**
 * One stand-in game per test run, started as the README's run command starts it: the mod registers
 * its content once per process, as in the real game.
 */
final class TestGame {
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static StandInGame game;

    static synchronized StandInGame get() throws Exception {
        if (game == null) game = new StandInGame(Files.createTempDirectory("metro-world"));
        return game;
    }

    /** Runs typed lines as the given player and returns what that player was shown meanwhile. */
    static List<String> run(String playerName, boolean op, String... lines) throws Exception {
        StandInGame g = get();
        g.switchPlayer(playerName, op);
        class_3222 player = g.player;
        int before = player.shown().size();
        for (String line : lines) g.run(line);
        return List.copyOf(player.shown().subList(before, player.shown().size()));
    }

    static Path dataDir() throws Exception {
        return get().server.method_30002().method_8503().method_27050(net.minecraft.class_5218.field_24188).resolve("data");
    }

    /** The block state at a position of the overworld, read on the server thread. */
    static class_2680 state(int x, int y, int z) throws Exception {
        StandInGame g = get();
        AtomicReference<class_2680> state = new AtomicReference<>();
        g.server.call(() -> state.set(g.server.method_30002().method_8320(new class_2338(x, y, z))));
        return state.get();
    }

    /** What the open screen shows, as the `screen` line prints it, or "none". */
    static String screen() throws Exception {
        StandInGame g = get();
        AtomicReference<String> described = new AtomicReference<>("none");
        g.client.call(() -> { if (g.client.field_1755 != null) described.set(ScreenDriver.describe(g.client.field_1755)); });
        return described.get();
    }

    /** Presses the open screen's {@code next} button until a button reads the given label. */
    static void clickUntilShown(String next, String label) throws Exception {
        for (int i = 0; i < 40; i++) {
            if (screen().contains("[" + label + "]")) return;
            get().run("click " + next);
        }
        throw new AssertionError("no " + label);
    }

    /** One frame of the stand-in game, rendered on the client thread, as the `frame` line prints it. */
    static List<String> frame() throws Exception {
        StandInGame g = get();
        AtomicReference<List<String>> lines = new AtomicReference<>();
        g.client.call(() -> lines.set(g.frame()));
        return lines.get();
    }

    /** One request to the panel's port; single quotes in the JSON stand for double quotes. */
    static HttpResponse<String> http(String method, String path, String json, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:3000" + path)).method(method,
                json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json.replace('\'', '"')));
        if (headers.length > 0) request.headers(headers);
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The roleplay API key the mod wrote for this world. */
    static String roleplayKey() throws Exception {
        return JsonParser.parseString(Files.readString(dataDir().resolve("metro_roleplay_api.json"))).getAsJsonObject().get("apiKey").getAsString();
    }
}
