/*
 * Drives the shared test game through TestGame.run scripts of commands, placements, teleports,
 * screen clicks and tick waits, then checks what they left: server block states and block
 * entities, group state, the web block tracker, the open client screen or the rendered frame
 * lines. All tests share one world, and each keeps to its own coordinates and, where it makes
 * groups, its own station id. Teleports stand the player beside a target with a yaw and pitch that
 * aim at it, so later commands and item uses act on that block.
 */
package com.ralletix.metro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.ralletix.metro.TestGame.state;

import java.util.List;

import com.ralletix.metro.block.BaseLightBlock;
import com.ralletix.metro.block.CableAnchorBlock;
import com.ralletix.metro.block.ControlledDoorBlock;
import com.ralletix.metro.blockentity.LightBlockEntity;
import com.ralletix.metro.blockentity.OperatorButtonBlockEntity;
import com.ralletix.metro.client.gui.GroupControlScreen;
import com.ralletix.metro.client.gui.MergeRootsScreen;
import com.ralletix.metro.client.gui.StationSelectionScreen;
import com.ralletix.metro.group.GroupManager;
import com.ralletix.metro.web.BlockTracker;

import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.StandInGame;

/** The in-world jobs of lights, redstone blocks, doors, buttons, cables and the items that configure them. */
class BlocksTest {

    /**
     * Reads the block entity from the server's world; the button test reads the client's world
     * instead when it needs what the client sees.
     */
    private static class_2586 entity(int x, int y, int z) throws Exception {
        return TestGame.get().server.method_30002().method_8321(new class_2338(x, y, z));
    }

    /**
     * True when any of the six face neighbours holds class_2246.field_31037, the block the
     * assertions call a light block; a light at intensity 20 is expected to have one beside it,
     * and at intensity 5 none.
     */
    private static boolean lightBlocksAround(int x, int y, int z) throws Exception {
        for (class_2350 side : class_2350.values()) {
            class_2338 pos = new class_2338(x, y, z).method_10093(side);
            if (state(pos.method_10263(), pos.method_10264(), pos.method_10260()).method_27852(class_2246.field_31037)) return true;
        }
        return false;
    }

    @Test
    void lightsRedstoneAndDoorFollowTheirGroups() throws Exception {
        // Each tp puts the player in the column of its target (x -5.5 lies in block x -6, -2.5 in
        // -3, -0.5 in -1) at z -3.5, facing +z with yaw 0 and a downward pitch, so setBlockHere
        // assigns the light at -6 and the redstone block to A1 and the door to P1. The light at -5
        // is never assigned directly.
        TestGame.run("Admin", true, "/metro createGroup BLK A1 light", "/metro createGroup BLK P1 door",
                "place -6 64 -2 light_block", "place -5 64 -2 light_block", "place -3 64 -2 redstone_block",
                "place -1 64 -2 controlled_door",
                "tp -5.5 64 -3.5 0 18", "/metro setBlockHere BLK A1", "tp -2.5 64 -3.5 0 40", "/metro setBlockHere BLK A1",
                "tp -0.5 64 -3.5 0 30", "/metro setBlockHere BLK P1",
                "/metro setGroup BLK A1 true 20", "/metro setGroup BLK P1 true", "wait 10");
        // Both lights are expected ON, the unassigned one at -5 included, and the light at -6 must
        // report the joint toward it.
        for (int x : new int[]{-6, -5}) {
            assertEquals(BaseLightBlock.VisualState.ON, state(x, 64, -2).method_11654(BaseLightBlock.VISUAL_STATE));
        }
        assertTrue(state(-6, 64, -2).method_11654(BaseLightBlock.JOIN_EAST), "joined with its neighbour");
        assertTrue(lightBlocksAround(-5, 64, -2), "intensity 20 adds light blocks");
        class_2680 redstone = state(-3, 64, -2);
        // The power the redstone block gives in direction class_2350.field_11043: 15 while A1 is
        // on, and 0 once A1 is switched off further down.
        assertEquals(15, redstone.method_26204().method_9524(redstone, TestGame.get().server.method_30002(), new class_2338(-3, 64, -2), class_2350.field_11043));
        // A door spans two blocks, so both halves, at y 64 and 65, must report OPEN.
        assertTrue(state(-1, 64, -2).method_11654(ControlledDoorBlock.OPEN) && state(-1, 65, -2).method_11654(ControlledDoorBlock.OPEN));
        // The web tracker must list the door at x -1 as on, matching the world.
        assertTrue(BlockTracker.getBlocks().stream().anyMatch(b -> b.blockType().equals("door") && b.x() == -1 && b.on()));

        // Lowering A1 to intensity 5 while it stays on must remove the extra light blocks, and
        // turning P1 off shuts the door.
        TestGame.run("Admin", true, "/metro setGroup BLK A1 true 5", "/metro setGroup BLK P1 false", "wait 10");
        assertFalse(lightBlocksAround(-5, 64, -2), "intensity 5 removes them");
        assertFalse(state(-1, 64, -2).method_11654(ControlledDoorBlock.OPEN));

        TestGame.run("Admin", true, "/metro setGroup BLK A1 false", "wait 10");
        redstone = state(-3, 64, -2);
        assertEquals(0, redstone.method_26204().method_9524(redstone, TestGame.get().server.method_30002(), new class_2338(-3, 64, -2), class_2350.field_11043));

        // Back at intensity 20 the light blocks return; breaking both lights must take them away
        // too.
        TestGame.run("Admin", true, "/metro setGroup BLK A1 true 20", "wait 10", "break -5 64 -2", "break -6 64 -2");
        assertFalse(lightBlocksAround(-5, 64, -2) || lightBlocksAround(-6, 64, -2), "breaking the lights takes their light blocks");
    }

