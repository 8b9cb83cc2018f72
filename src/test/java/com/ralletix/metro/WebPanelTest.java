package com.ralletix.metro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.ralletix.metro.blockentity.RedstoneBlockEntity;
import com.ralletix.metro.group.GroupManager;
import com.ralletix.metro.registry.ModBlocks;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The web panel's JSON API on port 3000, as onInitialize starts it beside the stand-in game. */
class WebPanelTest {
    /**
     * Replaced before every test, so the logout in loginTokenAndLogout does not affect later
     * tests.
     */
    private String token;

    @BeforeEach
    void logIn() throws Exception {
        TestGame.get();
        // TestGame.http turns the single quotes into double quotes, making this a JSON body.
        HttpResponse<String> res = TestGame.http("POST", "/api/login", "{'username':'admin','password':'" + password() + "'}");
        token = JsonParser.parseString(res.body()).getAsJsonObject().get("token").getAsString();
    }

    @Test
    void loginTokenAndLogout() throws Exception {
        // /api/status answers without a token.
        assertTrue(JsonParser.parseString(TestGame.http("GET", "/api/status", null).body()).getAsJsonObject().get("worldLoaded").getAsBoolean());
        assertEquals(401, TestGame.http("POST", "/api/login", "{'username':'admin','password':'wrong'}").statusCode());
        // Both a missing and an unknown token get 401; only the token from logIn gets 200.
        assertEquals(401, TestGame.http("GET", "/api/groups", null).statusCode());
        assertEquals(401, TestGame.http("GET", "/api/groups", null, "X-Auth-Token", "nope").statusCode());
        assertEquals(200, TestGame.http("GET", "/api/groups", null, "X-Auth-Token", token).statusCode());
        panel("POST", "/api/logout", null);
        // After logout the same token is refused.
        assertEquals(401, TestGame.http("GET", "/api/groups", null, "X-Auth-Token", token).statusCode());
    }

    @Test
    void groupsAreListedAndUpdated() throws Exception {
        TestGame.run("Admin", true, "/metro createGroup WEB1 A1 light");
        assertEquals("light", panel("GET", "/api/groups", null).getAsJsonObject().getAsJsonObject("WEB1").getAsJsonObject("A1").get("type").getAsString());
        // The body uses lowercase ids, yet the change must reach group WEB1/A1, checked next.
        panel("POST", "/api/updateGroup", "{'stationId':'web1','groupId':'a1','on':true,'intensity':7}");
        assertTrue(GroupManager.getGroup("WEB1", "A1").isOn());
        assertEquals(7, GroupManager.getGroup("WEB1", "A1").getIntensity());
        // The typed diagnostics command must reflect the change made over HTTP.
        assertTrue(TestGame.run("Admin", true, "/metro diagnostics WEB1").get(0).contains("1/1"));
    }

    @Test
    void stationActionAndMaintenance() throws Exception {
        TestGame.run("Admin", true, "/metro createGroup WEB2 A1 light", "/metro createGroup WEB2 R1 redstone");
        // Toggling the station must turn its redstone group R1 on.
        panel("POST", "/api/stationAction", "{'stationId':'WEB2','action':'toggle'}");
        assertTrue(GroupManager.getGroup("WEB2", "R1").isOn());
        // Turning maintenance on must switch R1 off and store the note.
        panel("POST", "/api/setMaintenance", "{'stationId':'WEB2','active':true,'note':'obras'}");
        assertFalse(GroupManager.getGroup("WEB2", "R1").isOn());
        assertEquals("obras", GroupManager.getStationMetadata("WEB2").getMaintenanceNote());
        // While in maintenance a group update is refused with 409; TestGame.http is used since
        // panel() requires 200.
        assertEquals(409, TestGame.http("POST", "/api/updateGroup", "{'stationId':'WEB2','groupId':'A1','on':true}", "X-Auth-Token", token).statusCode());
        panel("POST", "/api/setMaintenance", "{'stationId':'WEB2','active':false}");
        assertFalse(GroupManager.isStationInMaintenance("WEB2"));
    }

