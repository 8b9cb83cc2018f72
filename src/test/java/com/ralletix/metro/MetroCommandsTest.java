/*
 * Types /metro subcommands as players through TestGame.run and checks both the reply lines and the
 * state a command leaves in GroupManager, FareManager, RoleplayManager and the player. Where the
 * reply list is indexed, each command gives one line. Two tests restart the server through the
 * script to check what is saved to and read back from the world's data files, and two edit those
 * files directly, one before a /metro reload and one from a server-stopped hook, to see how
 * loading copes.
 */
package com.ralletix.metro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.ralletix.metro.fare.FareManager;
import com.ralletix.metro.group.GroupManager;
import com.ralletix.metro.roleplay.EuroManager;
import com.ralletix.metro.roleplay.RoleplayManager;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import org.junit.jupiter.api.Test;

/** The /metro subcommands typed as a player types them, through the stand-in game's dispatcher. */
class MetroCommandsTest {

    @Test
    void groupCommandsCheckTheirInputAndChangeTheGroups() throws Exception {
        // Nine commands, one reply line each: index 2 must name BAD_ID, index 6 blink and index 7
        // NOPE, the three inputs the checks expect to be reported.
        List<String> shown = TestGame.run("Admin", true,
                "/metro createGroup GRP A1 light", "/metro createGroup GRP D1 door", "/metro createGroup BAD_ID A1 light",
                "/metro setGroup GRP A1 false 3", "/metro setGroup GRP A1 true", "/metro groupAction GRP D1 toggle",
                "/metro groupAction GRP D1 blink", "/metro stationAction NOPE on", "/metro removeGroup GRP D1");
        assertEquals(9, shown.size(), shown.toString());
        assertTrue(shown.get(2).contains("BAD_ID"), shown.get(2));
        // setGroup with intensity 3 and then without one: the group ends on and keeps intensity 3,
        // so leaving the intensity out does not reset it.
        assertTrue(GroupManager.getGroup("GRP", "A1").isOn());
        assertEquals(3, GroupManager.getGroup("GRP", "A1").getIntensity());
        assertTrue(shown.get(6).contains("blink") && shown.get(7).contains("NOPE"), shown.toString());
        assertFalse(GroupManager.hasGroup("GRP", "D1"));
    }

    @Test
    void stationLineRemoveFindsTheLineThatAddStoredFromTheCatalog() throws Exception {
        // L1 is found in the line catalog and stored with its name and colour, Línea 1 and
        // #30A3DC; L99 only gets a reply naming it. Removing L1 must find the stored entry,
        // leaving no lines.
        List<String> shown = TestGame.run("Admin", true, "/metro createGroup LIN A1 light",
                "/metro stationLine add LIN L1", "/metro stationLine add LIN L99", "/metro stationLine remove LIN L1");
        assertTrue(shown.get(1).contains("Línea 1 (#30A3DC) añadida a LIN."), shown.toString());
        assertTrue(shown.get(2).contains("L99"), shown.toString());
        assertTrue(GroupManager.getStationLines("LIN").isEmpty(), shown.toString());
    }

    @Test
    void legacySingleLineStationIsMigratedOnList() throws Exception {
        // After 20 ticks the world's metro_madrid.json is expected to hold LEG, and the test edits
        // it in place.
        TestGame.run("Admin", true, "/metro createGroup LEG A1 light", "wait 20");
        var file = TestGame.dataDir().resolve("metro_madrid.json");
        JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // LEG's metadata is replaced with a single lineName and color pair.
        saved.getAsJsonObject("metadata").add("LEG", JsonParser.parseString("{\"lineName\": \"Línea 3\", \"color\": \"#FFE114\"}"));
        Files.writeString(file, saved.toString());
        // After the reload, listing must show Línea 3 and the station must hold exactly one line.
        List<String> shown = TestGame.run("Admin", true, "/metro reload", "/metro stationLine list LEG");
        assertTrue(shown.get(1).contains("Línea 3"), shown.toString());
        assertEquals(1, GroupManager.getStationLines("LEG").size());
    }

    @Test
    void maintenanceDiagnosticsAndAlerts() throws Exception {
        // Maintenance must switch MNT / A1 off although it was set on at intensity 9, diagnostics
        // must give a line with MNT and 0/1, and the same alert sent twice is stored once.
        List<String> shown = TestGame.run("Admin", true, "/metro createGroup MNT A1 light", "/metro setGroup MNT A1 true 9",
                "/metro maintenance MNT true obras en el anden", "/metro diagnostics MNT",
                "/metro createAlert humo en MNT", "/metro createAlert humo en MNT");
        assertTrue(GroupManager.isStationInMaintenance("MNT"));
        assertFalse(GroupManager.getGroup("MNT", "A1").isOn());
        assertTrue(shown.stream().anyMatch(line -> line.contains("MNT") && line.contains("0/1")), shown.toString());
        assertEquals(1, GroupManager.getAlerts().stream().filter(a -> a.getReason().equals("humo en MNT")).count());
        TestGame.run("Admin", true, "/metro maintenance MNT false");
        assertFalse(GroupManager.isStationInMaintenance("MNT"));
    }