    @Test
    void customizerAssignsCopiesCyclesAndShowsItsHud() throws Exception {
        // The first use on the light at -6 opens the customizer screen, and the click on CUS / A1
        // configures that light and saves the preset. The sneaking uses leave the connected lights
        // at style 1, and the light at -2, two blocks clear of the others, then gets the preset
        // from a plain use.
        List<String> shown = TestGame.run("Admin", true, "/metro createGroup CUS A1 light", "/metro createGroup CUS B1 light",
                "place -6 64 2 light_block", "place -5 64 2 light_block", "give metro_customizer",
                "tp -5.5 64 0.5 0 18", "use -6 64 2 down", "click CUS / A1", "wait 5",
                "sneak on", "use -6 64 2 down", "use -6 64 2 down", "sneak off",
                "place -2 64 2 light_block", "use -2 64 2 down", "wait 5");
        assertTrue(shown.stream().anyMatch(line -> line.contains("Preset guardado: CUS / A1")), shown.toString());
        assertEquals("CUS", ((LightBlockEntity) entity(-5, 64, 2)).getStationId(), "inherited from its configured neighbour");
        assertEquals(1, state(-5, 64, 2).method_11654(BaseLightBlock.STYLE), "style cycled over the connected lights");
        assertEquals("A1", ((LightBlockEntity) entity(-2, 64, 2)).getGroupId(), "preset applied");

        // The last rendered frame must carry the HUD line built from a configured light's station,
        // group and type.
        List<String> frame = TestGame.frame();
        assertTrue(frame.contains("[hud] Estación: CUS | Grupo: A1 | Tipo: light"), frame.toString());
    }

    @Test
    void mergeRootsScreenJoinsTwoConfiguredSets() throws Exception {
        // Lights at -6 and -4 are assigned to A1 and B1, and the light placed between them at -5
        // touches both configured sets, so the customizer used on it is expected to open
        // MergeRootsScreen.
        TestGame.run("Admin", true, "/metro createGroup MRG A1 light", "/metro createGroup MRG B1 light",
                "place -6 64 6 light_block", "tp -5.5 64 4.5 0 18", "/metro setBlockHere MRG A1",
                "place -4 64 6 light_block", "tp -3.5 64 4.5 0 18", "/metro setBlockHere MRG B1",
                "place -5 64 6 light_block", "wait 5", "give metro_customizer", "tp -4.5 64 4.5 0 18", "use -5 64 6 down");
        StandInGame game = TestGame.get();
        assertInstanceOf(MergeRootsScreen.class, game.client.field_1755);
        // Choosing B1 moves the joined set into B1: both the light that was A1 and the one in the
        // middle report it.
        TestGame.run("Admin", true, "click MRG / B1", "wait 10");
        assertEquals("B1", ((LightBlockEntity) entity(-6, 64, 6)).getGroupId());
        assertEquals("B1", ((LightBlockEntity) entity(-5, 64, 6)).getGroupId());
    }

