/*
 * Checks that starting the shared game ran the mod's entrypoints, found through the registries,
 * the Fabric networking and tick events and the command dispatcher, and that typed /metro commands
 * change groups, are refused to non-operators and are written to metro_madrid.json.
 */
package com.ralletix.metro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralletix.metro.networking.Packets;
import com.ralletix.metro.registry.ModBlockEntities;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void entrypointsRegisterTheModThroughTheFabricEvents() throws Exception {
        TestGame.get();
        assertNotNull(class_7923.field_41175.get(new class_2960("metromadrid", "light_block")));
        assertNotNull(class_7923.field_41178.get(new class_2960("metromadrid", "light_block")));
        assertNotNull(class_7923.field_41178.get(new class_2960("metromadrid", "metro_customizer")));
        assertEquals(ModBlockEntities.LIGHT_BLOCK_ENTITY, class_7923.field_41181.get(new class_2960("metromadrid", "light_block_entity")));
        // Fabric's registerGlobalReceiver returns false when the id already has a receiver, so
        // false proves the mod registered REQUEST_OPEN_PANEL.
        assertFalse(ServerPlayNetworking.registerGlobalReceiver(Packets.REQUEST_OPEN_PANEL, (s, p, h, b, r) -> { }));
        assertTrue(ServerTickEvents.END_SERVER_TICK.listeners().size() >= 3);
        assertTrue(TestGame.get().server.commandDispatcher().getRoot().getChildren().stream().anyMatch(n -> n.getName().equals("metro")));
    }

    @Test
    void typedMetroCommandsChangeGroupsAndAreSavedAndChecked() throws Exception {
        List<String> shown = TestGame.run("Admin", true,
                "/metro createGroup START A1 light", "/metro setGroup START A1 true 7", "/metro createGroup START A2 lamp", "wait 20");
        // Three commands yield three shown lines; "wait 20" adds none, and the third line names
        // the lamp type.
        assertEquals(3, shown.size(), shown.toString());
        assertTrue(shown.get(2).contains("lamp"), shown.toString());
        // Guest runs without operator rights, so the metro command is not offered to it and the
        // first line reports an unknown command.
        List<String> refused = TestGame.run("Guest", false, "/metro reload");
        assertTrue(refused.get(0).contains("Unknown command"), refused.toString());
        JsonObject saved = JsonParser.parseString(Files.readString(TestGame.dataDir().resolve("metro_madrid.json"))).getAsJsonObject();
        // The intensity 7 from setGroup must be in the saved file under stations.START.A1, read
        // after the 20-tick wait.
        assertEquals(7, saved.getAsJsonObject("stations").getAsJsonObject("START").getAsJsonObject("A1").get("intensity").getAsInt());
    }
}