    @Test
    void ticketsRoleplayFlyspeedSpawnAndScreens() throws Exception {
        // Adding 4 and then setting 9 must leave exactly 9, and reply index 3 is the balance
        // command. flyspeed 2 is expected to give a fly speed of 0.1, twice the game's default
        // 0.05. /metro tp must leave a screen open, closed before the spawn is cleared.
        List<String> shown = TestGame.run("Rider", true, "/metro tickets linkDiscord 5555", "/metro tickets add 5555 4",
                "/metro tickets set 5555 9", "/metro tickets balance", "/metro roleplay off", "/metro roleplay status",
                "/metro flyspeed 2", "/metro createGroup SPW A1 light", "/metro setStationSpawn SPW", "/metro tp");
        assertEquals(9, FareManager.getByDiscordId("5555").balance, shown.toString());
        assertTrue(shown.get(3).contains("9"), shown.toString());
        assertFalse(RoleplayManager.offersEnabled(TestGame.get().player), shown.toString());
        assertEquals(0.1F, TestGame.get().player.method_31549().flySpeed(), 1.0E-6);
        assertNotNull(GroupManager.getStationSpawn("SPW"));
        assertNotNull(TestGame.get().client.field_1755);
        TestGame.run("Rider", true, "close", "/metro clearStationSpawn SPW");
        assertNull(GroupManager.getStationSpawn("SPW"));
    }

    @Test
    void savedDataIsBackAfterARestart() throws Exception {
        // Group state, a catalog line, an alert and a trip balance are set, then 20 ticks and a
        // restart; all must come back, along with a non-empty log.
        TestGame.run("Admin", true, "/metro createGroup RST A1 redstone", "/metro setGroup RST A1 true",
                "/metro stationLine add RST L2", "/metro createAlert fuga en RST", "/metro tickets linkDiscord 7777",
                "/metro tickets set 7777 3", "wait 20", "restart");
        assertTrue(GroupManager.getGroup("RST", "A1").isOn());
        assertEquals(1, GroupManager.getStationLines("RST").size());
        assertTrue(GroupManager.getAlerts().stream().anyMatch(a -> a.getReason().equals("fuga en RST")));
        assertEquals(3, FareManager.getByDiscordId("7777").balance);
        assertFalse(GroupManager.getLogs().isEmpty());
    }

    @Test
    void dataFilesThatFailToLoadAreKeptAndTheStartGoesOn() throws Exception {
        TestGame.run("Admin", true, "/metro createGroup BAK A1 light", "/metro tickets linkDiscord 8888", "/metro tickets set 8888 4");
        var game = TestGame.get();
        // EuroManager.add runs through game.server.call so the euro file exists at the stop, where
        // all three files are read.
        game.server.call(() -> EuroManager.add(game.player, 6, "test"));
        Path data = TestGame.dataDir();
        Map<String, String> saved = new HashMap<>();
        AtomicInteger stops = new AtomicInteger();
        // After the save on stopping, the first stop cuts each file short, as a crash while writing
        // leaves it, and the second puts it back.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // Counts server stops; only the first two act, so restarts in later tests leave the
            // files alone even though the listener stays registered.
            int stop = stops.incrementAndGet();
            if (stop > 2) return;
            for (String name : List.of("metro_madrid.json", "metro_tickets.json", "metro_euros.json")) {
                try {
                    // The first stop keeps each file's full text and writes it back two characters
                    // short; the second stop writes the kept text back whole.
                    if (stop == 1) saved.put(name, Files.readString(data.resolve(name)));
                    String text = saved.get(name);
                    Files.writeString(data.resolve(name), stop == 1 ? text.substring(0, text.length() - 2) : text);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        });
        // This restart's stop cuts the files; the start that follows must keep each cut file as
        // name.bak with the cut text and carry on.
        TestGame.run("Admin", true, "restart");
        // All three files were read at the first stop.
        assertEquals(3, saved.size());
        for (Map.Entry<String, String> file : saved.entrySet()) {
            String text = file.getValue();
            assertEquals(text.substring(0, text.length() - 2), Files.readString(data.resolve(file.getKey() + ".bak")));
        }
        // The second restart's stop writes the full files back, so the next start finds BAK / A1
        // again.
        TestGame.run("Admin", true, "restart");
        assertTrue(GroupManager.hasGroup("BAK", "A1"));
    }
}
