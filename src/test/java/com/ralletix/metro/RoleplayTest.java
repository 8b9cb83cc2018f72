/*
 * Plays roleplay incidents in the test game: an admin configures a task point block, the mod
 * offers its task to players on a screen, an accepted task is worked at the point and paid in
 * euros, and it is cancelled when the player leaves, the point is broken or the time limit passes.
 * Helpers set up a point through its config screen, accept an offer through the debug start
 * command and solve the calibration screen from the target it shows. Tests that change
 * roleplay_config.json write it back to just a revision before they end.
 */
package com.ralletix.metro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.ralletix.metro.TestGame.screen;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ralletix.metro.blockentity.RoleplayTaskPointBlockEntity;
import com.ralletix.metro.registry.ModBlocks;
import com.ralletix.metro.roleplay.EuroManager;
import com.ralletix.metro.roleplay.RoleplayManager;

import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;
import standin.StandInGame;

/** Roleplay task points, offers, work, rewards and their saved data, played in the stand-in game (x 9..15, z 9..15). */
class RoleplayTest {
    /**
     * The chat line for a cancelled incident, whether by distance, by a broken point or by the
     * time limit running out.
     */
    private static final String CANCELLED = "chat: §cLa incidencia ha caducado o te has alejado demasiado.";

    @Test
    void adminSetsUpATaskPointThroughTheConfigScreen() throws Exception {
        StandInGame g = TestGame.get();
        // With the customizer the point opens its config screen; one '>' click picks the limpieza
        // type, text fields 0 to 5 take name, reward, difficulty, time limit, radius and respawn,
        // and Activo leaves the point disabled before Guardar saves.
        TestGame.run("RplAdmin", true, "place 9 64 9 roleplay_task_point", "give metro_customizer", "use 9 64 9", "click >",
                "type 0 RPL limpieza", "type 1 55", "type 2 2", "type 3 90", "type 4 5", "type 5 120", "click Activo", "click Guardar");
        RoleplayTaskPointBlockEntity point = (RoleplayTaskPointBlockEntity) g.server.method_30002().method_8321(new class_2338(9, 64, 9));
        // One string keeps the check in field order: type id, name, reward 55, difficulty 2, time
        // limit 90, radius 5, respawn 120 and enabled false.
        assertEquals("limpieza RPL limpieza 55 2 90 5 120 false", point.getTaskType().id() + " " + point.getDisplayName() + " "
                + point.getReward() + " " + point.getDifficulty() + " " + point.getTimeoutSeconds() + " " + point.getRadius() + " "
                + point.getRespawnSeconds() + " " + point.isEnabled());
        TestGame.run("RplAdmin", true, "use 9 64 9");
        // Reopening must show the saved time limit and respawn in their fields and Activo as No.
        assertTrue(screen().contains("text field 3: \"90\"") && screen().contains("text field 5: \"120\"") && screen().contains("Activo: No"), screen());
        TestGame.run("RplAdmin", true, "close");
        // The marker shows in the frame while the customizer is held, and giving air, an empty
        // hand, hides it.
        assertTrue(TestGame.frame().toString().contains("minecraft:task_point_marker"));
        TestGame.run("RplAdmin", true, "give air");
        assertFalse(TestGame.frame().toString().contains("minecraft:task_point_marker"));
        TestGame.run("RplGuest", false, "give metro_customizer", "use 9 64 9");
        // The same use by RplGuest opens no screen.
        assertNull(g.client.field_1755);
        TestGame.run("RplAdmin", true, "break 9 64 9");
    }

