/*
 * Plays the fare system through the test game: a euro purse buys trips at the ticket machine,
 * trips sit on accounts keyed by a Discord id, and a fare gate charges one trip for a passage from
 * its entry side. Checks read the machine's screen text, action bar lines, gate block states and
 * account balances, and one test also reaches the accounts through the roleplay HTTP API with the
 * world's key. Each test uses its own player name, Discord id and block positions.
 */
package com.ralletix.metro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.ralletix.metro.TestGame.screen;
import static com.ralletix.metro.TestGame.state;

import java.net.http.HttpResponse;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.ralletix.metro.block.FareGateBlock;
import com.ralletix.metro.block.TicketMachineBlock;
import com.ralletix.metro.fare.FareManager;
import com.ralletix.metro.roleplay.EuroManager;

import net.minecraft.class_2350;
import org.junit.jupiter.api.Test;

/** The ticket machine, the fare gates and the accounts they use, as a player meets them in the stand-in game. */
class FaresTest {

    @Test
    void ticketMachineSellsFromThePurseShowsTheResultAndSwitchesStyleWithTheCustomizer() throws Exception {
        // Yaw 180 turns the player toward -z, facing the machine placed at z -15; this first
        // purchase runs with an empty purse and must be refused.
        TestGame.run("FarMachine", true, "tp 9.5 64 -13.5 180 0", "place 9 64 -15 ticket_machine", "use 9 64 -15", "click BILLETE SENCILLO");
        String refused = screen();
        assertTrue(refused.contains("Saldo: 0,00 €") && refused.contains("Viajes: 0") && refused.contains("Saldo insuficiente"), refused);
        // Adding 2 euros lets the single ticket through: 2,00 € less the price leaves 0,50 €, so a
        // single ticket costs 1,50 € and adds one trip.
        EuroManager.add(TestGame.get().player, 2, "test");
        TestGame.run("FarMachine", true, "click BILLETE SENCILLO");
        String bought = screen();
        assertTrue(bought.contains("Saldo: 0,50 €") && bought.contains("Viajes: 1") && bought.contains("Billete sencillo cargado"), bought);
        List<String> shown = TestGame.run("FarMachine", true, "close", "give metro_customizer", "use 9 64 -15");
        // With the customizer in hand the machine cycles its style: the only output is that action
        // bar line, and no screen is left open.
        assertEquals(List.of("[FarMachine] action bar: §bMáquina moderna"), shown);
        assertEquals(1, state(9, 64, -15).method_11654(TicketMachineBlock.STYLE));
        assertNull(TestGame.get().client.field_1755);
    }

    @Test
    void fareGateOpensOnlyFromTheEntrySideFreeWithoutTripsChargedWithThemAndClosesAfterItsTimer() throws Exception {
        // The player stands at z -16.5 looking +z, and the gate placed at z -15 must take the
        // facing asserted next; the linked account starts with no trips.
        TestGame.run("FarGate", true, "/metro tickets linkDiscord 4611", "tp 11.5 64 -16.5 0 0", "place 11 64 -15 fare_gate");
        assertEquals(class_2350.field_11043, state(11, 64, -15).method_11654(FareGateBlock.FACING));
        // Both positions lie inside the gate's block z -15 and the move runs toward +z, the
        // opposite of a passage, so the gate stays shut.
        TestGame.run("FarGate", true, "tp 11.4 64 -14.6", "tp 11.4 64 -14.2", "wait 2");
        assertFalse(state(11, 64, -15).method_11654(FareGateBlock.OPEN));
        // Stepping from z -13.5, in the block on the +z side, into the gate is an entry; with no
        // trips it opens free.
        List<String> free = TestGame.run("FarGate", true, "tp 11.4 64 -13.5", "tp 11.4 64 -14.2", "wait 1");
        assertTrue(free.contains("[FarGate] action bar: Sin viajes: paso libre") && state(11, 64, -15).method_11654(FareGateBlock.OPEN), free.toString());
        // Leaving to z -15.7, past the gate, then 40 ticks let its timer close it and turn its
        // light off.
        TestGame.run("FarGate", true, "tp 11.4 64 -15.7", "wait 40");
        assertFalse(state(11, 64, -15).method_11654(FareGateBlock.OPEN) || state(11, 64, -15).method_11654(FareGateBlock.LIT));
        // With the balance set to 1 the same passage charges one trip and leaves 0, and the gate
        // is open and lit right after the exit.
        List<String> charged = TestGame.run("FarGate", true, "/metro tickets set 4611 1", "tp 11.4 64 -13.5", "tp 11.4 64 -14.2", "wait 1", "tp 11.4 64 -15.7");
        assertTrue(charged.contains("[FarGate] action bar: Viaje cobrado. Te quedan 0 viajes."), charged.toString());
        assertTrue(state(11, 64, -15).method_11654(FareGateBlock.OPEN) && state(11, 64, -15).method_11654(FareGateBlock.LIT));
    }

