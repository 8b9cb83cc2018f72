/*
 * Drives the sign, logo and PIDS items end to end through typed lines on the shared TestGame game:
 * each test types commands, screen clicks and placements as a player, then reads the placed block
 * entities or block states back from the server world. All but the last test share one game and
 * world, so each uses its own coordinates in x -15..-9, z 9..15 and its own station ids. The last
 * test builds a second game from StandInGame.withoutMtr() and captures standard output to check
 * what is printed when the transit mod is absent.
 */
package com.ralletix.metro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.ralletix.metro.block.MetroLogoBlock;
import com.ralletix.metro.blockentity.MetroPidsBlockEntity;
import com.ralletix.metro.blockentity.MetroSignBlockEntity;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import org.junit.jupiter.api.Test;
import standin.StandInGame;

/** Signs, the logo and the PIDS as a player sets them through their screens and places them, in x -15..-9, z 9..15. */
class SignsLogoPidsTest {

    /**
     * Goes through TestGame.get() on each call, so every read hits the single shared game's server
     * world.
     */
    private static class_1937 world() throws Exception {
        return TestGame.get().server.method_30002();
    }

    /**
     * Span of the block's outline bounding box at pos, queried with class_3726.absent() so no
     * entity context changes the shape; the tests expect 3.0 for the Cercanías sign and 5.0 for a
     * logo at scale 50.
     */
    private static double outlineWidth(class_2338 pos) throws Exception {
        class_2680 state = world().method_8320(pos);
        class_238 box = state.method_26204().method_9530(state, world(), pos, class_3726.absent()).method_1107();
        return box.field_1320 - box.field_1323;
    }

    @Test
    void signItemsTakeTheirScreenChoicesToThePlacedSignAndTheCustomizerTogglesAStripsCornerJoin() throws Exception {
        // The station and its line must exist before useitem opens the sign screen, since the
        // screen's selector is then paged until it offers SGNSOL.
        TestGame.run("Admin", true, "/metro createGroup SGNSOL A1 light", "/metro stationLine add SGNSOL L1",
                "tp -12.5 64 9.5 0 0", "give station_info_sign", "useitem");
        // Pages with ">" until a button labelled SGNSOL is shown; clickUntilShown gives up with an
        // AssertionError after 40 presses.
        TestGame.clickUntilShown(">", "SGNSOL");
        // After "Andén 1" and Aplicar, the placed sign is expected to hold platform 2 and line
        // name "Línea 1" for line L1, as asserted below.
        TestGame.run("Admin", true, "click Andén 1", "click Aplicar", "place -14 64 10 station_info_sign",
                "give line_strip_sign", "useitem", "click Aplicar", "place -12 64 10 line_strip_sign");
        MetroSignBlockEntity info = (MetroSignBlockEntity) world().method_8321(new class_2338(-14, 64, 10));
        assertEquals("SGNSOL", info.getStationId());
        assertEquals("Línea 1", info.getLineName());
        assertEquals(2, info.getPlatform());
        MetroSignBlockEntity strip = (MetroSignBlockEntity) world().method_8321(new class_2338(-12, 64, 10));
        // The strip item was applied without choosing a line, yet the placed strip must still
        // carry a non-empty line name.
        assertFalse(strip.getLineName().isEmpty());
        // The first customizer use turns the strip's corner join off and the second turns it back
        // on; the shown lines are attached to the first assertion to help diagnose a failure.
        List<String> shown = TestGame.run("Admin", true, "give metro_customizer", "use -12 64 10");
        assertFalse(strip.isAutoCornerJoin(), shown.toString());
        TestGame.run("Admin", true, "use -12 64 10");
        assertTrue(strip.isAutoCornerJoin());
    }

    @Test
    void cercaniasStyleStationSignKeepsOnlyTheStationAndIsThreeBlocksWide() throws Exception {
        TestGame.run("Admin", true, "/metro createGroup SGNCER A1 light", "/metro stationLine add SGNCER L2",
                "tp -10.5 64 9.5 0 0", "give station_info_sign", "useitem", "click Estilo: Metro");
        TestGame.clickUntilShown(">", "SGNCER");
        TestGame.run("Admin", true, "click Aplicar", "place -10 64 10 station_info_sign");
        class_2338 pos = new class_2338(-10, 64, 10);
        MetroSignBlockEntity sign = (MetroSignBlockEntity) world().method_8321(pos);
        assertTrue(sign.isCercaniasStyle());
        assertEquals("SGNCER", sign.getStationId());
        // The Cercanías style keeps only the station: line name empty and platform 0, even though
        // line L2 was added to the station.
        assertEquals("", sign.getLineName());
        assertEquals(0, sign.getPlatform());
        assertEquals(3.0, outlineWidth(pos), 1.0E-9);
    }