    @Test
    void offersComeAfterTheJoinDelayThenEachIntervalAndExpireUnanswered() throws Exception {
        // Offers come every 30 seconds exactly, as min and max match, and the first 1 second after
        // joining.
        Files.writeString(TestGame.dataDir().resolve("roleplay_config.json"),
                "{\"revision\": 2, \"offerMinSeconds\": 30, \"offerMaxSeconds\": 30, \"joinDelaySeconds\": 1}");
        TestGame.run("RplAdmin", true, "/metro roleplay reload");
        point(11, 9, 0, "RPL oferta", 10, 180, 900);
        // A screen already open holds the offer back until it closes.
        TestGame.run("RplOfferA", true, "give metro_customizer", "use 11 64 9", "give air", "wait 40");
        assertTrue(screen().contains("RoleplayTaskConfigScreen"), screen());
        TestGame.run("RplOfferA", true, "close", "wait 2");
        assertTrue(screen().contains("RPL oferta"), screen());
        TestGame.run("RplOfferA", true, "close");
        // RplOfferB gets its first offer after joining and declines it with 'Ahora no'; nothing is
        // shown in the next 40 ticks.
        List<String> declined = TestGame.run("RplOfferB", true, "wait 40", "click Ahora no", "wait 40");
        assertTrue(declined.isEmpty(), declined.toString());
        // At 20 ticks a second, 30 seconds are 600 ticks: 40 + 520 = 560 ticks after declining
        // there is no offer, and 80 more reach 640, when the next offer must be on screen.
        TestGame.run("RplOfferB", true, "wait 520");
        assertEquals("none", screen());
        TestGame.run("RplOfferB", true, "wait 80");
        assertTrue(screen().contains("RPL oferta"), screen());
        // Turning roleplay off closes the open offer, and toggle turns it back on, as the third
        // reply shows.
        List<String> off = TestGame.run("RplOfferB", true, "/metro roleplay off", "/metro roleplay debug start RplOfferB", "/metro roleplay toggle");
        assertEquals("none", screen());
        assertTrue(has(off, "No hay una incidencia") && off.get(2).endsWith("Rolplay activado"), off.toString());
        // RplOfferA's offer, shown and left unanswered, has expired: a new one can be made.
        List<String> accepted = TestGame.run("RplOfferA", true, "/metro roleplay debug skip RplOfferA", "wait 3", "click Aceptar");
        assertTrue(has(accepted, "Incidencia aceptada: §fRPL oferta"), accepted.toString());
        // With the point taken by RplOfferA's accepted task, RplOfferB finds no incident.
        List<String> reserved = TestGame.run("RplOfferB", true, "close", "/metro roleplay debug start RplOfferB");
        assertTrue(has(reserved, "No hay una incidencia"), reserved.toString());
        TestGame.run("RplAdmin", true, "break 11 64 9");
        // A config with only a revision, so the 30-second offer timing does not carry into later
        // tests.
        Files.writeString(TestGame.dataDir().resolve("roleplay_config.json"), "{\"revision\": 2}");
        TestGame.run("RplAdmin", true, "/metro roleplay reload");
    }

    @Test
    void markersWorkedWithTheToolAndARightCalibrationCompleteAndPay() throws Exception {
        StandInGame g = TestGame.get();
        // A track point, with no type clicks, paying 30 € with a 180-second limit.
        point(12, 12, 0, "RPL via", 30, 180, 900);
        List<String> started = accept("RplWorker", 12, 12);
        assertTrue(has(started, "Trabajo iniciado"), started.toString());
        // Accepting placed three work markers within 8 blocks of the point at y 64.
        List<class_2338> markers = markers(12, 12);
        assertEquals(3, markers.size());
        class_2338 first = markers.get(0);
        String tp = "tp " + (first.method_10263() + 0.5) + " 64 " + (first.method_10260() + 0.5);
        // Slot 1 is an empty hand and slot 0 holds the task's tool; using a marker bare-handed is
        // refused.
        g.server.call(() -> g.player.method_31548().selectedSlot = 1);
        List<String> bareHand = TestGame.run("RplWorker", true, tp, "use " + first.method_10263() + " 64 " + first.method_10260());
        g.server.call(() -> g.player.method_31548().selectedSlot = 0);
        assertTrue(has(bareHand, "Necesitas el tramo de vía"), bareHand.toString());
        List<String> worked = new ArrayList<>();
        // Each marker is used twice from its own column: after the first use the block is still a
        // work marker, and every marker gets its second use.
        for (class_2338 marker : markers) {
            String use = "use " + marker.method_10263() + " 64 " + marker.method_10260();
            worked.addAll(TestGame.run("RplWorker", true, "tp " + (marker.method_10263() + 0.5) + " 64 " + (marker.method_10260() + 0.5), use));
            assertTrue(g.server.method_30002().method_8320(marker).method_27852(ModBlocks.ROLEPLAY_WORK_MARKER));
            worked.addAll(TestGame.run("RplWorker", true, use));
        }
        // The 30 € reward is paid, the balance is 30 €, and afterwards all markers are gone and
        // the tool has left the hand.
        assertTrue(has(worked, "chat: §6+30€ §aIncidencia completada. Saldo: 30€") && has(worked, "action bar: +30€  Saldo: 30€"), worked.toString());
        assertTrue(markers(12, 12).isEmpty() && g.player.method_6047().method_7960());

        // The finished track point waits for its respawn, so the signalling point is the one offered.
        point(14, 14, 3, "RPL senal", 40, 180, 900);
        // The signal point, three type clicks, is worked on a calibration screen opened from the
        // block under it; applying it unchanged is refused as incorrect.
        List<String> signal = accept("RplWorker", 14, 14);
        signal.addAll(TestGame.run("RplWorker", true, "use 14 63 14", "click Aplicar", "wait 2"));
        assertTrue(has(signal, "Incidencia aceptada: §fRPL senal") && has(signal, "Calibración incorrecta"), signal.toString());
        // A right calibration pays its 40 €: 30 + 40 = 70 € in all.
        List<String> calibrated = calibrate("RplWorker");
        calibrated.addAll(TestGame.run("RplWorker", true, "/metro roleplay balance"));
        assertTrue(has(calibrated, "chat: Saldo de rolplay: 70€"), calibrated.toString());
        TestGame.run("RplAdmin", true, "break 12 64 12", "break 14 64 14");
    }

