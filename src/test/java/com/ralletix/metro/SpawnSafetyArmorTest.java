/*
 * Checks station teleports, platform safety areas and armor across game-mode changes on the shared
 * game. Each test types lines as its own player name, so the messages TestGame.run returns belong
 * to that player alone. Some steps call Packets or the player list directly on the server thread
 * through game.server.call to reach cases that typed lines alone do not reach.
 */
package com.ralletix.metro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.ralletix.metro.block.PlatformSafetyMarkerBlock;
import com.ralletix.metro.networking.Packets;

import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_5498;
import org.junit.jupiter.api.Test;
import standin.StandInGame;

/** Station teleport, platform safety and creative armor, driven through the stand-in game's typed lines. */
class SpawnSafetyArmorTest {

    @Test
    void chosenStationTeleportsToItsSpawnBetweenTheTransitions() throws Exception {
        StandInGame game = TestGame.get();
        // Both spawns are saved from the same pose, then SPN2's is cleared, so only SPN1 can be
        // chosen; /metro tp opens the chooser and "type 0 spn" filters it.
        TestGame.run("SpnTraveller", true, "/metro createGroup SPN1 A1 light", "/metro createGroup SPN2 A1 light",
                "tp -11.5 64 -9.5 90 15", "/metro setStationSpawn SPN1", "/metro setStationSpawn SPN2",
                "/metro clearStationSpawn SPN2", "tp 0.5 64 0.5 0 0", "/metro tp", "type 0 spn", "click SPN2");
        assertNotNull(game.client.field_1755, "the cleared station must not be chosen");
        TestGame.run("SpnTraveller", true, "click SPN1");
        // Right after choosing SPN1 the perspective is field_26665; after the transition it must
        // be back to field_26664.
        assertEquals(class_5498.field_26665, game.client.field_1690.method_31044());
        TestGame.run("SpnTraveller", true, "wait 90");
        class_3222 player = game.player;
        // After 90 ticks the player must stand exactly at the saved pose from the tp line: -11.5
        // 64 -9.5, yaw 90, pitch 15.
        assertEquals(List.of(-11.5, 64.0, -9.5, 90.0, 15.0), List.of(player.method_23317(), player.method_23318(),
                player.method_23321(), (double) player.method_36454(), (double) player.method_36455()));
        assertEquals(class_5498.field_26664, game.client.field_1690.method_31044());
        // A leaving transition that has finished before the arrival starts still gives first person back.
        game.server.call(() -> Packets.sendStationSpawnTransition(player, false, "SPN1"));
        // The leaving transition is given 45 ticks to end before the arrival one is sent.
        TestGame.run("SpnTraveller", true, "wait 45");
        game.server.call(() -> Packets.sendStationSpawnTransition(player, true, "SPN1"));
        TestGame.run("SpnTraveller", true, "wait 50");
        assertEquals(class_5498.field_26664, game.client.field_1690.method_31044());
    }

    @Test
    void sixMarkersDefineTheAreasAndTheTrackPutsPlayersBackOnTheNearestPlatform() throws Exception {
        List<String> shown = TestGame.run("SpnWalker", true, "place -15 64 -15 platform_safety_marker",
                "place -9 64 -14 platform_safety_marker", "place -15 64 -10 platform_safety_marker",
                "place -9 64 -9 platform_safety_marker", "place -15 64 -12 platform_safety_marker",
                "place -9 64 -12 platform_safety_marker", "tp -12 64 -13.5", "wait 2", "tp -12 64 -11.5", "wait 3");
        // Entry 5 is the sixth message, the one shown after the sixth marker completes the areas;
        // the marker at -9 64 -14 is expected to hold role PLATFORM_ONE.
        assertEquals("[SpnWalker] action bar: Áreas de seguridad guardadas", shown.get(5), shown.toString());
        var level = TestGame.get().player.method_51469();
        assertEquals(PlatformSafetyMarkerBlock.Role.PLATFORM_ONE, level.method_8320(new class_2338(-9, 64, -14)).method_11654(PlatformSafetyMarkerBlock.ROLE));
        assertTrue(shown.contains("[SpnWalker] title: ¡No bajes a la vía!"), shown.toString());
        // The player went from z -13.5 to z -11.5 across the track markers at z -12, was warned by
        // title, and must be put back at z -13.5.
        assertEquals(-13.5, TestGame.get().player.method_23321(), "back on platform 1, where the player came from");

        // A second crossing within the cooldown, then breaking a track marker, must show nothing
        // at all.
        shown = TestGame.run("SpnWalker", true, "tp -12 64 -11.5", "wait 5", "break -9 64 -12", "wait 25");
        assertEquals(List.of(), shown, "not again within the cooldown, nor once the track marker is broken");
        // Breaking the marker at -9 64 -12 must drop every TRACK entry whose first position has z
        // -12.
        assertTrue(PlatformSafetyData.get(level).entries().stream().noneMatch(e -> e.role() == PlatformSafetyMarkerBlock.Role.TRACK
                && e.first().method_10260() == -12));
    }

    @Test
    void armorWornBeforeCreativeIsGivenBackInSurvival() throws Exception {
        // The chestplate is worn before switching to creative and removed while in creative; back
        // in survival it must be in entry 2 of field_7548.
        TestGame.run("SpnDresser", true, "wait 2", "armor chest iron_chestplate", "gamemode creative", "wait 2",
                "armor chest air", "gamemode survival", "wait 2");
        assertEquals("minecraft:iron_chestplate", TestGame.get().player.method_31548().field_7548.get(2).method_7909().toString());
        // Also for a player who leaves in Creative and switches back after rejoining.
        StandInGame game = TestGame.get();
        class_3222 player = game.player;
        TestGame.run("SpnDresser", true, "gamemode creative", "wait 2", "armor chest air");
        // Removing and re-adding the player in the server's player list, each on the server
        // thread, stands for leaving in creative and rejoining.
        game.server.call(() -> game.server.method_3760().method_14571().remove(player));
        game.run("wait 2");
        game.server.call(() -> game.server.method_3760().add(player));
        TestGame.run("SpnDresser", true, "wait 2", "gamemode survival", "wait 2");
        assertEquals("minecraft:iron_chestplate", player.method_31548().field_7548.get(2).method_7909().toString());
    }
}
