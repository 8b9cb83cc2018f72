package com.ralletix.metro;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_3222;
import standin.StandInGame;

/**
 * One stand-in game per test run, started as the README's run command starts it: the mod registers
 * its content once per process, as in the real game.
 */
final class TestGame {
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
}