    @Test
    void leavingTheAreaOrLosingThePointCancelsAndFreesIt() throws Exception {
        StandInGame g = TestGame.get();
        point(12, 10, 0, "RPL salida", 30, 180, 900);
        accept("RplLeaver", 12, 10);
        // At z -6 the player is 16 blocks from the point; within two ticks the task is cancelled,
        // its markers cleared and the tool taken.
        List<String> left = TestGame.run("RplLeaver", true, "tp 12.5 64 -6", "wait 2");
        assertTrue(has(left, CANCELLED), left.toString());
        assertTrue(markers(12, 10).isEmpty() && g.player.method_6047().method_7960());
        // The point, freed by the cancel, is offered and accepted again, and breaking it then
        // cancels the task with the cancel message as the last line.
        List<String> gone = TestGame.run("RplLeaver", true, "/metro roleplay debug start RplLeaver", "wait 3", "click Aceptar",
                "break 12 64 10", "wait 2");
        assertTrue(has(gone, "Incidencia aceptada") && gone.get(gone.size() - 1).endsWith(CANCELLED), gone.toString());
    }

    @Test
    void theDeadlineIsThePointsTimeLimitAndAFinishedPointWaitsForItsRespawn() throws Exception {
        // A signal point with a 30-second respawn, completed at once by RplTimeA.
        point(9, 13, 3, "RPL reaparece", 5, 180, 30);
        accept("RplTimeA", 9, 13);
        TestGame.run("RplTimeA", true, "use 9 63 13");
        calibrate("RplTimeA");
        // A second point with a 30-second time limit and a 900-second respawn.
        point(15, 10, 0, "RPL plazo", 5, 30, 900);
        TestGame.run("RplTimeB", true, "/metro roleplay debug start RplTimeB", "wait 3");
        assertTrue(screen().contains("RPL plazo"), screen());
        TestGame.run("RplTimeB", true, "click Aceptar");
        // With 9 13 waiting for its respawn and 15 10 taken by RplTimeB, RplTimeA is offered
        // nothing.
        List<String> early = TestGame.run("RplTimeA", true, "/metro roleplay debug start RplTimeA");
        assertTrue(has(early, "No hay una incidencia"), early.toString());
        // The 30-second limit is 600 ticks: no cancel after 540, cancelled within 80 more.
        assertFalse(has(TestGame.run("RplTimeB", true, "wait 540"), CANCELLED));
        assertTrue(has(TestGame.run("RplTimeB", true, "wait 80"), CANCELLED));
        // Breaking RplTimeB's point leaves 9 13, whose 30-second respawn has passed during the
        // waits, so RplTimeA now gets an offer.
        List<String> again = TestGame.run("RplTimeA", true, "break 15 64 10", "/metro roleplay debug start RplTimeA", "wait 3", "close");
        assertTrue(has(again, "Oferta enviada"), again.toString());
        TestGame.run("RplAdmin", true, "break 9 64 13");
    }

