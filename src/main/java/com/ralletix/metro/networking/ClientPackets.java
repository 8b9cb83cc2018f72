/*
 * Client-side bridge between the mod's packets and its screens. register installs one receiver for
 * each server-to-client packet id in Packets; each receiver decodes its fields from the buffer in
 * a fixed order and hands a lambda to client.execute, which opens or updates a screen or overlay.
 * Roleplay offers are not opened directly: the ROLEPLAY_OFFER receiver stores one in
 * pendingRoleplayOffer and an end-of-tick handler shows it later. The remaining static methods
 * encode client-to-server packets, and each one's write order must match what the server reads.
 */
package com.ralletix.metro.networking;

import com.ralletix.metro.client.StationSpawnTransitionOverlay;
import com.ralletix.metro.client.gui.AssignBlockScreen;
import com.ralletix.metro.client.gui.CableAnchorConfigScreen;
import com.ralletix.metro.client.gui.GroupControlScreen;
import com.ralletix.metro.client.gui.GroupSelectionScreen;
import com.ralletix.metro.client.gui.MergeRootsScreen;
import com.ralletix.metro.client.gui.MetroLogoConfigScreen;
import com.ralletix.metro.client.gui.MetroPidsConfigScreen;
import com.ralletix.metro.client.gui.MetroSignConfigScreen;
import com.ralletix.metro.client.gui.RoleplayOfferScreen;
import com.ralletix.metro.client.gui.RoleplaySignalCalibrationScreen;
import com.ralletix.metro.client.gui.RoleplayTaskConfigScreen;
import com.ralletix.metro.client.gui.RoleplayWorkScreen;
import com.ralletix.metro.client.gui.SpawnStationSelectionScreen;
import com.ralletix.metro.client.gui.StationSelectionScreen;
import com.ralletix.metro.client.gui.TicketMachineScreen;
import com.ralletix.metro.client.render.MetroPidsRenderer;
import com.ralletix.metro.item.MetroLogoBlockItem;
import com.ralletix.metro.roleplay.RoleplayTaskType;
import com.ralletix.metro.sign.MetroSignKind;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ClientPackets {
    /**
     * Single pending-offer slot, written and cleared inside client.execute lambdas and read by the
     * end-of-tick handler. A newer offer replaces an older one that has not been shown yet, and
     * null means no offer is waiting.
     */
    private static PendingRoleplayOffer pendingRoleplayOffer;

    private ClientPackets() {
    }

    /**
     * Every receiver reads all its fields before calling client.execute, so the queued lambda
     * captures only decoded values and never the buffer itself.
     */
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(Packets.SHOW_PIDS_ARRIVAL_INFO, (client, handler, buf, responseSender) -> {
            class_2338 pos = buf.method_10811();
            client.execute(() -> MetroPidsRenderer.showArrivalInfo(pos));
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.OPEN_PANEL, (client, handler, buf, responseSender) -> {
            // Count-prefixed list of station ids; a count of 0 opens the selector with an empty
            // list.
            int size = buf.method_10816();
            List<String> stations = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                stations.add(buf.method_19772());
            }
            client.execute(() -> StationSelectionScreen.open(stations));
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.OPEN_GROUPS, (client, handler, buf, responseSender) -> {
            String stationId = buf.method_19772();
            // Each of the count groups is five consecutive fields, split into five parallel lists
            // that share an index, so entry i is groupIds.get(i), types.get(i), ons.get(i),
            // intensities.get(i) and enabledList.get(i).
            int count = buf.method_10816();
            List<String> groupIds = new ArrayList<>(count);
            List<String> types = new ArrayList<>(count);
            List<Boolean> ons = new ArrayList<>(count);
            List<Integer> intensities = new ArrayList<>(count);
            List<Boolean> enabledList = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                groupIds.add(buf.method_19772());
                types.add(buf.method_19772());
                ons.add(buf.readBoolean());
                intensities.add(buf.method_10816());
                enabledList.add(buf.readBoolean());
            }
            client.execute(() -> GroupSelectionScreen.open(stationId, groupIds, types, ons, intensities, enabledList));
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.OPEN_GROUP_CONTROL, (client, handler, buf, responseSender) -> {
            String stationId = buf.method_19772();
            String groupId = buf.method_19772();
            String type = buf.method_19772();
            boolean on = buf.readBoolean();
            int intensity = buf.method_10816();
            boolean enabled = buf.readBoolean();
            client.execute(() -> GroupControlScreen.open(stationId, groupId, type, on, intensity, enabled));
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.OPEN_ASSIGN_BLOCK, (client, handler, buf, responseSender) -> {
            long posLong = buf.readLong();
            String blockType = buf.method_19772();
            int selectedStyle = buf.method_10816();
            int selectedDoorMode = buf.method_10816();
            // Nested counts: each station id is followed by its own group count, and every group
            // becomes one flat Entry tagged with that station id. For example, 2 stations with 1
            // and 2 groups yield 3 entries, and a station with 0 groups adds none.
            int stationCount = buf.method_10816();
            List<AssignBlockScreen.Entry> entries = new ArrayList<>();
            for (int i = 0; i < stationCount; i++) {
                String stationId = buf.method_19772();
                int groups = buf.method_10816();
                for (int g = 0; g < groups; g++) {
                    String groupId = buf.method_19772();
                    String type = buf.method_19772();
                    entries.add(new AssignBlockScreen.Entry(stationId, groupId, type));
                }
            }
            client.execute(() -> AssignBlockScreen.open(class_2338.method_10092(posLong), blockType, selectedStyle, selectedDoorMode, entries));
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.OPEN_MERGE_ROOTS, (client, handler, buf, responseSender) -> {
            // Both roots travel as packed longs in the same form the senders below write with
            // method_10063, and each is unpacked with class_2338.method_10092 inside the lambda.
            long rootALong = buf.readLong();
            String stationA = buf.method_19772();
            String groupA = buf.method_19772();
            long rootBLong = buf.readLong();
            String stationB = buf.method_19772();
            String groupB = buf.method_19772();
            client.execute(() -> MergeRootsScreen.open(
                    class_2338.method_10092(rootALong),
                    stationA,
                    groupA,
                    class_2338.method_10092(rootBLong),
                    stationB,
                    groupB
            ));
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.OPEN_CABLE_ANCHOR_CONFIG, (client, handler, buf, responseSender) -> {
            long posLong = buf.readLong();
            int style = buf.method_10816();
            boolean directionUp = buf.readBoolean();
            client.execute(() -> CableAnchorConfigScreen.open(class_2338.method_10092(posLong), style, directionUp));
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.OPEN_STATION_SPAWN_SELECTOR, (client, handler, buf, responseSender) -> {
            int count = buf.method_10816();
            List<SpawnStationSelectionScreen.Entry> entries = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                // Java evaluates constructor arguments left to right, so the string is read before
                // the boolean, matching the wire order.
                entries.add(new SpawnStationSelectionScreen.Entry(buf.method_19772(), buf.readBoolean()));
            }
            client.execute(() -> SpawnStationSelectionScreen.open(entries));
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.STATION_SPAWN_TRANSITION, (client, handler, buf, responseSender) -> {
            boolean reverse = buf.readBoolean();
            String stationId = buf.method_19772();
            client.execute(() -> StationSpawnTransitionOverlay.start(reverse, stationId));
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.OPEN_METRO_SIGN_CONFIG, (client, handler, buf, responseSender) -> {
            // Wire layout: kind id, hand flag, five selected values, then a count-prefixed list of
            // lines and a count-prefixed list of stations, each station carrying its own
            // count-prefixed lines. Each line entry is two strings, read in argument order.
            MetroSignKind kind = MetroSignKind.byId(buf.method_19772());
            boolean mainHand = buf.readBoolean();
            String selectedStation = buf.method_19772();
            String selectedLine = buf.method_19772();
            String selectedColor = buf.method_19772();
            int selectedPlatform = buf.method_10816();
            boolean selectedCercanias = buf.readBoolean();
            int lineCount = buf.method_10816();
            List<MetroSignConfigScreen.LineEntry> uniqueLines = new ArrayList<>(lineCount);
            for (int i = 0; i < lineCount; i++) {
                uniqueLines.add(new MetroSignConfigScreen.LineEntry(buf.method_19772(), buf.method_19772()));
            }
            int stationCount = buf.method_10816();
            List<MetroSignConfigScreen.StationEntry> stations = new ArrayList<>(stationCount);
            for (int i = 0; i < stationCount; i++) {
                String stationId = buf.method_19772();
                int stationLineCount = buf.method_10816();
                List<MetroSignConfigScreen.LineEntry> lines = new ArrayList<>(stationLineCount);
                for (int line = 0; line < stationLineCount; line++) {
                    lines.add(new MetroSignConfigScreen.LineEntry(buf.method_19772(), buf.method_19772()));
                }
                // List.copyOf stores an unmodifiable copy, so the station entry does not share the
                // list being built in this loop.
                stations.add(new MetroSignConfigScreen.StationEntry(stationId, List.copyOf(lines)));
            }
            client.execute(() -> MetroSignConfigScreen.open(
                    kind,
                    mainHand,
                    selectedStation,
                    selectedLine,
                    selectedColor,
                    selectedPlatform,
                    selectedCercanias,
                    uniqueLines,
                    stations
            ));
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.OPEN_METRO_LOGO_CONFIG, (client, handler, buf, responseSender) -> {
            boolean mainHand = buf.readBoolean();
            int selectedScale = buf.method_10816();
            client.execute(() -> MetroLogoConfigScreen.open(mainHand, selectedScale));
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.OPEN_METRO_PIDS_CONFIG, (client, handler, buf, responseSender) -> {
            class_2338 pos = class_2338.method_10092(buf.readLong());
            long platformId = buf.readLong();
            // Unlike the static open helpers above, this receiver and several below build the
            // screen directly and pass it to method_1507 on the class_310 instance from
            // method_1551.
            client.execute(() -> class_310.method_1551().method_1507(new MetroPidsConfigScreen(pos, platformId)));
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.OPEN_ROLEPLAY_CONFIG, (client, handler, buf, responseSender) -> {
            class_2338 pos = class_2338.method_10092(buf.readLong());
            RoleplayTaskType type = RoleplayTaskType.byId(buf.method_19772());
            String name = buf.method_19772();
            int reward = buf.method_10816();
            int difficulty = buf.method_10816();
            int timeout = buf.method_10816();
            int radius = buf.method_10816();
            int respawn = buf.method_10816();
            boolean enabled = buf.readBoolean();
            client.execute(() -> class_310.method_1551().method_1507(new RoleplayTaskConfigScreen(pos, type, name, reward, difficulty, timeout, radius, respawn, enabled)));
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.ROLEPLAY_OFFER, (client, handler, buf, responseSender) -> {
            String taskId = buf.method_19772();
            String type = buf.method_19772();
            String title = buf.method_19772();
            int reward = buf.method_10816();
            class_2338 pos = class_2338.method_10092(buf.readLong());
            String stationName = buf.method_19772();
            // The offer is only stored here; the tick handler below decides when it is shown.
            client.execute(() -> pendingRoleplayOffer = new PendingRoleplayOffer(taskId, type, title, reward, pos, stationName));
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.OPEN_ROLEPLAY_WORK, (client, handler, buf, responseSender) -> {
            String taskId = buf.method_19772();
            String type = buf.method_19772();
            String title = buf.method_19772();
            int progress = buf.method_10816();
            int steps = buf.method_10816();
            String expected = buf.method_19772();
            client.execute(() -> class_310.method_1551().method_1507(new RoleplayWorkScreen(taskId, type, title, progress, steps, expected)));
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.ROLEPLAY_STATUS, (client, handler, buf, responseSender) -> {
            // Task id is read but not used
            buf.method_19772();
            int progress = buf.method_10816();
            int steps = buf.method_10816();
            String message = buf.method_19772();
            String expected = buf.method_19772();
            client.execute(() -> {
                // When field_1755 does not hold a RoleplayWorkScreen, the status update is simply
                // dropped.
                class_437 currentScreen = class_310.method_1551().field_1755;
                if (currentScreen instanceof RoleplayWorkScreen screen) {
                    screen.update(progress, steps, message, expected);
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.CLOSE_ROLEPLAY_WORK, (client, handler, buf, responseSender) -> {
            // Task id is read but not used
            buf.method_19772();
            int reward = buf.method_10816();
            long balance = buf.method_10792();
            client.execute(() -> {
                // method_1507(null) is called only when a RoleplayWorkScreen is in field_1755, so
                // any other screen in that field is left as it is.
                if (class_310.method_1551().field_1755 instanceof RoleplayWorkScreen) {
                    class_310.method_1551().method_1507(null);
                }
                // No message is sent for a zero reward or when field_1724 is null. For a reward of
                // 5 and a balance of 120, the text is "+5€  Saldo: 120€".
                if (reward > 0 && class_310.method_1551().field_1724 != null) {
                    class_310.method_1551().field_1724.method_7353(class_2561.method_43470("+" + reward + "€  Saldo: " + balance + "€"), true);
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.CLEAR_ROLEPLAY_OFFER, (client, handler, buf, responseSender) -> client.execute(() -> {
            // Clearing the slot stops the tick handler from showing an offer that was withdrawn
            // before it appeared, and an offer screen that is already open is also closed.
            pendingRoleplayOffer = null;
            if (class_310.method_1551().field_1755 instanceof RoleplayOfferScreen) {
                class_310.method_1551().method_1507(null);
            }
        }));

        ClientPlayNetworking.registerGlobalReceiver(Packets.OPEN_TICKET_MACHINE, (client, handler, buf, responseSender) -> {
            class_2338 machinePos = buf.method_10811();
            long euroCents = buf.method_10792();
            long tickets = buf.method_10792();
            client.execute(() -> class_310.method_1551().method_1507(new TicketMachineScreen(machinePos, euroCents, tickets)));
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.TICKET_PURCHASE_RESULT, (client, handler, buf, responseSender) -> {
            boolean success = buf.readBoolean();
            String product = buf.method_19772();
            long euroCents = buf.method_10792();
            long tickets = buf.method_10792();
            client.execute(() -> {
                class_437 currentScreen = class_310.method_1551().field_1755;
                // A result that arrives after the machine screen is no longer in field_1755 is
                // discarded.
                if (currentScreen instanceof TicketMachineScreen screen) {
                    screen.showResult(success, product, euroCents, tickets);
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(Packets.OPEN_ROLEPLAY_SIGNAL, (client, handler, buf, responseSender) -> {
            String taskId = buf.method_19772();
            class_2338 target = class_2338.method_10092(buf.readLong());
            int aspect = buf.method_10816();
            int route = buf.method_10816();
            int power = buf.method_10816();
            client.execute(() -> class_310.method_1551().method_1507(new RoleplaySignalCalibrationScreen(taskId, target, aspect, route, power)));
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Waits until field_1724 is set and field_1755 is null, so the offer never replaces
            // another screen. The slot is cleared before the ready packet is sent and the screen
            // is opened, so each stored offer triggers both only once.
            if (pendingRoleplayOffer != null && client.field_1724 != null && client.field_1755 == null) {
                PendingRoleplayOffer offer = pendingRoleplayOffer;
                pendingRoleplayOffer = null;
                sendRoleplayOfferReady(offer.taskId);
                client.method_1507(new RoleplayOfferScreen(offer.taskId, offer.type, offer.title, offer.reward, offer.pos, offer.stationName));
            }
        });
    }

    public static void requestOpenPanel() {
        // PacketByteBufs.empty() carries no payload, so the packet id alone is the request.
        ClientPlayNetworking.send(Packets.REQUEST_OPEN_PANEL, PacketByteBufs.empty());
    }

    public static void requestOpenGroups(String stationId) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(stationId);
        ClientPlayNetworking.send(Packets.REQUEST_OPEN_GROUPS, buf);
    }

    public static void requestOpenGroupControl(String stationId, String groupId) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(stationId);
        buf.method_10814(groupId);
        ClientPlayNetworking.send(Packets.REQUEST_OPEN_GROUP_CONTROL, buf);
    }

    /**
     * Field order (station, group, on flag, intensity) must match what the server reads for
     * UPDATE_GROUP_STATE.
     */
    public static void sendUpdateGroupState(String stationId, String groupId, boolean on, int intensity) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(stationId);
        buf.method_10814(groupId);
        buf.writeBoolean(on);
        buf.method_10804(intensity);
        ClientPlayNetworking.send(Packets.UPDATE_GROUP_STATE, buf);
    }

    public static void sendAssignBlock(class_2338 pos, String stationId, String groupId, int style, int doorMode) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeLong(pos.method_10063());
        buf.method_10814(stationId);
        buf.method_10814(groupId);
        // Negative style or door mode values are raised to 0, so -1 is sent as 0 while 3 stays 3.
        buf.method_10804(Math.max(0, style));
        buf.method_10804(Math.max(0, doorMode));
        ClientPlayNetworking.send(Packets.ASSIGN_BLOCK, buf);
    }

    public static void sendMergeRoots(class_2338 keepRoot, class_2338 mergeRoot) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeLong(keepRoot.method_10063());
        // The two longs are told apart only by position: keepRoot is written first and mergeRoot
        // second.
        buf.writeLong(mergeRoot.method_10063());
        ClientPlayNetworking.send(Packets.MERGE_ROOTS, buf);
    }

    public static void sendUpdateCableAnchorConfig(class_2338 pos, int style, boolean directionUp) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeLong(pos.method_10063());
        // As in sendAssignBlock, a negative style is sent as 0.
        buf.method_10804(Math.max(0, style));
        buf.writeBoolean(directionUp);
        ClientPlayNetworking.send(Packets.UPDATE_CABLE_ANCHOR_CONFIG, buf);
    }

    public static void sendSelectStationSpawn(String stationId) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(stationId);
        ClientPlayNetworking.send(Packets.SELECT_STATION_SPAWN, buf);
    }

    public static void sendUpdateMetroSignItem(boolean mainHand, MetroSignKind kind, String stationId, String lineName, String lineColor, int platform, boolean cercanias) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeBoolean(mainHand);
        buf.method_10814(kind.id());
        // A null station or line name is sent as an empty string, and a null colour becomes
        // #ffd159. Platform is kept only when it is 0 or 2; any other value, such as 5 or -1, is
        // sent as 1.
        buf.method_10814(stationId != null ? stationId : "");
        buf.method_10814(lineName != null ? lineName : "");
        buf.method_10814(lineColor != null ? lineColor : "#ffd159");
        buf.method_10804(platform == 0 || platform == 2 ? platform : 1);
        buf.writeBoolean(cercanias);
        ClientPlayNetworking.send(Packets.UPDATE_METRO_SIGN_ITEM, buf);
    }

    public static void sendUpdateMetroLogoItem(boolean mainHand, int scale) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeBoolean(mainHand);
        // Scale is clamped to 10..100. For example, 250 is sent as 100 and 3 as 10.
        buf.method_10804(MetroLogoBlockItem.clampScale(scale));
        ClientPlayNetworking.send(Packets.UPDATE_METRO_LOGO_ITEM, buf);
    }

    public static void updateMetroPids(class_2338 pos, long platformId) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeLong(pos.method_10063());
        buf.writeLong(platformId);
        ClientPlayNetworking.send(Packets.UPDATE_METRO_PIDS_CONFIG, buf);
    }

    public static void sendRoleplayConfig(class_2338 pos, RoleplayTaskType type, String name, int reward, int difficulty, int timeout, int radius, int respawn, boolean enabled) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeLong(pos.method_10063());
        buf.method_10814(type.id());
        // A null name is sent as an empty string, and each numeric field is floored at 0, so a
        // timeout of -20 arrives as 0 while 60 passes unchanged.
        buf.method_10814(name == null ? "" : name);
        buf.method_10804(Math.max(0, reward));
        buf.method_10804(Math.max(0, difficulty));
        buf.method_10804(Math.max(0, timeout));
        buf.method_10804(Math.max(0, radius));
        buf.method_10804(Math.max(0, respawn));
        buf.writeBoolean(enabled);
        ClientPlayNetworking.send(Packets.UPDATE_ROLEPLAY_CONFIG, buf);
    }

    public static void respondRoleplayOffer(String taskId, boolean accept) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(taskId);
        buf.writeBoolean(accept);
        ClientPlayNetworking.send(Packets.RESPOND_ROLEPLAY_OFFER, buf);
    }

    /**
     * Called only from the end-of-tick handler, just before RoleplayOfferScreen opens, so the
     * server learns which offer is about to be displayed.
     */
    private static void sendRoleplayOfferReady(String taskId) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(taskId);
        ClientPlayNetworking.send(Packets.ROLEPLAY_OFFER_READY, buf);
    }

    public static void sendRoleplayWork(String taskId, String key) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(taskId);
        buf.method_10814(key);
        ClientPlayNetworking.send(Packets.ROLEPLAY_WORK, buf);
    }

    public static void submitSignalCalibration(String taskId, int aspect, int route, int power) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(taskId);
        // Aspect, route and power are written as given, with no flooring at 0 as in the config
        // senders above.
        buf.method_10804(aspect);
        buf.method_10804(route);
        buf.method_10804(power);
        ClientPlayNetworking.send(Packets.SUBMIT_ROLEPLAY_SIGNAL, buf);
    }

    public static void buyTicket(class_2338 machinePos, String product) {
        class_2540 buf = PacketByteBufs.create();
        // Product comes before the position here, the reverse of the position-first layout the
        // other senders use, so the server must read them in that order.
        buf.method_10814(product);
        buf.method_10807(machinePos);
        ClientPlayNetworking.send(Packets.BUY_TICKET, buf);
    }

    /**
     * Carries an offer's decoded fields from the ROLEPLAY_OFFER receiver to the tick handler,
     * which builds RoleplayOfferScreen from them.
     */
    @Environment(EnvType.CLIENT)
    private record PendingRoleplayOffer(String taskId, String type, String title, int reward, class_2338 pos, String stationName) {
    }
}
