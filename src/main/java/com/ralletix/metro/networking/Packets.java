/*
 * Defines the channel ids used between the server and clients of the metromadrid mod, registers
 * the server-side receivers, and builds the packets the server sends to clients. Each receiver
 * reads every field from the incoming buffer first, then hands the work to the server thread
 * through server.execute. There, some receivers check permissions, the player's distance or the
 * block type before calling GroupManager, RoleplayManager, TicketMachineService or
 * StationSpawnManager, or before editing a held item stack. Each outgoing method writes its fields
 * in a fixed order, and that order is the packet's layout. Sign-item updates go through
 * sanitizeSelection, which rebuilds the station and line options from GroupManager snapshots and
 * maps client input onto them.
 */
package com.ralletix.metro.networking;

import com.ralletix.metro.block.CableAnchorBlock;
import com.ralletix.metro.block.ControlledDoorBlock;
import com.ralletix.metro.blockentity.CableAnchorBlockEntity;
import com.ralletix.metro.blockentity.ControlledDoorBlockEntity;
import com.ralletix.metro.blockentity.MetroPidsBlockEntity;
import com.ralletix.metro.blockentity.RoleplayTaskPointBlockEntity;
import com.ralletix.metro.fare.FareManager;
import com.ralletix.metro.fare.TicketMachineService;
import com.ralletix.metro.group.GroupData;
import com.ralletix.metro.group.GroupManager;
import com.ralletix.metro.group.StationMetadata;
import com.ralletix.metro.item.MetroLogoBlockItem;
import com.ralletix.metro.item.MetroSignBlockItem;
import com.ralletix.metro.registry.ModBlocks;
import com.ralletix.metro.roleplay.EuroManager;
import com.ralletix.metro.roleplay.RoleplayManager;
import com.ralletix.metro.roleplay.RoleplayTaskType;
import com.ralletix.metro.sign.MetroSignKind;
import com.ralletix.metro.spawn.StationSpawnManager;
import com.ralletix.metro.util.PermissionUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class Packets {
    /**
     * Static holder only; the private constructor keeps it from being instantiated.
     */
    private Packets() {
    }

    /**
     * Ids passed to registerServer are client-to-server channels, and ids passed to
     * ServerPlayNetworking.send are server-to-client channels. Several form a round trip: a
     * REQUEST_OPEN_GROUPS handler calls openGroupsFor, which replies on OPEN_GROUPS.
     */
    public static final class_2960 REQUEST_OPEN_PANEL = new class_2960("metromadrid", "request_open_panel");
    public static final class_2960 OPEN_PANEL = new class_2960("metromadrid", "open_panel");
    public static final class_2960 REQUEST_OPEN_GROUPS = new class_2960("metromadrid", "request_open_groups");
    public static final class_2960 OPEN_GROUPS = new class_2960("metromadrid", "open_groups");
    public static final class_2960 REQUEST_OPEN_GROUP_CONTROL = new class_2960("metromadrid", "request_open_group_control");
    public static final class_2960 OPEN_GROUP_CONTROL = new class_2960("metromadrid", "open_group_control");
    public static final class_2960 OPEN_ASSIGN_BLOCK = new class_2960("metromadrid", "open_assign_block");
    public static final class_2960 ASSIGN_BLOCK = new class_2960("metromadrid", "assign_block");
    public static final class_2960 OPEN_MERGE_ROOTS = new class_2960("metromadrid", "open_merge_roots");
    public static final class_2960 MERGE_ROOTS = new class_2960("metromadrid", "merge_roots");
    public static final class_2960 UPDATE_GROUP_STATE = new class_2960("metromadrid", "update_group_state");

    public static final class_2960 OPEN_CABLE_ANCHOR_CONFIG = new class_2960("metromadrid", "open_cable_anchor_config");
    public static final class_2960 UPDATE_CABLE_ANCHOR_CONFIG = new class_2960("metromadrid", "update_cable_anchor_config");
    public static final class_2960 OPEN_STATION_SPAWN_SELECTOR = new class_2960("metromadrid", "open_station_spawn_selector");
    public static final class_2960 SELECT_STATION_SPAWN = new class_2960("metromadrid", "select_station_spawn");
    public static final class_2960 STATION_SPAWN_TRANSITION = new class_2960("metromadrid", "station_spawn_transition");
    public static final class_2960 OPEN_METRO_SIGN_CONFIG = new class_2960("metromadrid", "open_metro_sign_config");
    public static final class_2960 UPDATE_METRO_SIGN_ITEM = new class_2960("metromadrid", "update_metro_sign_item");
    public static final class_2960 OPEN_METRO_LOGO_CONFIG = new class_2960("metromadrid", "open_metro_logo_config");
    public static final class_2960 UPDATE_METRO_LOGO_ITEM = new class_2960("metromadrid", "update_metro_logo_item");
    public static final class_2960 OPEN_ROLEPLAY_CONFIG = new class_2960("metromadrid", "open_roleplay_config");
    public static final class_2960 UPDATE_ROLEPLAY_CONFIG = new class_2960("metromadrid", "update_roleplay_config");
    public static final class_2960 ROLEPLAY_OFFER = new class_2960("metromadrid", "roleplay_offer");
    public static final class_2960 RESPOND_ROLEPLAY_OFFER = new class_2960("metromadrid", "respond_roleplay_offer");
    public static final class_2960 ROLEPLAY_OFFER_READY = new class_2960("metromadrid", "roleplay_offer_ready");
    public static final class_2960 OPEN_ROLEPLAY_WORK = new class_2960("metromadrid", "open_roleplay_work");
    public static final class_2960 ROLEPLAY_WORK = new class_2960("metromadrid", "roleplay_work");
    public static final class_2960 ROLEPLAY_STATUS = new class_2960("metromadrid", "roleplay_status");
    /**
     * CLOSE_ROLEPLAY_WORK is sent both when work is finished and when it is closed for another
     * reason; the first string field tells the two apart (see finishRoleplayWork and
     * closeRoleplayWork).
     */
    public static final class_2960 CLOSE_ROLEPLAY_WORK = new class_2960("metromadrid", "close_roleplay_work");
    public static final class_2960 CLEAR_ROLEPLAY_OFFER = new class_2960("metromadrid", "clear_roleplay_offer");
    public static final class_2960 OPEN_ROLEPLAY_SIGNAL = new class_2960("metromadrid", "open_roleplay_signal");
    public static final class_2960 SUBMIT_ROLEPLAY_SIGNAL = new class_2960("metromadrid", "submit_roleplay_signal");
    public static final class_2960 OPEN_TICKET_MACHINE = new class_2960("metromadrid", "open_ticket_machine");
    public static final class_2960 BUY_TICKET = new class_2960("metromadrid", "buy_ticket");
    public static final class_2960 TICKET_PURCHASE_RESULT = new class_2960("metromadrid", "ticket_purchase_result");
    public static final class_2960 OPEN_METRO_PIDS_CONFIG = new class_2960("metromadrid", "open_metro_pids_config");
    public static final class_2960 UPDATE_METRO_PIDS_CONFIG = new class_2960("metromadrid", "update_metro_pids_config");
    public static final class_2960 SHOW_PIDS_ARRIVAL_INFO = new class_2960("metromadrid", "show_pids_arrival_info");

    /**
     * Each receiver reads its whole payload before calling server.execute, because Fabric only
     * guarantees the buffer while the receiver callback runs. Game state is then touched only
     * inside the deferred task on the server thread. Moving a read into the task would read a
     * buffer that may already be released.
     */
    public static void registerServer() {
        ServerPlayNetworking.registerGlobalReceiver(REQUEST_OPEN_PANEL, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                // A player without permission gets no reply at all; the request is simply dropped.
                if (!PermissionUtil.check(player.method_5671(), "metromadrid.command.panel", 2)) return;
                openPanelFor(player);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(REQUEST_OPEN_GROUPS, (server, player, handler, buf, responseSender) -> {
            String station = buf.method_19772();
            server.execute(() -> {
                if (!PermissionUtil.check(player.method_5671(), "metromadrid.command.panel", 2)) return;
                // For an unknown station, openGroupsFor still replies, but with an empty group
                // list.
                openGroupsFor(player, station);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(REQUEST_OPEN_GROUP_CONTROL, (server, player, handler, buf, responseSender) -> {
            String station = buf.method_19772();
            String group = buf.method_19772();
            server.execute(() -> {
                if (!PermissionUtil.check(player.method_5671(), "metromadrid.command.panel", 2)) return;
                // If the group does not exist, openGroupControlFor sends nothing, so the client
                // gets no screen.
                openGroupControlFor(player, station, group);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(UPDATE_GROUP_STATE, (server, player, handler, buf, responseSender) -> {
            String station = buf.method_19772();
            String group = buf.method_19772();
            boolean on = buf.readBoolean();
            // Intensity is passed on without clamping, so any range rule is left to
            // GroupManager.updateGroup.
            int intensity = buf.method_10816();
            server.execute(() -> {
                // Changing a group needs the setgroup node, while the panel and group requests
                // above only need the panel node.
                if (!PermissionUtil.check(player.method_5671(), "metromadrid.command.setgroup", 2)) return;
                GroupManager.updateGroup(station, group, on, intensity);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ASSIGN_BLOCK, (server, player, handler, buf, responseSender) -> {
            // The client must write these five fields in exactly this order: packed position,
            // station, group, style, door mode.
            long posLong = buf.readLong();
            String station = buf.method_19772();
            String group = buf.method_19772();
            int style = buf.method_10816();
            int doorMode = buf.method_10816();
            server.execute(() -> {
                // The setblock node gates both block assignment here and root merging below.
                if (!PermissionUtil.check(player.method_5671(), "metromadrid.command.setblock", 2)) return;
                GroupManager.assignBlockTo(player, posLong, station, group, style, doorMode);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(MERGE_ROOTS, (server, player, handler, buf, responseSender) -> {
            long keepPos = buf.readLong();
            long mergePos = buf.readLong();
            server.execute(() -> {
                if (!PermissionUtil.check(player.method_5671(), "metromadrid.command.setblock", 2)) return;
                // Both positions are forwarded unchanged; deciding whether they form a valid merge
                // is left to GroupManager.mergeRoots.
                GroupManager.mergeRoots(player, keepPos, mergePos);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(UPDATE_CABLE_ANCHOR_CONFIG, (server, player, handler, buf, responseSender) -> {
            long posLong = buf.readLong();
            int style = buf.method_10816();
            boolean up = buf.readBoolean();
            server.execute(() -> {
                class_2338 pos = class_2338.method_10092(posLong);
                // This rejects players whose squared distance to the block centre exceeds 64,
                // which is 8 blocks. The ticket check below uses the same measure with 36, which
                // is 6 blocks.
                if (player.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) > 64.0) return;
                class_1937 world = player.method_37908();
                class_2680 state = world.method_8320(pos);
                // A position that no longer holds a cable anchor is ignored, so a stale screen
                // cannot rewrite some other block.
                if (!(state.method_26204() instanceof CableAnchorBlock)) return;
                // The style is clamped to 0..2 (for example, 5 becomes 2 and -1 becomes 0), the
                // same range openCableAnchorConfigFor sends out.
                int clampedStyle = Math.max(0, Math.min(2, style));
                CableAnchorBlock.VerticalMode mode = up ? CableAnchorBlock.VerticalMode.UP : CableAnchorBlock.VerticalMode.DOWN;
                // Style and vertical mode are chained onto one state, so a single state write
                // applies both.
                world.method_8652(pos, state.method_11657(CableAnchorBlock.STYLE, clampedStyle).method_11657(CableAnchorBlock.VERTICAL_MODE, mode), 3);
                class_2586 be = world.method_8321(pos);
                // This runs after the state write, so the refresh happens on the block that
                // already has the new style and mode.
                if (be instanceof CableAnchorBlockEntity cableAnchor) cableAnchor.forceRefresh();
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(SELECT_STATION_SPAWN, (server, player, handler, buf, responseSender) -> {
            String stationId = buf.method_19772();
            // This receiver makes no permission or distance check; any handling of the station id
            // is left to StationSpawnManager.selectStation.
            server.execute(() -> StationSpawnManager.selectStation(player, stationId));
        });

        ServerPlayNetworking.registerGlobalReceiver(UPDATE_METRO_SIGN_ITEM, (server, player, handler, buf, responseSender) -> {
            boolean mainHand = buf.readBoolean();
            // The kind is read from the packet, and updateMetroSignItem later drops the update
            // unless the held item has this same kind.
            MetroSignKind kind = MetroSignKind.byId(buf.method_19772());
            String stationId = buf.method_19772();
            String lineName = buf.method_19772();
            String lineColor = buf.method_19772();
            int platform = buf.method_10816();
            boolean cercanias = buf.readBoolean();
            // true selects class_1268.field_5808, mirroring how openMetroSignConfigFor writes its
            // hand flag as hand == field_5808.
            server.execute(() -> updateMetroSignItem(player, mainHand ? class_1268.field_5808 : class_1268.field_5810, kind, stationId, lineName, lineColor, platform, cercanias));
        });

        ServerPlayNetworking.registerGlobalReceiver(UPDATE_METRO_LOGO_ITEM, (server, player, handler, buf, responseSender) -> {
            boolean mainHand = buf.readBoolean();
            int scale = buf.method_10816();
            // The scale is passed to updateMetroLogoItem unchecked; MetroLogoBlockItem.writeScale
            // receives the raw client value.
            server.execute(() -> updateMetroLogoItem(player, mainHand ? class_1268.field_5808 : class_1268.field_5810, scale));
        });

        ServerPlayNetworking.registerGlobalReceiver(UPDATE_ROLEPLAY_CONFIG, (server, player, handler, buf, responseSender) -> {
            long posLong = buf.readLong();
            // These fields are read in the same order openRoleplayConfig writes them: position,
            // type id, name, reward, difficulty, timeout, radius, respawn, enabled.
            RoleplayTaskType type = RoleplayTaskType.byId(buf.method_19772());
            String name = buf.method_19772();
            int reward = buf.method_10816();
            int difficulty = buf.method_10816();
            int timeout = buf.method_10816();
            int radius = buf.method_10816();
            int respawn = buf.method_10816();
            boolean enabled = buf.readBoolean();
            server.execute(() -> {
                if (!PermissionUtil.check(player.method_5671(), "metromadrid.command.roleplay.admin", 2)) return;
                class_2586 blockEntity = player.method_37908().method_8321(class_2338.method_10092(posLong));
                // The position is resolved in the player's current world, and the update only
                // applies if a task point block entity is there.
                if (blockEntity instanceof RoleplayTaskPointBlockEntity point) {
                    point.configure(type, name, reward, difficulty, timeout, radius, respawn, enabled);
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(RESPOND_ROLEPLAY_OFFER, (server, player, handler, buf, responseSender) -> {
            String taskId = buf.method_19772();
            boolean accept = buf.readBoolean();
            // Accept and decline both go through RoleplayManager.respond with the task id the
            // client echoes back.
            server.execute(() -> RoleplayManager.respond(player, taskId, accept));
        });

        ServerPlayNetworking.registerGlobalReceiver(ROLEPLAY_OFFER_READY, (server, player, handler, buf, responseSender) -> {
            String taskId = buf.method_19772();
            server.execute(() -> RoleplayManager.markOfferShown(player, taskId));
        });

        ServerPlayNetworking.registerGlobalReceiver(ROLEPLAY_WORK, (server, player, handler, buf, responseSender) -> {
            String taskId = buf.method_19772();
            String key = buf.method_19772();
            // The key string the client sends is forwarded as is; RoleplayManager.work decides
            // whether it counts.
            server.execute(() -> RoleplayManager.work(player, taskId, key));
        });

        ServerPlayNetworking.registerGlobalReceiver(SUBMIT_ROLEPLAY_SIGNAL, (server, player, handler, buf, responseSender) -> {
            String taskId = buf.method_19772();
            // openSignalCalibration sends taskId, target, aspect, route and power. The reply
            // carries the task id and the three settings but no target position.
            int aspect = buf.method_10816();
            int route = buf.method_10816();
            int power = buf.method_10816();
            server.execute(() -> RoleplayManager.submitSignalCalibration(player, taskId, aspect, route, power));
        });

        ServerPlayNetworking.registerGlobalReceiver(BUY_TICKET, (server, player, handler, buf, responseSender) -> {
            String productId = buf.method_10800(32);
            class_2338 machinePos = buf.method_10811();
            server.execute(() -> {
                // The player must be at a real ticket machine and within 6 blocks of it.
                if (player.method_5649(machinePos.method_10263() + 0.5, machinePos.method_10264() + 0.8, machinePos.method_10260() + 0.5) > 36.0
                        || !player.method_37908().method_8320(machinePos).method_27852(ModBlocks.TICKET_MACHINE)) {
                    return;
                }
                // Once the distance and block checks pass, the player always gets a
                // TICKET_PURCHASE_RESULT, whether the purchase succeeded or not. A failed check
                // gets no reply.
                TicketMachineService.PurchaseResult result = TicketMachineService.purchase(
                        player,
                        TicketMachineService.Product.byId(productId)
                );
                sendTicketPurchaseResult(player, result);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(UPDATE_METRO_PIDS_CONFIG, (server, player, handler, buf, responseSender) -> {
            class_2338 pos = class_2338.method_10092(buf.readLong());
            long platformId = buf.readLong();
            server.execute(() -> {
                // This uses the same 8-block squared-distance limit as the cable anchor update.
                if (player.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) > 64.0) return;
                class_2586 blockEntity = player.method_37908().method_8321(pos);
                if (blockEntity instanceof MetroPidsBlockEntity pids) {
                    // The whole platform list is replaced by a one-element array. This matches
                    // openMetroPidsConfig, which only ever sends the first id.
                    pids.setPlatformIds(
                            new long[] { platformId }
                    );
                }
            });
        });
    }

    /**
     * Payload: a varint count followed by that many station ids, in the iteration order of
     * GroupManager.getStations().
     */
    public static void openPanelFor(class_3222 player) {
        List<String> stationIds = new ArrayList<>(GroupManager.getStations().keySet());
        class_2540 out = PacketByteBufs.create();
        out.method_10804(stationIds.size());
        for (String id : stationIds) out.method_10814(id);
        ServerPlayNetworking.send(player, OPEN_PANEL, out);
    }

    public static void openGroupsFor(class_3222 player, String stationId) {
        Map<String, GroupData> groups = GroupManager.getGroups(stationId);
        // A null result becomes an empty map, so the reply still carries the station id and a
        // group count of 0.
        if (groups == null) groups = Map.of();
        class_2540 out = PacketByteBufs.create();
        out.method_10814(stationId);
        out.method_10804(groups.size());
        for (Map.Entry<String, GroupData> entry : groups.entrySet()) {
            String groupId = entry.getKey();
            GroupData data = entry.getValue();
            out.method_10814(groupId);
            // Each group is written as id, type, on, intensity and enabled, the same five fields
            // openGroupControlFor sends after the station id.
            out.method_10814(data.getType());
            out.writeBoolean(data.isOn());
            out.method_10804(data.getIntensity());
            out.writeBoolean(data.isEnabled());
        }
        ServerPlayNetworking.send(player, OPEN_GROUPS, out);
    }

    public static void openGroupControlFor(class_3222 player, String stationId, String groupId) {
        GroupData data = GroupManager.getGroup(stationId, groupId);
        // An unknown group produces no packet at all.
        if (data == null) return;
        class_2540 out = PacketByteBufs.create();
        out.method_10814(stationId);
        out.method_10814(groupId);
        out.method_10814(data.getType());
        out.writeBoolean(data.isOn());
        out.method_10804(data.getIntensity());
        out.writeBoolean(data.isEnabled());
        ServerPlayNetworking.send(player, OPEN_GROUP_CONTROL, out);
    }

    public static void openAssignBlockFor(class_3222 player, long posLong, String blockType) {
        class_2338 blockPos = class_2338.method_10092(posLong);
        // When the block is a ControlledDoorBlock whose HALF is class_2756.field_12609, the
        // position is moved with method_10074 before the block entity lookup below. The packet
        // itself still carries the original posLong.
        if (player.method_37908().method_8320(blockPos).method_26204() instanceof ControlledDoorBlock
                && player.method_37908().method_8320(blockPos).method_11654(ControlledDoorBlock.HALF) == class_2756.field_12609) {
            blockPos = blockPos.method_10074();
        }
        // Style and door mode default to 0 when no ControlledDoorBlockEntity is found, for example
        // for other block types.
        int selectedStyle = 0;
        int selectedDoorMode = 0;
        if (player.method_37908().method_8321(blockPos) instanceof ControlledDoorBlockEntity door) {
            selectedStyle = door.getStyle();
            selectedDoorMode = door.getMode().id();
        }
        // The block type string is followed by a nested list: a station count, then for each
        // station its id, a group count, and one id/type pair per group.
        Map<String, Map<String, GroupData>> stations = GroupManager.getStations();
        class_2540 out = PacketByteBufs.create();
        out.writeLong(posLong);
        out.method_10814(blockType);
        out.method_10804(selectedStyle);
        out.method_10804(selectedDoorMode);
        out.method_10804(stations.size());
        for (Map.Entry<String, Map<String, GroupData>> entry : stations.entrySet()) {
            String stationId = entry.getKey();
            Map<String, GroupData> groups = entry.getValue();
            out.method_10814(stationId);
            out.method_10804(groups.size());
            for (Map.Entry<String, GroupData> groupEntry : groups.entrySet()) {
                out.method_10814(groupEntry.getKey());
                out.method_10814(groupEntry.getValue().getType());
            }
        }
        ServerPlayNetworking.send(player, OPEN_ASSIGN_BLOCK, out);
    }

    public static void openMergeRoots(class_3222 player,
                                    class_2338 rootA, String stationA, String groupA,
                                    class_2338 rootB, String stationB, String groupB) {
        class_2540 out = PacketByteBufs.create();
        // Each root is sent as a packed position followed by its station and group, root A first
        // and then root B.
        out.writeLong(rootA.method_10063());
        out.method_10814(stationA);
        out.method_10814(groupA);
        out.writeLong(rootB.method_10063());
        out.method_10814(stationB);
        out.method_10814(groupB);
        ServerPlayNetworking.send(player, OPEN_MERGE_ROOTS, out);
    }

    public static void openCableAnchorConfigFor(class_3222 player, class_2338 pos, int style, CableAnchorBlock.VerticalMode mode) {
        class_2540 out = PacketByteBufs.create();
        out.writeLong(pos.method_10063());
        // The style is clamped to 0..2 again here, so the client only ever sees values the update
        // handler would accept unchanged.
        out.method_10804(Math.max(0, Math.min(2, style)));
        // Only VerticalMode.UP is sent as true. The update handler maps true back to UP and false
        // to DOWN.
        out.writeBoolean(mode == CableAnchorBlock.VerticalMode.UP);
        ServerPlayNetworking.send(player, OPEN_CABLE_ANCHOR_CONFIG, out);
    }

    public static void openStationSpawnSelector(class_3222 player) {
        List<GroupManager.StationSpawnOption> options = GroupManager.getStationSpawnOptions();
        class_2540 out = PacketByteBufs.create();
        out.method_10804(options.size());
        for (GroupManager.StationSpawnOption option : options) {
            // Each option pairs a station id with an availability flag; unavailable stations are
            // still listed.
            out.method_10814(option.stationId());
            out.writeBoolean(option.available());
        }
        ServerPlayNetworking.send(player, OPEN_STATION_SPAWN_SELECTOR, out);
    }

    public static void sendStationSpawnTransition(class_3222 player, boolean reverse, String stationId) {
        class_2540 out = PacketByteBufs.create();
        out.writeBoolean(reverse);
        // A null station id is sent as an empty string, so the client always reads a string field.
        out.method_10814(stationId != null ? stationId : "");
        ServerPlayNetworking.send(player, STATION_SPAWN_TRANSITION, out);
    }

    public static void openMetroSignConfigFor(class_3222 player, class_1268 hand, MetroSignKind kind, class_1799 stack) {
        // The unique line list is built from the same station options, so lines defined only in
        // station metadata also appear in the global list.
        List<StationSignOption> stations = buildStationSignOptions();
        List<LineOption> uniqueLines = buildUniqueLines(stations);
        class_2540 out = PacketByteBufs.create();
        // Layout: kind id, hand flag, the stack's current station, line, colour, platform and
        // cercanias values, then the unique lines as name/colour pairs, then each station with its
        // own lines.
        out.method_10814(kind.id());
        out.writeBoolean(hand == class_1268.field_5808);
        out.method_10814(MetroSignBlockItem.readStation(stack));
        out.method_10814(MetroSignBlockItem.readLine(stack));
        out.method_10814(MetroSignBlockItem.readColor(stack));
        out.method_10804(MetroSignBlockItem.readPlatform(stack));
        out.writeBoolean(MetroSignBlockItem.readCercanias(stack));
        out.method_10804(uniqueLines.size());
        for (LineOption line : uniqueLines) {
            out.method_10814(line.name());
            out.method_10814(line.color());
        }
        out.method_10804(stations.size());
        for (StationSignOption station : stations) {
            out.method_10814(station.stationId());
            out.method_10804(station.lines().size());
            for (LineOption line : station.lines()) {
                out.method_10814(line.name());
                out.method_10814(line.color());
            }
        }
        ServerPlayNetworking.send(player, OPEN_METRO_SIGN_CONFIG, out);
    }

    public static void openMetroLogoConfigFor(class_3222 player, class_1268 hand, class_1799 stack) {
        class_2540 out = PacketByteBufs.create();
        // The hand flag uses the same convention as the sign screen; UPDATE_METRO_LOGO_ITEM reads
        // it back to pick the hand.
        out.writeBoolean(hand == class_1268.field_5808);
        out.method_10804(MetroLogoBlockItem.readScale(stack));
        ServerPlayNetworking.send(player, OPEN_METRO_LOGO_CONFIG, out);
    }

    public static void openRoleplayConfig(class_3222 player, RoleplayTaskPointBlockEntity point) {
        class_2540 out = PacketByteBufs.create();
        // The field order here is the order the UPDATE_ROLEPLAY_CONFIG receiver reads back.
        out.writeLong(point.method_11016().method_10063());
        out.method_10814(point.getTaskType().id());
        out.method_10814(point.getDisplayName());
        out.method_10804(point.getReward());
        out.method_10804(point.getDifficulty());
        out.method_10804(point.getTimeoutSeconds());
        out.method_10804(point.getRadius());
        out.method_10804(point.getRespawnSeconds());
        out.writeBoolean(point.isEnabled());
        ServerPlayNetworking.send(player, OPEN_ROLEPLAY_CONFIG, out);
    }

    public static void openMetroPidsConfig(class_3222 player, MetroPidsBlockEntity pids) {
        class_2540 out = PacketByteBufs.create();
        out.writeLong(pids.method_11016().method_10063());
        long[] platformIds = pids.getPlatformIds();
        // Only the first platform id is sent, and Long.MIN_VALUE marks a display with no platform
        // configured.
        out.writeLong(platformIds.length == 0 ? Long.MIN_VALUE : platformIds[0]);
        ServerPlayNetworking.send(player, OPEN_METRO_PIDS_CONFIG, out);
    }

    public static void showPidsArrivalInfo(class_3222 player, class_2338 pos) {
        class_2540 out = PacketByteBufs.create();
        // The position is written with method_10807 rather than as a packed long like most packets
        // here, so the client must read this field differently.
        out.method_10807(pos);
        ServerPlayNetworking.send(player, SHOW_PIDS_ARRIVAL_INFO, out);
    }

    public static void sendRoleplayOffer(class_3222 player, RoleplayTaskPointBlockEntity point, String stationName) {
        class_2540 out = PacketByteBufs.create();
        out.method_10814(point.getTaskId());
        out.method_10814(point.getTaskType().id());
        out.method_10814(point.getDisplayName());
        out.method_10804(point.getReward());
        out.writeLong(point.method_11016().method_10063());
        // A missing station name is replaced by a fixed Spanish placeholder, so the client always
        // reads a non-null string.
        out.method_10814(stationName != null ? stationName : "Estación desconocida");
        ServerPlayNetworking.send(player, ROLEPLAY_OFFER, out);
    }

    public static void openRoleplayWork(class_3222 player, RoleplayTaskPointBlockEntity point, int progress, int steps, String expected) {
        class_2540 out = PacketByteBufs.create();
        out.method_10814(point.getTaskId());
        out.method_10814(point.getTaskType().id());
        out.method_10814(point.getDisplayName());
        // Progress and steps are written as varints, together with the expected input for the
        // current step.
        out.method_10804(progress);
        out.method_10804(steps);
        out.method_10814(expected);
        ServerPlayNetworking.send(player, OPEN_ROLEPLAY_WORK, out);
    }

    public static void openSignalCalibration(class_3222 player, String taskId, class_2338 target, int aspect, int route, int power) {
        class_2540 out = PacketByteBufs.create();
        out.method_10814(taskId);
        out.writeLong(target.method_10063());
        out.method_10804(aspect);
        out.method_10804(route);
        out.method_10804(power);
        ServerPlayNetworking.send(player, OPEN_ROLEPLAY_SIGNAL, out);
    }

    /**
     * Status updates repeat the task id, so the client can ignore updates for a task it is not
     * showing. A free-text message comes before the expected input.
     */
    public static void sendRoleplayStatus(class_3222 player, RoleplayTaskPointBlockEntity point, int progress, int steps, String message, String expected) {
        class_2540 out = PacketByteBufs.create();
        out.method_10814(point.getTaskId());
        out.method_10804(progress);
        out.method_10804(steps);
        out.method_10814(message);
        out.method_10814(expected);
        ServerPlayNetworking.send(player, ROLEPLAY_STATUS, out);
    }

    public static void finishRoleplayWork(class_3222 player, int reward, long balance) {
        class_2540 out = PacketByteBufs.create();
        // Success uses the fixed reason "completed", followed by the reward and the resulting
        // balance.
        out.method_10814("completed");
        out.method_10804(reward);
        out.method_10791(balance);
        ServerPlayNetworking.send(player, CLOSE_ROLEPLAY_WORK, out);
    }

    public static void closeRoleplayWork(class_3222 player, String reason) {
        class_2540 out = PacketByteBufs.create();
        out.method_10814(reason);
        // The reward and balance fields are zero-filled, so this packet has the same layout as
        // finishRoleplayWork's and one reader serves both.
        out.method_10804(0);
        out.method_10791(0L);
        ServerPlayNetworking.send(player, CLOSE_ROLEPLAY_WORK, out);
    }

    public static void clearRoleplayOffer(class_3222 player) {
        // The channel id alone is the signal, so the payload is empty.
        ServerPlayNetworking.send(player, CLEAR_ROLEPLAY_OFFER, PacketByteBufs.empty());
    }

    public static void openTicketMachine(class_3222 player, class_2338 machinePos) {
        class_2540 out = PacketByteBufs.create();
        out.method_10807(machinePos);
        // The euro balance in cents is written before the fare ticket balance; both are created on
        // demand for new players.
        out.method_10791(EuroManager.getOrCreate(player).getBalanceCents());
        out.method_10791(FareManager.getOrCreate(player).balance);
        ServerPlayNetworking.send(player, OPEN_TICKET_MACHINE, out);
    }

    private static void sendTicketPurchaseResult(class_3222 player, TicketMachineService.PurchaseResult result) {
        class_2540 out = PacketByteBufs.create();
        // The result echoes success, the product id and both updated balances, letting the client
        // refresh without another request.
        out.writeBoolean(result.success());
        out.method_10814(result.product().id());
        out.method_10791(result.euroBalanceCents());
        out.method_10791(result.ticketBalance());
        ServerPlayNetworking.send(player, TICKET_PURCHASE_RESULT, out);
    }

    private static void updateMetroLogoItem(class_3222 player, class_1268 hand, int scale) {
        class_1799 stack = player.method_5998(hand);
        // The hand may hold something else by the time the packet arrives; in that case the update
        // is dropped.
        if (!(stack.method_7909() instanceof MetroLogoBlockItem)) return;
        MetroLogoBlockItem.writeScale(stack, scale);
    }

    private static void updateMetroSignItem(class_3222 player, class_1268 hand, MetroSignKind kind,
                                            String stationId, String lineName, String lineColor, int platform, boolean cercanias) {
        class_1799 stack = player.method_5998(hand);
        // The kind check stops a screen opened for one sign kind from writing its selection onto a
        // different kind of sign item.
        if (!(stack.method_7909() instanceof MetroSignBlockItem signItem) || signItem.getKind() != kind) return;
        Selection selection = sanitizeSelection(kind, stationId, lineName, lineColor, platform, cercanias);
        MetroSignBlockItem.writeSelection(
                stack,
                kind,
                selection.stationId(),
                selection.lineName(),
                selection.lineColor(),
                selection.platform(),
                selection.cercanias()
        );
    }

    /**
     * Rebuilds station and line options, then forces the client's choice onto a known station and
     * line where any exist, with a valid colour and platform. For example, a STATION_INFO request
     * for " sol " with line "l1" matches station "Sol" and its line "L1", taking that line's
     * stored colour.
     */
    private static Selection sanitizeSelection(MetroSignKind kind, String stationId, String lineName, String lineColor, int platform, boolean cercanias) {
        List<StationSignOption> stations = buildStationSignOptions();
        // With cercanias set on a line strip or station info sign, only the station is kept. The
        // line is cleared, the colour is fixed to #dc241f and the platform is fixed to 0.
        if ((kind == MetroSignKind.LINE_STRIP || kind == MetroSignKind.STATION_INFO) && cercanias) {
            StationSignOption station = stations.stream()
                    .filter(option -> option.stationId().equalsIgnoreCase(stationId != null ? stationId.trim() : ""))
                    .findFirst()
                    .orElse(stations.isEmpty() ? null : stations.get(0));
            return new Selection(station != null ? station.stationId() : "", "", "#dc241f", 0, true);
        }
        if (kind == MetroSignKind.STATION_INFO || kind == MetroSignKind.CERCANIAS_STATION) {
            StationSignOption station = stations.stream()
                    .filter(option -> option.stationId().equalsIgnoreCase(stationId != null ? stationId.trim() : ""))
                    .findFirst()
                    .orElse(stations.isEmpty() ? null : stations.get(0));
            // There are no stations at all. Station info keeps the default yellow and a normalized
            // platform, while a Cercanías station gets red and platform 0.
            if (station == null) {
                return new Selection("", "", kind == MetroSignKind.CERCANIAS_STATION ? "#dc241f" : "#ffd159", kind == MetroSignKind.CERCANIAS_STATION ? 0 : normalizePlatform(platform), false);
            }
            if (kind == MetroSignKind.CERCANIAS_STATION) {
                return new Selection(station.stationId(), "", "#dc241f", 0, false);
            }
            // A line is matched only among the chosen station's own lines. If none matches, the
            // first one is used, and if the station has no lines, an empty name with the default
            // yellow.
            LineOption line = station.lines().stream()
                    .filter(option -> option.name().equalsIgnoreCase(lineName != null ? lineName.trim() : ""))
                    .findFirst()
                    .orElse(station.lines().isEmpty() ? new LineOption("", "#ffd159") : station.lines().get(0));
            return new Selection(station.stationId(), line.name(), normalizeColor(line.color()), normalizePlatform(platform), false);
        }
        // All other kinds drop the station and always use platform 1, choosing from the global
        // line list. A name with no match falls back to the first line, ignoring the client's
        // colour. Only when no lines exist anywhere are the client's trimmed name and normalized
        // colour kept.
        List<LineOption> lines = buildUniqueLines(stations);
        LineOption line = lines.stream()
                .filter(option -> option.name().equalsIgnoreCase(lineName != null ? lineName.trim() : ""))
                .findFirst()
                .orElse(lines.isEmpty() ? new LineOption(lineName != null ? lineName.trim() : "", normalizeColor(lineColor)) : lines.get(0));
        return new Selection("", line.name(), normalizeColor(line.color()), 1, false);
    }

    private static List<StationSignOption> buildStationSignOptions() {
        // Station ids are the union of stations that have groups and stations that only have
        // metadata, with no duplicates, sorted case-insensitively.
        Map<String, StationMetadata> metadata = GroupManager.getStationMetadataSnapshot();
        List<String> ids = new ArrayList<>(GroupManager.getStations().keySet());
        for (String id : metadata.keySet()) {
            if (!ids.contains(id)) ids.add(id);
        }
        ids.sort(String.CASE_INSENSITIVE_ORDER);

        List<StationSignOption> result = new ArrayList<>();
        for (String id : ids) {
            StationMetadata meta = metadata.get(id);
            List<LineOption> lines = new ArrayList<>();
            if (meta != null) {
                for (StationMetadata.StationLine line : meta.getLines()) {
                    // Blank line names are skipped, and colours are normalized, so every listed
                    // line has a name and a valid hex colour.
                    String name = line.getName().trim();
                    if (name.isEmpty()) continue;
                    lines.add(new LineOption(name, normalizeColor(line.getColor())));
                }
            }
            lines.sort(Comparator.comparing(LineOption::name, String.CASE_INSENSITIVE_ORDER));
            // Each station's lines are sorted by name and stored as an immutable copy.
            result.add(new StationSignOption(id, List.copyOf(lines)));
        }
        return result;
    }

    /**
     * Lines are deduplicated by upper-cased name. Global line definitions are inserted first, so
     * their spelling and colour win. For example, a definition "L1" with #ff0000 beats a station
     * line "l1" with #00ff00.
     */
    private static List<LineOption> buildUniqueLines(List<StationSignOption> stations) {
        LinkedHashMap<String, LineOption> lines = new LinkedHashMap<>();
        for (GroupManager.MetroLineDefinition definition : GroupManager.getLineDefinitionsSnapshot().values()) {
            String name = definition.getName().trim();
            if (name.isEmpty()) continue;
            lines.putIfAbsent(name.toUpperCase(), new LineOption(name, normalizeColor(definition.getColor())));
        }
        for (StationSignOption station : stations) {
            for (LineOption line : station.lines()) {
                lines.putIfAbsent(line.name().toUpperCase(), line);
            }
        }
        List<LineOption> result = new ArrayList<>(lines.values());
        // The merged list is re-sorted case-insensitively, so insertion order does not reach the
        // client.
        result.sort(Comparator.comparing(LineOption::name, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    /**
     * After trimming, only a '#' plus six hex digits passes. " #1A2B3C " becomes "#1A2B3C", while
     * "#fff", "red" and null all become "#ffd159".
     */
    private static String normalizeColor(String value) {
        String color = value != null ? value.trim() : "";
        return color.matches("#[0-9a-fA-F]{6}") ? color : "#ffd159";
    }

    /**
     * 0 and 2 are kept, and any other value (1, 3, -1) becomes 1.
     */
    private static int normalizePlatform(int value) {
        return value == 0 || value == 2 ? value : 1;
    }

    /**
     * A line as offered to the sign screen: a trimmed name and an already-normalized colour.
     */
    private record LineOption(String name, String color) {
    }

    /**
     * A station id with its sorted, immutable line list.
     */
    private record StationSignOption(String stationId, List<LineOption> lines) {
    }

    /**
     * The sanitized values that are written into a sign item stack.
     */
    private record Selection(String stationId, String lineName, String lineColor, int platform, boolean cercanias) {
    }
}