    @Test
    void roleplayDataIsReadBackAfterARestart() throws Exception {
        StandInGame g = TestGame.get();
        // maxWorkRadius 7 must survive the restart along with the player's off switch, the 12 €
        // purse and the first point's task id.
        Files.writeString(TestGame.dataDir().resolve("roleplay_config.json"), "{\"revision\": 2, \"maxWorkRadius\": 7}");
        TestGame.run("RplSaver", true, "/metro roleplay reload", "/metro roleplay off", "place 10 64 12 roleplay_task_point");
        g.server.call(() -> EuroManager.add(g.player, 12, "test"));
        String before = ((RoleplayTaskPointBlockEntity) g.server.method_30002().method_8321(new class_2338(10, 64, 12))).getTaskId();
        // After the restart the player joins again and a second point is placed at 10 64 13.
        TestGame.run("RplSaver", true, "restart", "player RplSaver", "place 10 64 13 roleplay_task_point");
        List<String> shown = TestGame.run("RplSaver", true, "/metro roleplay status", "/metro roleplay balance", "/metro roleplay on");
        assertEquals(List.of("[RplSaver] action bar: §cRolplay desactivado", "[RplSaver] chat: Saldo de rolplay: 12€", "[RplSaver] action bar: §aRolplay activado"), shown);
        assertEquals(7, RoleplayManager.config().maxWorkRadius);
        assertTrue(Files.readString(TestGame.dataDir().resolve("roleplay_points.json")).contains(before));
        // A config file cut short is reported and the defaults are used: the offer shown is the one
        // accepted, and no other follows at once.
        Files.writeString(TestGame.dataDir().resolve("roleplay_config.json"), "{\"revision\": 2,");
        List<String> offered = TestGame.run("RplSaver", true, "/metro roleplay reload", "/metro roleplay debug start RplSaver",
                "wait 3", "click Aceptar", "wait 3");
        assertTrue(has(offered, "recargada") && has(offered, "Incidencia aceptada"), offered.toString());
        assertEquals("none", screen());
        Files.writeString(TestGame.dataDir().resolve("roleplay_config.json"), "{\"revision\": 2}");
        TestGame.run("RplSaver", true, "/metro roleplay reload", "break 10 64 13");
    }

    /** Sets up a task point at x 64 z through its config screen: its type (clicks on ">"), name, reward, time limit and respawn. */
    private static void point(int x, int z, int typeClicks, String name, int reward, int timeout, int respawn) throws Exception {
        // RplAdmin turns its own offers off first, then places the point at y 64 and opens its
        // config screen with the customizer.
        List<String> lines = new ArrayList<>(List.of("/metro roleplay off", "place " + x + " 64 " + z + " roleplay_task_point", "give metro_customizer", "use " + x + " 64 " + z));
        for (int i = 0; i < typeClicks; i++) lines.add("click >");
        // Fields 2 and 4, difficulty and radius, are left as they are; giving air empties the hand
        // after saving.
        lines.addAll(List.of("type 0 " + name, "type 1 " + reward, "type 3 " + timeout, "type 5 " + respawn, "click Guardar", "give air"));
        TestGame.run("RplAdmin", true, lines.toArray(String[]::new));
    }

    /** Asks for an offer, accepts it on the offer screen and walks to the point; returns what the player was shown. */
    private static List<String> accept(String player, int x, int z) throws Exception {
        // For a point at 12 12 the player lands at 12.5 64 10.5, in the column two blocks short on
        // z, facing +z and 60 degrees down, and two ticks pass.
        return new ArrayList<>(TestGame.run(player, true, "/metro roleplay debug start " + player, "wait 3", "click Aceptar",
                "tp " + (x + 0.5) + " 64 " + (z - 1.5) + " 0 60", "wait 2"));
    }

    /** Sets the open calibration screen to the target it shows and applies it. */
    private static List<String> calibrate(String player) throws Exception {
        // Reads the target percent the calibration screen shows after '· '.
        Matcher power = Pattern.compile("· (\\d+)%").matcher(screen());
        assertTrue(power.find(), screen());
        // Two Aspecto clicks and one Ruta click are fixed settings; the slider maps 20% to 0 and
        // 100% to 1, so a target of 60% gives (60 - 20) / 80 = 0.5.
        return new ArrayList<>(TestGame.run(player, true, "click Aspecto", "click Aspecto", "click Ruta",
                "slide 0 " + (Integer.parseInt(power.group(1)) - 20) / 80.0, "click Aplicar", "wait 2"));
    }

    private static boolean has(List<String> shown, String text) {
        return shown.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * Scans a 17 by 17 square at y 64 centred on the point, x outer and z inner, so the list order
     * follows position and decides which marker the test calls first.
     */
    private static List<class_2338> markers(int x, int z) throws Exception {
        List<class_2338> found = new ArrayList<>();
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                class_2338 pos = new class_2338(x + dx, 64, z + dz);
                if (TestGame.get().server.method_30002().method_8320(pos).method_27852(ModBlocks.ROLEPLAY_WORK_MARKER)) found.add(pos);
            }
        }
        return found;
    }
}