    @Test
    void logoSliderAtFiveIsPlacedWithScaleFiftyAndAnUnsetLogoAtTen() throws Exception {
        // Slider 0 moved to 0.4444 must give SCALE 50 and an outline 5.0 wide; the second logo
        // item is given anew and placed without opening its screen, and is expected to have SCALE
        // 10.
        TestGame.run("Admin", true, "tp -13.5 64 9.5 0 0", "give metro_madrid_logo", "useitem", "slide 0 0.4444", "click Aplicar",
                "place -14 64 15 metro_madrid_logo", "give metro_madrid_logo", "place -12 64 15 metro_madrid_logo");
        class_2338 pos = new class_2338(-14, 64, 15);
        class_2680 logo = world().method_8320(pos);
        assertEquals(50, logo.method_11654(MetroLogoBlock.SCALE));
        assertEquals(5.0, outlineWidth(pos), 1.0E-9);
        assertEquals(10, world().method_8320(new class_2338(-12, 64, 15)).method_11654(MetroLogoBlock.SCALE));
    }

    @Test
    void pidsIsPlacedAndRemovedAsTwoLinkedThroughItsScreenAndTellsTheNextArrival() throws Exception {
        TestGame.run("Admin", true, "mtr platform 9101 SGNSOL 2", "mtr platform 9102 SGNEND 1", "mtr route 91 9101 9102",
                "mtr train 91 9101 95", "tp -11.5 64 9.5 0 0", "place -12 64 14 metro_pids", "give metro_customizer", "use -12 64 13");
        TestGame.clickUntilShown(">", "SGNSOL | Andén 2");
        // After saving, an empty-handed use of the lower block must show the arrival line as the
        // first message.
        List<String> shown = TestGame.run("Admin", true, "click Guardar", "give air", "use -12 64 13");
        // Both blocks are linked: y 13 holds a MetroPidsBlockEntity, while the saved platform id
        // 9101 is read from the block at y 14, where the PIDS was placed.
        assertInstanceOf(MetroPidsBlockEntity.class, world().method_8321(new class_2338(-12, 64, 13)));
        assertEquals(9101L, ((MetroPidsBlockEntity) world().method_8321(new class_2338(-12, 64, 14))).getPlatformIds()[0]);
        assertTrue(shown.get(0).contains("Próximo tren a SGNEND: 1 min 3"), shown.toString());
        // Breaking the lower block must also clear the upper one; a PIDS placed at -10 64 14 with
        // a logo already at -10 64 13 is expected to leave air.
        TestGame.run("Admin", true, "break -12 64 13", "place -10 64 13 metro_madrid_logo", "place -10 64 14 metro_pids");
        assertTrue(world().method_8320(new class_2338(-12, 64, 14)).method_27852(class_2246.field_10124));
        assertTrue(world().method_8320(new class_2338(-10, 64, 14)).method_27852(class_2246.field_10124));
    }

    @Test
    void aFrameRunsTheSignLogoAndPidsRenderers() throws Exception {
        // Places two adjacent strips, a station sign, a logo and a PIDS so one frame exercises
        // each renderer.
        TestGame.run("Admin", true, "tp -12.5 64 9.5 0 0", "place -15 64 11 line_strip_sign", "place -14 64 11 line_strip_sign",
                "place -9 64 11 station_info_sign", "place -9 64 9 metro_madrid_logo", "place -14 64 13 metro_pids");
        List<String> frame = TestGame.frame();
        String rendered = frame.get(frame.size() - 1);
        // The last frame line reads like "[frame] 2 block entities rendered", so word 1 is the
        // count; at least 6 is required because blocks from other tests in the shared world may
        // also be rendered.
        assertTrue(Integer.parseInt(rendered.split(" ")[1]) >= 6, rendered);
    }

    @Test
    void withoutTheTransitModTheScreenAndTheUseSayItIsMissing() throws Exception {
        // Loading StandInGame through the class loader from withoutMtr() gives a separate class,
        // so its constructor, run and stop must be called reflectively.
        Class<?> type = StandInGame.withoutMtr().loadClass(StandInGame.class.getName());
        Object game = type.getConstructor(Path.class).newInstance(Files.createTempDirectory("metro-no-mtr"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // The try/finally restores System.out and stops the second game even if a typed line
        // throws.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            for (String line : List.of("tp -11.5 64 9.5 0 0", "place -12 64 14 metro_pids", "use -12 64 14",
                    "give metro_customizer", "use -12 64 14", "screen", "frame")) {
                type.getMethod("run", String.class).invoke(game, line);
            }
        } finally {
            System.setOut(console);
            type.getMethod("stop").invoke(game);
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        // Expected output: the PIDS use reports MTR as missing, the customizer screen says MTR has
        // loaded no stations and platforms, and the frame still renders 2 block entities.
        assertTrue(printed.contains("PID: MTR no está instalado."), printed);
        assertTrue(printed.contains("MTR todavía no ha cargado estaciones y andenes"), printed);
        assertTrue(printed.contains("[frame] 2 block entities rendered"), printed);
    }
}