    @Test
    void linesLinksAndPosition() throws Exception {
        assertTrue(panel("GET", "/api/lines", null).toString().contains("\"L1\""));
        // WEB3 has no groups yet; setting its lines must still record two.
        panel("POST", "/api/setStationLine", "{'stationId':'WEB3','lines':[{'id':'L1'},{'id':'L2'}]}");
        assertEquals(2, GroupManager.getStationLines("WEB3").size());
        panel("POST", "/api/addStationLink", "{'stationId':'WEB3','targetId':'WEB4','lineName':'Línea 1','color':'#30A3DC'}");
        // A link added from WEB3 to WEB4 must appear in WEB4's manual links, and removing it must
        // empty WEB3's.
        assertTrue(GroupManager.getStationMetadata("WEB4").getManualLinks().contains("WEB3"));
        panel("POST", "/api/removeStationLink", "{'stationId':'WEB3','targetId':'WEB4'}");
        assertTrue(GroupManager.getStationMetadata("WEB3").getManualLinks().isEmpty());
        panel("POST", "/api/setStationPosition", "{'stationId':'WEB3','x':12,'z':-4}");
        // The z given to setStationPosition is read back as manualZ -4.0.
        assertEquals(-4.0, panel("GET", "/api/stationMetadata", null).getAsJsonObject().getAsJsonObject("WEB3").get("manualZ").getAsDouble());
    }

    @Test
    void alertsAreListedAndResolved() throws Exception {
        TestGame.run("Admin", true, "/metro createAlert averia en WEB5");
        String id = null;
        // The alert's id is found by its reason text, then that id is resolved.
        for (JsonElement alert : panel("GET", "/api/alerts", null).getAsJsonArray()) {
            if (alert.getAsJsonObject().get("reason").getAsString().equals("averia en WEB5")) id = alert.getAsJsonObject().get("id").getAsString();
        }
        panel("POST", "/api/resolveAlert", "{'id':'" + id + "'}");
        assertFalse(panel("GET", "/api/alerts", null).toString().contains("WEB5"));
    }

    @Test
    void logsRecordPanelActions() throws Exception {
        panel("POST", "/api/setMaintenance", "{'stationId':'WEB6','active':false}");
        String logs = panel("GET", "/api/logs", null).toString();
        assertTrue(logs.contains("Acceso al panel") && logs.contains("maintenance_off") && logs.contains("WEB6"), logs);
    }

    @Test
    void schedulesAreAddedTestedDeletedAndFireOnTheServer() throws Exception {
        TestGame.run("Admin", true, "/metro createGroup WEB7 R1 redstone");
        RedstoneBlockEntity block = boundRedstone(new class_2338(3, 64, 3), "WEB7", "R1");
        // Daily 8:30 schedule turning the station on; testSchedule runs it now, and after 2 ticks
        // the bound block must be forced.
        String daily = panel("POST", "/api/schedules", "{'mode':'daily','hour':8,'minute':30,'scope':'station','stationId':'WEB7','action':'on'}")
                .getAsJsonObject().get("id").getAsString();
        panel("POST", "/api/testSchedule", "{'id':'" + daily + "'}");
        TestGame.run("Admin", true, "wait 2");
        assertTrue(block.isForcedState());
        panel("DELETE", "/api/schedules", "{'id':'" + daily + "'}");
        // An interval schedule of 1 toggling group R1, which the daily run left on.
        String interval = panel("POST", "/api/schedules", "{'mode':'interval','interval':1,'scope':'group','stationId':'WEB7','groupId':'R1','action':'toggle'}")
                .getAsJsonObject().get("id").getAsString();
        assertFalse(panel("GET", "/api/schedules", null).toString().contains(daily));
        // Made due now rather than in a minute; the scheduler checks every 5 s.
        GroupManager.getSchedules().stream().filter(s -> s.getId().equals(interval)).forEach(s -> s.setNextRun(0));
        // Waits up to 100 rounds of 2 ticks until the toggle clears the forced state.
        for (int i = 0; i < 100 && block.isForcedState(); i++) TestGame.run("Admin", true, "wait 2");
        assertFalse(GroupManager.getGroup("WEB7", "R1").isOn());
        assertFalse(block.isForcedState());
        panel("DELETE", "/api/schedules", "{'id':'" + interval + "'}");
    }