    @Test
    void proximityAndCardDoors() throws Exception {
        // The door is set up through the customizer screen ('> #2', then DOR / P1), and the player
        // then stands at z -8, several blocks away, so the first check sees it shut even though P1
        // is on.
        TestGame.run("Admin", true, "/metro createGroup DOR P1 door", "/metro setGroup DOR P1 true",
                "place 2 64 -2 controlled_door", "give metro_customizer", "tp 2.5 64 -3.5 0 30",
                "use 2 64 -2", "click > #2", "click DOR / P1", "tp 2.5 64 -8 0 0", "wait 5");
        assertFalse(state(2, 64, -2).method_11654(ControlledDoorBlock.OPEN), "shut while nobody is near");
        // Standing again at z -3.5, just in front of the door, must open it within five ticks.
        TestGame.run("Admin", true, "tp 2.5 64 -3.5", "wait 5");
        assertTrue(state(2, 64, -2).method_11654(ControlledDoorBlock.OPEN), "opens as the player walks up");
        TestGame.run("Admin", true, "tp 2.5 64 -8", "wait 5");
        assertFalse(state(2, 64, -2).method_11654(ControlledDoorBlock.OPEN), "closes as they leave");

        // The second door at x 5 takes one more '> #2' click and the staff option, making it a
        // card door; the operator key is taken in creative mode and the door is used with it.
        TestGame.run("Admin", true, "place 5 64 -2 controlled_door", "tp 5.5 64 -3.5 0 30", "use 5 64 -2",
                "click > #2", "click > #2", "click Configurar puerta staff", "gamemode creative", "give operator_key", "use 5 64 -2", "gamemode survival");
        assertTrue(state(5, 64, -2).method_11654(ControlledDoorBlock.OPEN), "a card door opens for the key");
    }

    @Test
    void operatorButtonWithTheOwnersKeyTogglesItsGroup() throws Exception {
        // After the light is assigned to BTN / A1, the sneaking customizer use on it and the use
        // on the new operator button configure the button; the later use, holding an operator key
        // taken in creative mode, presses it.
        TestGame.run("Admin", true, "/metro createGroup BTN A1 light", "place 2 64 2 light_block",
                "tp 2.5 64 0.5 0 18", "/metro setBlockHere BTN A1", "give metro_customizer", "sneak on", "use 2 64 2 down",
                "sneak off", "place 4 64 4 operator_button", "use 4 64 4",
                "gamemode creative", "give operator_key", "wait 2", "use 4 64 4", "wait 2", "gamemode survival");
        StandInGame game = TestGame.get();
        class_1799 ownersKey = game.player.method_6047();
        // The key's NBT Owner string must equal the id string of the player who took it in
        // creative mode.
        assertEquals(game.player.method_5845(), ownersKey.method_7969().method_10558("Owner"), "a creative holder becomes its owner");
        assertTrue(GroupManager.getGroup("BTN", "A1").isOn(), "the button toggled its group");
        assertTrue(state(4, 64, 4).method_11654(class_2741.field_12548), "and lit");
        // Read from the client's world: the configured flag must reach the client as well as the
        // server.
        assertTrue(game.client.field_1687.method_8321(new class_2338(4, 64, 4)) instanceof OperatorButtonBlockEntity button
                && button.isConfigured(), "the client sees the button configured");

        // Guest uses the button with no key and is refused on the action bar.
        List<String> shown = TestGame.run("Guest", false, "use 4 64 4");
        assertTrue(shown.contains("[Guest] action bar: Necesitas una llave de operador."), shown.toString());
        class_3222 guest = game.player;
        // A copy of Admin's key is put straight into Guest's selected slot through
        // game.server.call; two ticks later it must be gone from Guest's hand.
        game.server.call(() -> guest.method_31548().method_5447(guest.method_31548().selectedSlot, ownersKey.method_7972()));
        TestGame.run("Guest", false, "wait 2");
        assertTrue(guest.method_6047().method_7960(), "a non-owner loses the key");
        game.switchPlayer("Admin", true);
        // Counts inventory slots 0 to 35 holding the key's item, not the items in them: Admin's
        // own key plus the one taken from Guest makes 2.
        assertEquals(2, java.util.stream.IntStream.range(0, 36)
                .filter(slot -> game.player.method_31548().method_5438(slot).method_7909() == ownersKey.method_7909()).count(),
                "the key went back to its owner");
    }