    @Test
    void aPlayerChargedInTheTickTheGateClosesFindsItOpen() throws Exception {
        // FarFirst passes with 2 trips and steps out at z -15.7, leaving the gate open on its
        // timer.
        TestGame.run("FarFirst", true, "/metro tickets linkDiscord 4621", "/metro tickets set 4621 2", "tp 13.5 64 -16.5 0 0",
                "place 13 64 -15 fare_gate", "tp 13.4 64 -13.5", "tp 13.4 64 -14.2", "wait 1", "tp 13.4 64 -15.7");
        // The second player steps into the lane while it is open; the gate's lane scan charges them as it closes.
        List<String> early = TestGame.run("FarSecond", true, "/metro tickets linkDiscord 4622", "/metro tickets set 4622 2", "tp 13.4 64 -13.5", "tp 13.4 64 -14.2");
        // FarSecond sees no charge on stepping in; during the 40-tick wait the timer runs out,
        // FarSecond is charged from 2 down to 1 trip, and the gate stays open rather than shutting
        // on them.
        List<String> shown = TestGame.run("FarSecond", true, "wait 40");
        assertTrue(early.stream().noneMatch(line -> line.contains("cobrado")), early.toString());
        assertTrue(shown.contains("[FarSecond] action bar: Viaje cobrado. Te quedan 1 viajes."), shown.toString());
        assertTrue(state(13, 64, -15).method_11654(FareGateBlock.OPEN));
        TestGame.run("FarSecond", true, "tp 13.4 64 -15.7");
    }

    @Test
    void aSecondGateWithinTheTransferWindowLetsThroughWithoutCharging() throws Exception {
        // The player passes the gate at x 11 and then the one at x 13 with 5 trips, each with the
        // same step in from z -10.5 and exit to -12.7.
        List<String> shown = TestGame.run("FarTransfer", true, "/metro tickets linkDiscord 4641", "/metro tickets set 4641 5",
                "tp 12.5 64 -13.5 0 0", "place 11 64 -12 fare_gate", "place 13 64 -12 fare_gate",
                "tp 11.4 64 -10.5", "tp 11.4 64 -11.2", "wait 1", "tp 11.4 64 -12.7",
                "tp 13.4 64 -10.5", "tp 13.4 64 -11.2", "wait 1", "tp 13.4 64 -12.7");
        // Only one action bar line appears, from the first gate; the second, within the transfer
        // window, lets the player through silently, and the balance ends at 4, not 3.
        assertEquals(1, shown.stream().filter(line -> line.contains("action bar")).count(), shown.toString());
        assertTrue(state(13, 64, -12).method_11654(FareGateBlock.OPEN));
        assertEquals(4, FareManager.getByDiscordId("4641").balance);
    }

    @Test
    void eurosAddedThroughTheApiBuyTripsAtTheMachineThatAreSpentAtTheGate() throws Exception {
        TestGame.run("FarRider", true, "/metro tickets linkDiscord 4631");
        // The API adds 20 euros to the purse linked to 4631, and the test needs status 200.
        HttpResponse<String> added = roleplay("/api/roleplay/euros/add", "{\"discordId\":\"4631\",\"amount\":20}");
        assertEquals(200, added.statusCode(), added.body());
        // Two 10-trip packs, one single ticket, then a third pack that must fail. The screen shows
        // 3,90 € and 21 trips, so with the single at 1,50 € each pack costs (20,00 - 1,50 - 3,90)
        // / 2 = 7,30 €, more than the 3,90 € left.
        TestGame.run("FarRider", true, "tp 9.5 64 -9.5 180 0", "place 9 64 -11 ticket_machine", "use 9 64 -11",
                "click 10 VIAJES", "click 10 VIAJES", "click BILLETE SENCILLO", "click 10 VIAJES");
        String machine = screen();
        assertTrue(machine.contains("Saldo: 3,90 €") && machine.contains("Viajes: 21") && machine.contains("Saldo insuficiente"), machine);
        List<String> shown = TestGame.run("FarRider", true, "close", "tp 15.5 64 -12.5 0 0", "place 15 64 -11 fare_gate",
                "tp 15.4 64 -9.5", "tp 15.4 64 -10.2", "wait 1", "tp 15.4 64 -11.7", "/metro tickets balance");
        // The gate charges one of the 21 trips, and the balance command's last line agrees on 20.
        assertTrue(shown.contains("[FarRider] action bar: Viaje cobrado. Te quedan 20 viajes."), shown.toString());
        assertTrue(shown.get(shown.size() - 1).endsWith("Te quedan 20 viajes."), shown.toString());
        // The same balances read over the API: 20 trips, and the purse as 390 cents for 3,90 €.
        JsonObject tickets = JsonParser.parseString(roleplay("/api/roleplay/tickets?discordId=4631", null).body()).getAsJsonObject();
        assertEquals(20, tickets.getAsJsonObject("account").get("balance").getAsLong());
        JsonObject euros = JsonParser.parseString(roleplay("/api/roleplay/euros?discordId=4631", null).body()).getAsJsonObject();
        assertEquals(390, euros.getAsJsonObject("account").get("balanceCents").getAsLong());
    }

    /** A GET (no body) or POST to the roleplay API with the key the mod wrote for this world. */
    private static HttpResponse<String> roleplay(String path, String body) throws Exception {
        return TestGame.http(body == null ? "GET" : "POST", path, body, "X-MMS-Roleplay-Key", TestGame.roleplayKey());
    }
}