    @Test
    void diagnosticsSummaryAndBlocks() throws Exception {
        TestGame.run("Admin", true, "/metro createGroup WEB8 R1 redstone");
        boundRedstone(new class_2338(5, 64, 5), "WEB8", "R1");
        assertTrue(panel("GET", "/api/blocks", null).toString().contains("\"WEB8\""));
        JsonObject summary = panel("GET", "/api/summary", null).getAsJsonObject();
        // At least, not exactly, since other tests' stations and blocks share the world.
        assertTrue(summary.get("redstoneTotal").getAsInt() >= 1 && summary.get("stations").getAsInt() >= 1, summary.toString());
        assertTrue(panel("GET", "/api/diagnostics", null).getAsJsonObject().get("stations").toString().contains("\"WEB8\""));
    }

    @Test
    void roleplayTicketsEurosAndTasksWithTheKey() throws Exception {
        String key = TestGame.roleplayKey();
        // Roleplay endpoints refuse a missing or a wrong key with 401.
        assertEquals(401, TestGame.http("GET", "/api/roleplay/tickets", null).statusCode());
        assertEquals(401, TestGame.http("GET", "/api/roleplay/euros", null, "X-MMS-Roleplay-Key", "wrong").statusCode());
        roleplay(key, "POST", "/api/roleplay/tickets/add", "{'discordId':'web-9','amount':5}");
        // Setting replaces the balance: 5 added, then set to 2, leaves 2.
        assertEquals(2, roleplay(key, "POST", "/api/roleplay/tickets/set", "{'discordId':'web-9','amount':2}").getAsJsonObject("account").get("balance").getAsInt());
        assertEquals(2, roleplay(key, "GET", "/api/roleplay/tickets?discordId=web-9", null).getAsJsonObject("account").get("balance").getAsInt());
        assertTrue(roleplay(key, "GET", "/api/roleplay/tickets", null).get("count").getAsInt() >= 1);
        roleplay(key, "POST", "/api/roleplay/euros/add", "{'discordId':'web-9','amount':3}");
        assertEquals(3, roleplay(key, "GET", "/api/roleplay/euros?discordId=web-9", null).getAsJsonObject("account").get("balance").getAsInt());
        assertTrue(roleplay(key, "GET", "/api/roleplay/euros", null).toString().contains("Discord web-9"));
        // The euros list is also reachable with the panel token.
        assertTrue(panel("GET", "/api/roleplay/euros/panel", null).toString().contains("Discord web-9"));
        assertTrue(roleplay(key, "GET", "/api/roleplay/tasks", null).getAsJsonObject("config").has("revision"));
    }

    /** A redstone block of the mod placed in the overworld and bound to a group, as the customizer binds it. */
    private static RedstoneBlockEntity boundRedstone(class_2338 pos, String station, String group) throws Exception {
        class_3218 world = TestGame.get().server.method_30002();
        // The block is placed and then bound, each on the server thread; the 2-tick wait follows
        // the binding.
        TestGame.get().server.call(() -> world.method_8652(pos, ModBlocks.REDSTONE_BLOCK.method_9564(), 3));
        RedstoneBlockEntity block = (RedstoneBlockEntity) world.method_8321(pos);
        TestGame.get().server.call(() -> block.setStationAndGroup(station, group));
        TestGame.run("Admin", true, "wait 2");
        return block;
    }

    private static String password() throws Exception {
        JsonObject creds = JsonParser.parseString(Files.readString(TestGame.dataDir().resolve("panel_credentials.json"))).getAsJsonObject();
        // The first entry of users is the admin account logIn signs in as.
        return creds.getAsJsonArray("users").get(0).getAsJsonObject().get("password").getAsString();
    }

    private JsonElement panel(String method, String path, String json) throws Exception {
        HttpResponse<String> res = TestGame.http(method, path, json, "X-Auth-Token", token);
        // A non-200 status fails the test with the response body as message.
        assertEquals(200, res.statusCode(), res.body());
        return JsonParser.parseString(res.body());
    }

    private static JsonObject roleplay(String key, String method, String path, String json) throws Exception {
        HttpResponse<String> res = TestGame.http(method, path, json, "X-MMS-Roleplay-Key", key);
        assertEquals(200, res.statusCode(), res.body());
        return JsonParser.parseString(res.body()).getAsJsonObject();
    }
}