    @Test
    void panelItemOpensTheGroupAndApplies() throws Exception {
        // The panel item used on a light of PNL / A1 opens that group's control screen; used on
        // the plain block at 6 63 0 it opens the station list instead.
        TestGame.run("Admin", true, "/metro createGroup PNL A1 light", "/metro setGroup PNL A1 true",
                "place 6 64 2 light_block", "tp 6.5 64 0.5 0 18", "/metro setBlockHere PNL A1", "give metro_panel", "use 6 64 2 down");
        assertInstanceOf(GroupControlScreen.class, TestGame.get().client.field_1755);
        TestGame.run("Admin", true, "close", "use 6 63 0");
        assertInstanceOf(StationSelectionScreen.class, TestGame.get().client.field_1755, "a plain block opens the general panel");
        // useitem uses the panel with no block target; the next-page button is clicked until PNL
        // shows on the list.
        TestGame.run("Admin", true, "close", "useitem");
        TestGame.clickUntilShown("Siguiente >", "PNL");
        // 'Estado: ON' flips the state to be applied and Aplicar sends it, so PNL / A1, on at the
        // start, ends off and its light shows OFF.
        TestGame.run("Admin", true, "click PNL", "click A1", "click Estado: ON", "click Aplicar", "wait 10");
        assertFalse(GroupManager.getGroup("PNL", "A1").isOn());
        assertEquals(BaseLightBlock.VisualState.OFF, state(6, 64, 2).method_11654(BaseLightBlock.VISUAL_STATE));
    }

    @Test
    void cableAnchorDirectionAndBlueLinks() throws Exception {
        // The anchor sits at y 66, above the floor level of the other blocks; the customizer's
        // Dirección toggle and Aplicar set it to point down, and 25 ticks pass before the checks.
        TestGame.run("Admin", true, "place 6 66 -5 cable_anchor", "give metro_customizer", "tp 6.5 64 -6.5", "use 6 66 -5",
                "click Dirección", "click Aplicar", "wait 25",
                "place 3 64 -6 blue_link_block", "place 4 64 -6 blue_link_block");
        assertEquals(CableAnchorBlock.VerticalMode.DOWN, state(6, 66, -5).method_11654(CableAnchorBlock.VERTICAL_MODE));
        assertEquals(3, state(6, 66, -5).method_11654(CableAnchorBlock.CABLE_LENGTH), "length to the floor below");
        // Two adjacent blue link blocks join: the west one at x 3 reports JOIN_EAST, and breaking
        // its neighbour clears it.
        assertTrue(state(3, 64, -6).method_11654(BaseLightBlock.JOIN_EAST));
        TestGame.run("Admin", true, "break 4 64 -6");
        assertFalse(state(3, 64, -6).method_11654(BaseLightBlock.JOIN_EAST));

        List<String> frame = TestGame.frame();
        // The last frame line must not begin '[frame] 0 ', which the message ties to no renderer
        // having run.
        assertFalse(frame.get(frame.size() - 1).startsWith("[frame] 0 "), "renderers ran: " + frame);
    }
}
