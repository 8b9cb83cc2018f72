/*
 * Wires the mod into the Fabric loader and the running server, then exposes most of its features
 * through one "/metro" command tree. At load it fills the content registries, registers server
 * packets, starts two managers and the web server, and hooks three end-of-tick handlers and a
 * block-use handler. The stateful managers (GroupManager, FareManager, EuroManager,
 * RoleplayManager) get the server instance on SERVER_STARTING and are unloaded on SERVER_STOPPED,
 * along with two position caches. Command handlers normalise their arguments, usually upper-case
 * station and group ids and lower-case actions or types. They then check existence through
 * GroupManager before calling a mutator, log successful changes with addLog and answer through the
 * prefixed sendChat helper.
 */
package com.ralletix.metro;

import com.ralletix.metro.block.BaseLightBlock;
import com.ralletix.metro.block.ControlledDoorBlock;
import com.ralletix.metro.block.RedstoneBlockControlled;
import com.ralletix.metro.blockentity.ControlledDoorBlockEntity;
import com.ralletix.metro.blockentity.LightBlockEntity;
import com.ralletix.metro.blockentity.RedstoneBlockEntity;
import com.ralletix.metro.fare.FareManager;
import com.ralletix.metro.group.GroupData;
import com.ralletix.metro.group.GroupManager;
import com.ralletix.metro.group.StationMetadata;
import com.ralletix.metro.light.AuxiliaryLightRefreshQueue;
import com.ralletix.metro.networking.Packets;
import com.ralletix.metro.player.CreativeArmorManager;
import com.ralletix.metro.registry.ModBlockEntities;
import com.ralletix.metro.registry.ModBlocks;
import com.ralletix.metro.registry.ModItems;
import com.ralletix.metro.registry.ModSounds;
import com.ralletix.metro.roleplay.EuroManager;
import com.ralletix.metro.roleplay.RoleplayManager;
import com.ralletix.metro.spawn.StationSpawnManager;
import com.ralletix.metro.util.MetroText;
import com.ralletix.metro.util.PermissionUtil;
import com.ralletix.metro.web.BlockTracker;
import com.ralletix.metro.web.WebServer;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

/**
 * Fabric entry point: the loader calls onInitialize, and everything that must outlive a single
 * server session is set up there rather than in the lifecycle hooks.
 */
public class MetroMadridMod implements ModInitializer {
    public static final String MOD_ID = "metromadrid";
    /**
     * Only these three words pass the check in performStationAction and performGroupAction. The
     * check runs after lower-casing, so "Toggle" is accepted and "enable" is rejected before
     * GroupManager sees it.
     */
    private static final Set<String> VALID_ACTIONS = Set.of("on", "off", "toggle");

    @Override
    public void onInitialize() {
        System.out.println("[MetroMadrid] Mod inicializado.");

        // Static registration happens once per mod load, before any SERVER_STARTING callback below
        // can run, so blocks and block entities exist before any manager starts.
        ModBlocks.registerModBlocks();
        ModBlockEntities.registerBlockEntities();
        ModItems.registerModItems();
        ModSounds.register();

        // Server packet handlers go in before any command can reach Packets.openPanelFor or
        // Packets.openStationSpawnSelector.
        Packets.registerServer();

        // These two inits take no server argument, so they run once per load rather than once per
        // server start like the managers further down.
        StationSpawnManager.init();
        CreativeArmorManager.init();

        // The web server starts during initialization, independent of the SERVER_STARTING hook
        // that loads group data. Requests arriving before a server starts reach managers that have
        // not had init called yet.
        WebServer.start();
        // All three listeners run at the end of each server tick, in the order they are registered
        // here: platform safety, then roleplay, then the light refresh queue.
        ServerTickEvents.END_SERVER_TICK.register(PlatformSafetyManager::tick);
        ServerTickEvents.END_SERVER_TICK.register(RoleplayManager::tick);
        ServerTickEvents.END_SERVER_TICK.register(AuxiliaryLightRefreshQueue::tick);

        // Block-use handler. Operator keys on doors get first refusal, and signal-block
        // interaction only runs when the door attempt did not report a result with method_23665.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // Returns class_1269.field_5811 without doing anything when level.field_9236 is set or
            // the user is not a class_3222. This guarantees serverPlayer is bound for the roleplay
            // call below.
            if (level.field_9236 || !(player instanceof class_3222 serverPlayer)) {
                return class_1269.field_5811;
            }
            // Gets the raw player and the hit position; its result decides whether the roleplay
            // branch is reached at all.
            class_1269 operatorDoorResult = ControlledDoorBlock.tryUseOperatorKey(player, level, hit.method_17777(), hand);
            // A result for which method_23665 is true is passed straight back, so a door use never
            // also counts as a signal-block interaction.
            if (operatorDoorResult.method_23665()) {
                return operatorDoorResult;
            }
            return RoleplayManager.interactSignalBlock(serverPlayer, hit.method_17777(), hand);
        });

        // Managers are initialised per server with the server instance, in dependency-free order
        // Group, Fare, Euro, Roleplay. In a single-player client this runs again for each world
        // that is opened.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            GroupManager.init(server);
            FareManager.init(server);
            EuroManager.init(server);
            RoleplayManager.init(server);
        });

        // Tears down in a different order from init, with GroupManager last. The two clear calls
        // drop queued light refreshes and tracked blocks so positions from one world are not
        // carried into the next server started in the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            FareManager.unload();
            RoleplayManager.unload();
            EuroManager.unload();
            GroupManager.unload();
            AuxiliaryLightRefreshQueue.clear();
            BlockTracker.clear();
        });

        // registryAccess and environment are ignored, so the same tree is registered in every
        // environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> registerCommands(dispatcher));
    }

    /**
     * The root "metro" node admits a source that holds any one of the listed nodes, or passes the
     * numeric check 2 that PermissionUtil receives. Each child then applies its own requires, so
     * reaching the root grants nothing further. For example, a source holding only
     * metromadrid.command.tickets gets past the root and sees tickets, but not reload. The
     * roleplay child adds no requires of its own on toggle, on, off or status.
     */
    private void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("metro")
                .requires(PermissionUtil.requireAny(
                        2,
                        "metromadrid.command",
                        "metromadrid.command.panel",
                        "metromadrid.command.reload",
                        "metromadrid.command.creategroup",
                        "metromadrid.command.removegroup",
                        "metromadrid.command.removestation",
                        "metromadrid.command.setgroup",
                        "metromadrid.command.setblock",
                        "metromadrid.command.stationspawn",
                        "metromadrid.command.tp",
                        "metromadrid.command.alert",
                        "metromadrid.command.stationaction",
                        "metromadrid.command.groupaction",
                        "metromadrid.command.maintenance",
                        "metromadrid.command.stationline",
                        "metromadrid.command.tickets",
                        "metromadrid.command.flyspeed",
                        "metromadrid.command.roleplay",
                        "metromadrid.command.roleplay.admin",
                        "metromadrid.command.diagnostics"))
                .then(panelCommand())
                .then(reloadCommand())
                .then(createGroupCommand())
                .then(removeGroupCommand())
                .then(removeStationCommand())
                .then(setGroupCommand())
                .then(setBlockHereCommand())
                .then(setStationSpawnCommand())
                .then(clearStationSpawnCommand())
                .then(tpCommand())
                .then(flySpeedCommand())
                .then(stationActionCommand())
                .then(groupActionCommand())
                .then(stationLineCommand())
                .then(ticketsCommand())
                .then(roleplayCommand())
                .then(maintenanceCommand())
                .then(diagnosticsCommand())
                .then(createAlertCommand()));
    }

    /**
     * Player-only: when method_44023 yields null, as from a console, it returns 0 and sends no
     * message.
     */
    private LiteralArgumentBuilder<class_2168> panelCommand() {
        return class_2170.<class_2168>method_9247("panel")
                .requires(PermissionUtil.require("metromadrid.command.panel", 2))
                .executes(ctx -> {
                    class_3222 player = ctx.getSource().method_44023();
                    if (player == null) {
                        return 0;
                    }
                    Packets.openPanelFor(player);
                    return 1;
                });
    }

    /**
     * Only GroupManager data is reloaded here; roleplay configuration has its own "roleplay
     * reload" branch, and FareManager and EuroManager are not touched.
     */
    private LiteralArgumentBuilder<class_2168> reloadCommand() {
        return class_2170.<class_2168>method_9247("reload")
                .requires(PermissionUtil.require("metromadrid.command.reload", 2))
                .executes(ctx -> {
                    GroupManager.reload();
                    sendChat(ctx.getSource(), "message.metromadrid.command.reload");
                    return 1;
                });
    }

    /**
     * Creates a group under a station. Ids are upper-cased before validation, so "sol" and "SOL"
     * name the same station. The type is lower-cased and must be one of three words. Example:
     * "createGroup sol a1 Light" stores SOL/A1 with type "light". Unlike the remove commands, no
     * addLog entry is written.
     */
    private static LiteralArgumentBuilder<class_2168> createGroupCommand() {
        return class_2170.<class_2168>method_9247("createGroup")
                .requires(PermissionUtil.require("metromadrid.command.creategroup", 2))
                .then(class_2170.method_9244("station", StringArgumentType.word())
                        .then(class_2170.method_9244("group", StringArgumentType.word())
                                .then(class_2170.method_9244("type", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String station = StringArgumentType.getString(ctx, "station").toUpperCase();
                                            String group = StringArgumentType.getString(ctx, "group").toUpperCase();
                                            String type = StringArgumentType.getString(ctx, "type").toLowerCase();

                                            // Both ids are validated after upper-casing, and a
                                            // single message reports both, so the user is not told
                                            // which of the two failed.
                                            if (!GroupManager.isValidId(station) || !GroupManager.isValidId(group)) {
                                                sendChat(ctx.getSource(), "message.metromadrid.command.invalid_ids", station, group);
                                                return 0;
                                            }

                                            // The three accepted types match the three block kinds
                                            // that setBlockHere can bind: light, redstone and
                                            // door.
                                            if (!type.equals("light") && !type.equals("redstone") && !type.equals("door")) {
                                                sendChat(ctx.getSource(), "message.metromadrid.command.invalid_type", type);
                                                return 0;
                                            }

                                            GroupManager.addGroup(station, group, type);
                                            sendChat(ctx.getSource(), "message.metromadrid.command.group_created", station, group, type);
                                            return 1;
                                        }
                                        ))));
    }

    /**
     * Two executes share updateGroup: without the intensity argument null is passed, and the group
     * keeps its stored intensity. With it, any value from 0 upward replaces it.
     */
    private static LiteralArgumentBuilder<class_2168> setGroupCommand() {
        return class_2170.<class_2168>method_9247("setGroup")
                .requires(PermissionUtil.require("metromadrid.command.setgroup", 2))
                .then(class_2170.method_9244("station", StringArgumentType.word())
                        .then(class_2170.method_9244("group", StringArgumentType.word())
                                .then(class_2170.method_9244("on", BoolArgumentType.bool())
                                        .executes(ctx -> updateGroup(ctx, null))
                                        .then(class_2170.method_9244("intensity", IntegerArgumentType.integer(0, Integer.MAX_VALUE))
                                                .executes(ctx -> {
                                                    int intensity = IntegerArgumentType.getInteger(ctx, "intensity");
                                                    return updateGroup(ctx, intensity);
                                                })))));
    }

    /**
     * Checks with hasGroup first, then trusts the boolean from removeGroup. Both failure paths
     * send the same group_action_fail message, and only a confirmed removal is logged.
     */
    private static LiteralArgumentBuilder<class_2168> removeGroupCommand() {
        return class_2170.<class_2168>method_9247("removeGroup")
                .requires(PermissionUtil.require("metromadrid.command.removegroup", 2))
                .then(class_2170.method_9244("station", StringArgumentType.word())
                        .then(class_2170.method_9244("group", StringArgumentType.word())
                                .executes(ctx -> {
                                    String station = StringArgumentType.getString(ctx, "station").toUpperCase();
                                    String group = StringArgumentType.getString(ctx, "group").toUpperCase();
                                    if (!GroupManager.hasGroup(station, group)) {
                                        sendChat(ctx.getSource(), "message.metromadrid.command.group_action_fail", station, group);
                                        return 0;
                                    }
                                    boolean removed = GroupManager.removeGroup(station, group);
                                    if (removed) {
                                        GroupManager.addLog(getActor(ctx.getSource()), "group_deleted", station + "/" + group);
                                        sendChat(ctx.getSource(), "message.metromadrid.command.group_deleted", station, group);
                                        return 1;
                                    }
                                    sendChat(ctx.getSource(), "message.metromadrid.command.group_action_fail", station, group);
                                    return 0;
                                })));
    }

    /**
     * Same pattern as removeGroup, but a failed removal after a successful hasStation check gets
     * its own station_delete_fail message instead of reusing not-found.
     */
    private static LiteralArgumentBuilder<class_2168> removeStationCommand() {
        return class_2170.<class_2168>method_9247("removeStation")
                .requires(PermissionUtil.require("metromadrid.command.removestation", 2))
                .then(class_2170.method_9244("station", StringArgumentType.word())
                        .executes(ctx -> {
                            String station = StringArgumentType.getString(ctx, "station").toUpperCase();
                            if (!GroupManager.hasStation(station)) {
                                sendChat(ctx.getSource(), "message.metromadrid.command.station_not_found", station);
                                return 0;
                            }
                            boolean removed = GroupManager.removeStation(station);
                            if (removed) {
                                GroupManager.addLog(getActor(ctx.getSource()), "station_deleted", station);
                                sendChat(ctx.getSource(), "message.metromadrid.command.station_deleted", station);
                                return 1;
                            }
                            sendChat(ctx.getSource(), "message.metromadrid.command.station_delete_fail", station);
                            return 0;
                        }));
    }

    /**
     * Shared by both setGroup branches. It looks up the GroupData to decide the intensity and to
     * reject unknown groups before calling GroupManager.updateGroup.
     */
    private static int updateGroup(CommandContext<class_2168> ctx, Integer intensityOverride) {
        String station = StringArgumentType.getString(ctx, "station").toUpperCase();
        String group = StringArgumentType.getString(ctx, "group").toUpperCase();
        boolean on = BoolArgumentType.getBool(ctx, "on");

        GroupData data = GroupManager.getGroup(station, group);
        if (data == null) {
            sendChat(ctx.getSource(), "message.metromadrid.command.group_action_fail", station, group);
            return 0;
        }

        // Example: a stored intensity of 7 with "setGroup SOL A1 true" keeps 7. Adding the
        // argument 3 sends 3, and the chat reply echoes whichever value was used.
        int intensity = intensityOverride != null ? intensityOverride : data.getIntensity();
        GroupManager.updateGroup(station, group, on, intensity);
        sendChat(ctx.getSource(), "message.metromadrid.command.group_updated", station, group, on, intensity);
        return 1;
    }

    /**
     * Binds the block the player is looking at to a station group. The group must already exist,
     * the trace must hit a block, and that block and its block entity must be one of the three
     * matching pairs. Otherwise it ends with not_compatible.
     */
    private static LiteralArgumentBuilder<class_2168> setBlockHereCommand() {
        return class_2170.<class_2168>method_9247("setBlockHere")
                .requires(PermissionUtil.require("metromadrid.command.setblock", 2))
                .then(class_2170.method_9244("station", StringArgumentType.word())
                        .then(class_2170.method_9244("group", StringArgumentType.word())
                                .executes(ctx -> {
                                    class_2168 source = ctx.getSource();
                                    class_3222 player = source.method_9207();
                                    String station = StringArgumentType.getString(ctx, "station").toUpperCase();
                                    String group = StringArgumentType.getString(ctx, "group").toUpperCase();
                                    // The existence check runs before tracing, so an unknown group
                                    // is reported even when the player is looking at nothing.
                                    if (!GroupManager.hasGroup(station, group)) {
                                        sendChat(source, "message.metromadrid.command.group_not_found", station, group);
                                        return 0;
                                    }
                                    // Traces with the arguments 5.0D, 0.0F and false. Only a
                                    // result whose method_17783 equals
                                    // class_239.class_240.field_1332 goes on to the cast below.
                                    class_239 hit = player.method_5745(5.0D, 0.0F, false);
                                    if (hit.method_17783() != class_239.class_240.field_1332) {
                                        sendChat(source, "message.metromadrid.command.setblock.no_target");
                                        return 0;
                                    }
                                    // The cast to class_3965 relies on the type comparison just
                                    // above.
                                    class_2338 pos = ((class_3965) hit).method_17777();
                                    class_2680 state = player.method_37908().method_8320(pos);
                                    class_2248 block = state.method_26204();
                                    // Each branch needs both the block class and the block entity
                                    // class. For example, a BaseLightBlock whose entity is not a
                                    // LightBlockEntity falls through the later checks and reaches
                                    // not_compatible.
                                    if (block instanceof BaseLightBlock) {
                                        class_2586 blockEntity = player.method_37908().method_8321(pos);
                                        if (blockEntity instanceof LightBlockEntity be) {
                                            be.setStationAndGroup(station, group);
                                            sendChat(source, "message.metromadrid.command.setblock.success_light", station, group);
                                            return 1;
                                        }
                                    }
                                    if (block instanceof RedstoneBlockControlled) {
                                        class_2586 blockEntity = player.method_37908().method_8321(pos);
                                        if (blockEntity instanceof RedstoneBlockEntity be) {
                                            be.setStationAndGroup(station, group);
                                            sendChat(source, "message.metromadrid.command.setblock.success_redstone", station, group);
                                            return 1;
                                        }
                                    }
                                    if (block instanceof ControlledDoorBlock) {
                                        class_2586 blockEntity = player.method_37908().method_8321(pos);
                                        if (blockEntity instanceof ControlledDoorBlockEntity be) {
                                            be.setStationAndGroup(station, group);
                                            sendChat(source, "message.metromadrid.command.setblock.success_door", station, group);
                                            return 1;
                                        }
                                    }
                                    sendChat(source, "message.metromadrid.command.setblock.not_compatible");
                                    return 0;
                                })));
    }

    /**
     * Stores the player's current dimension id, x, y and z, and the two rotation values as the
     * station's spawn. The station must already exist.
     */
    private static LiteralArgumentBuilder<class_2168> setStationSpawnCommand() {
        return class_2170.<class_2168>method_9247("setStationSpawn")
                .requires(PermissionUtil.require("metromadrid.command.stationspawn", 2))
                .then(class_2170.method_9244("station", StringArgumentType.word())
                        .executes(ctx -> {
                            class_2168 source = ctx.getSource();
                            class_3222 player = source.method_9207();
                            String station = StringArgumentType.getString(ctx, "station").toUpperCase();
                            if (!GroupManager.hasStation(station)) {
                                sendChat(source, "message.metromadrid.command.station_not_found", station);
                                return 0;
                            }
                            // The dimension id string goes both to setStationSpawn and into the
                            // log detail, as "STATION @ dimension".
                            String dimension = player.method_37908().method_27983().method_29177().toString();
                            GroupManager.setStationSpawn(
                                    station,
                                    dimension,
                                    player.method_23317(),
                                    player.method_23318(),
                                    player.method_23321(),
                                    player.method_36454(),
                                    player.method_36455());
                            GroupManager.addLog(getActor(source), "station_spawn_set", station + " @ " + dimension);
                            sendChat(source, "message.metromadrid.command.station_spawn_set", station);
                            return 1;
                        }));
    }

    /**
     * Separates two failures: an unknown station gets station_not_found, and a known station with
     * nothing to clear, when clearStationSpawn returns false, gets station_spawn_missing. Only a
     * real clear is logged.
     */
    private static LiteralArgumentBuilder<class_2168> clearStationSpawnCommand() {
        return class_2170.<class_2168>method_9247("clearStationSpawn")
                .requires(PermissionUtil.require("metromadrid.command.stationspawn", 2))
                .then(class_2170.method_9244("station", StringArgumentType.word())
                        .executes(ctx -> {
                            class_2168 source = ctx.getSource();
                            String station = StringArgumentType.getString(ctx, "station").toUpperCase();
                            if (!GroupManager.hasStation(station)) {
                                sendChat(source, "message.metromadrid.command.station_not_found", station);
                                return 0;
                            }
                            boolean cleared = GroupManager.clearStationSpawn(station);
                            if (!cleared) {
                                sendChat(source, "message.metromadrid.command.station_spawn_missing", station);
                                return 0;
                            }
                            GroupManager.addLog(getActor(source), "station_spawn_clear", station);
                            sendChat(source, "message.metromadrid.command.station_spawn_clear", station);
                            return 1;
                        }));
    }

    /**
     * Does not teleport by itself: it only opens the selector through Packets, and the choice made
     * there is handled elsewhere.
     */
    private static LiteralArgumentBuilder<class_2168> tpCommand() {
        return class_2170.<class_2168>method_9247("tp")
                .requires(PermissionUtil.require("metromadrid.command.tp", 2))
                .executes(ctx -> {
                    class_3222 player = ctx.getSource().method_9207();
                    Packets.openStationSpawnSelector(player);
                    return 1;
                });
    }

    /**
     * The argument is a multiplier from 1 to 10 applied to a base of 0.05. Example: 2.5 sets
     * 0.125. The reply casts the multiplier to int, so it reads "2x".
     */
    private static LiteralArgumentBuilder<class_2168> flySpeedCommand() {
        return class_2170.<class_2168>method_9247("flyspeed")
                .requires(PermissionUtil.require("metromadrid.command.flyspeed", 2))
                .then(class_2170.method_9244("velocidad", FloatArgumentType.floatArg(1.0f, 10.0f))
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_9207();
                            float multiplier = FloatArgumentType.getFloat(ctx, "velocidad");
                            player.method_31549().method_7248(multiplier * 0.05f);
                            player.method_7355();
                            ctx.getSource().method_9226(() -> class_2561.method_43470("Velocidad de vuelo: " + (int) multiplier + "x"), false);
                            return 1;
                        }));
    }

    /**
     * Files an alert at the player's block position and dimension, with the player's method_5477
     * name as reporter. greedyString takes the rest of the command line, spaces included, as the
     * reason.
     */
    private static LiteralArgumentBuilder<class_2168> createAlertCommand() {
        return class_2170.<class_2168>method_9247("createAlert")
                .requires(PermissionUtil.require("metromadrid.command.alert", 2))
                .then(class_2170.method_9244("reason", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            class_2168 source = ctx.getSource();
                            class_3222 player = source.method_9207();
                            String reason = StringArgumentType.getString(ctx, "reason");
                            class_2338 pos = player.method_24515();
                            String dim = player.method_37908().method_27983().method_29177().toString();
                            // When addAlert returns false, the reply is the duplicate message; no
                            // other failure reason is reported from here.
                            boolean added = GroupManager.addAlert(player.method_5477().getString(), reason, dim, pos.method_10263(), pos.method_10264(), pos.method_10260());
                            if (added) {
                                sendChat(source, "message.metromadrid.command.alert_created", reason);
                                return 1;
                            }
                            sendChat(source, "message.metromadrid.command.alert_duplicate");
                            return 0;
                        }));
    }

    /**
     * The action is a free word rather than a set of literals, so an unknown action produces the
     * invalid_action chat message from performStationAction instead of a parse error.
     */
    private static LiteralArgumentBuilder<class_2168> stationActionCommand() {
        return class_2170.<class_2168>method_9247("stationAction")
                .requires(PermissionUtil.require("metromadrid.command.stationaction", 2))
                .then(class_2170.method_9244("station", StringArgumentType.word())
                        .then(class_2170.method_9244("action", StringArgumentType.word())
                                .executes(MetroMadridMod::performStationAction)));
    }

    /**
     * The groups argument is a single word passed through unchanged, without upper-casing; how it
     * names one or more groups is left to GroupManager.applyGroupAction.
     */
    private static LiteralArgumentBuilder<class_2168> groupActionCommand() {
        return class_2170.<class_2168>method_9247("groupAction")
                .requires(PermissionUtil.require("metromadrid.command.groupaction", 2))
                .then(class_2170.method_9244("station", StringArgumentType.word())
                        .then(class_2170.method_9244("groups", StringArgumentType.word())
                                .then(class_2170.method_9244("action", StringArgumentType.word())
                                        .executes(MetroMadridMod::performGroupAction))));
    }

    /**
     * Four subcommands: add and remove take a station and a line word, list takes a station, and
     * lines takes nothing and shows the catalog.
     */
    private static LiteralArgumentBuilder<class_2168> stationLineCommand() {
        return class_2170.<class_2168>method_9247("stationLine")
                .requires(PermissionUtil.require("metromadrid.command.stationline", 2))
                .then(class_2170.<class_2168>method_9247("add")
                        .then(class_2170.method_9244("station", StringArgumentType.word())
                                .then(class_2170.method_9244("line", StringArgumentType.word())
                                        .executes(MetroMadridMod::addStationLine))))
                .then(class_2170.<class_2168>method_9247("remove")
                        .then(class_2170.method_9244("station", StringArgumentType.word())
                                .then(class_2170.method_9244("line", StringArgumentType.word())
                                        .executes(MetroMadridMod::removeStationLine))))
                .then(class_2170.<class_2168>method_9247("list")
                        .then(class_2170.method_9244("station", StringArgumentType.word())
                                .executes(MetroMadridMod::listStationLines)))
                .then(class_2170.<class_2168>method_9247("lines")
                        .executes(MetroMadridMod::listAvailableLines));
    }

    /**
     * The root tickets node passes 0 to PermissionUtil, while add and set also require the admin
     * node with 2. balance, linkDiscord and top add no requirement of their own. add accepts 1 to
     * 1,000,000 and set accepts 0 to 1,000,000, and both tag the change "mc_command".
     */
    private static LiteralArgumentBuilder<class_2168> ticketsCommand() {
        return class_2170.<class_2168>method_9247("tickets")
                .requires(PermissionUtil.requireAny(0, "metromadrid.command.tickets", "metromadrid.command.tickets.admin"))
                .then(class_2170.<class_2168>method_9247("balance")
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_44023();
                            if (player == null) {
                                return 0;
                            }
                            // getOrCreate means that checking the balance creates an account for a
                            // player who has none.
                            long balance = FareManager.getOrCreate(player).balance;
                            sendChat(ctx.getSource(), "message.metromadrid.command.tickets_balance", balance);
                            return 1;
                        }))
                .then(class_2170.<class_2168>method_9247("linkDiscord")
                        .then(class_2170.method_9244("discordId", StringArgumentType.word())
                                .executes(ctx -> {
                                    class_3222 player = ctx.getSource().method_44023();
                                    if (player == null) {
                                        return 0;
                                    }
                                    String discordId = StringArgumentType.getString(ctx, "discordId");
                                    // The reply shows discordId as held by the returned account,
                                    // not the raw argument.
                                    FareManager.FareAccount account = FareManager.linkDiscord(player, discordId);
                                    sendChat(ctx.getSource(), "message.metromadrid.command.tickets_linked", account.discordId);
                                    return 1;
                                })))
                .then(class_2170.<class_2168>method_9247("add")
                        .requires(PermissionUtil.require("metromadrid.command.tickets.admin", 2))
                        .then(class_2170.method_9244("discordId", StringArgumentType.word())
                                .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 1000000))
                                        .executes(ctx -> {
                                            String discordId = StringArgumentType.getString(ctx, "discordId");
                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                            // The reply reports account.balance as returned after
                                            // the call, not the amount argument, and reuses the
                                            // tickets_admin_set key that the set branch also uses.
                                            FareManager.FareAccount account = FareManager.addByDiscordId(discordId, amount, "mc_command");
                                            sendChat(ctx.getSource(), "message.metromadrid.command.tickets_admin_set", account.discordId, account.balance);
                                            return 1;
                                        }))))
                .then(class_2170.<class_2168>method_9247("set")
                        .requires(PermissionUtil.require("metromadrid.command.tickets.admin", 2))
                        .then(class_2170.method_9244("discordId", StringArgumentType.word())
                                .then(class_2170.method_9244("amount", IntegerArgumentType.integer(0, 1000000))
                                        .executes(ctx -> {
                                            String discordId = StringArgumentType.getString(ctx, "discordId");
                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                            FareManager.FareAccount account = FareManager.setByDiscordId(discordId, amount, "mc_command");
                                            sendChat(ctx.getSource(), "message.metromadrid.command.tickets_admin_set", account.discordId, account.balance);
                                            return 1;
                                        }))))
                .then(class_2170.<class_2168>method_9247("top")
                        .executes(ctx -> {
                            // Up to 10 accounts are labelled by name, or by discordId when the
                            // name is null or blank, and joined with ", ". Example: names "P1" and
                            // "" with balances 30 and 20 and id 123 give "P1=30, 123=20". No
                            // accounts gives "-".
                            String joined = FareManager.topAccounts(10).stream()
                                    .map(account -> (account.name != null && !account.name.isBlank() ? account.name : account.discordId) + "=" + account.balance)
                                    .reduce((a, b) -> a + ", " + b)
                                    .orElse("-");
                            sendChat(ctx.getSource(), "message.metromadrid.command.tickets_top", joined);
                            return 1;
                        }));
    }

    /**
     * The replies here are built from literal text rather than translation keys. toggle, on, off
     * and status have no requires, while balance and top pass 0 and reload and debug require the
     * admin node.
     */
    private static LiteralArgumentBuilder<class_2168> roleplayCommand() {
        return class_2170.<class_2168>method_9247("roleplay")
                .then(class_2170.<class_2168>method_9247("toggle")
                        .executes(ctx -> setRoleplayOffers(ctx.getSource(), null)))
                .then(class_2170.<class_2168>method_9247("on")
                        .executes(ctx -> setRoleplayOffers(ctx.getSource(), true)))
                .then(class_2170.<class_2168>method_9247("off")
                        .executes(ctx -> setRoleplayOffers(ctx.getSource(), false)))
                .then(class_2170.<class_2168>method_9247("status")
                        .executes(ctx -> showRoleplayOffers(ctx.getSource())))
                .then(class_2170.<class_2168>method_9247("balance")
                        .requires(PermissionUtil.requireAny(0, "metromadrid.command.roleplay", "metromadrid.command.roleplay.admin"))
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_44023();
                            if (player == null) {
                                return 0;
                            }
                            // As with tickets balance, asking creates a roleplay account on first
                            // use.
                            long balance = EuroManager.getOrCreate(player).balance;
                            ctx.getSource().method_9226(() -> class_2561.method_43470("Saldo de rolplay: " + balance + "€"), false);
                            return 1;
                        }))
                .then(class_2170.<class_2168>method_9247("top")
                        .requires(PermissionUtil.requireAny(0, "metromadrid.command.roleplay", "metromadrid.command.roleplay.admin"))
                        .executes(ctx -> {
                            // Unlike tickets top, account.name is always used as the label with no
                            // fallback, and each balance gets a "€" suffix.
                            String joined = EuroManager.top(10).stream()
                                    .map(account -> account.name + "=" + account.balance + "€")
                                    .reduce((a, b) -> a + ", " + b)
                                    .orElse("-");
                            ctx.getSource().method_9226(() -> class_2561.method_43470("Top €: " + joined), false);
                            return 1;
                        }))
                .then(class_2170.<class_2168>method_9247("reload")
                        .requires(PermissionUtil.require("metromadrid.command.roleplay.admin", 2))
                        .executes(ctx -> {
                            RoleplayManager.reload();
                            // Passes true as the second method_9226 argument here and in the debug
                            // branches, while the player-facing replies pass false.
                            ctx.getSource().method_9226(() -> class_2561.method_43470("Configuración de rolplay recargada."), true);
                            return 1;
                        }))
                .then(class_2170.<class_2168>method_9247("debug")
                        .requires(PermissionUtil.require("metromadrid.command.roleplay.admin", 2))
                        .then(class_2170.<class_2168>method_9247("start")
                                .then(class_2170.method_9244("jugador", class_2186.method_9305())
                                        .executes(ctx -> {
                                            // The reply and the return value both follow
                                            // forceOffer: 1 when an offer was sent, 0 when none
                                            // was available for the target.
                                            class_3222 target = class_2186.method_9315(ctx, "jugador");
                                            boolean offered = RoleplayManager.forceOffer(target);
                                            ctx.getSource().method_9226(
                                                    () -> class_2561.method_43470(offered
                                                            ? "Oferta enviada a " + target.method_7334().getName() + "."
                                                            : "No hay una incidencia disponible para " + target.method_7334().getName() + "."),
                                                    true);
                                            return offered ? 1 : 0;
                                        })))
                        .then(class_2170.<class_2168>method_9247("startall")
                                .executes(ctx -> {
                                    // Tries every player in method_3760().method_14571() and
                                    // counts only the successful offers. The command result equals
                                    // that count, so 0 means nobody received one.
                                    int count = 0;
                                    for (class_3222 target : ctx.getSource().method_9211().method_3760().method_14571()) {
                                        if (RoleplayManager.forceOffer(target)) {
                                            count++;
                                        }
                                    }
                                    // The copy exists because the lambda can only capture an
                                    // effectively final variable, and count changes inside the
                                    // loop.
                                    final int finalCount = count;
                                    ctx.getSource().method_9226(() -> class_2561.method_43470("Ofertas enviadas: " + finalCount + "."), true);
                                    return count;
                                }))
                        .then(class_2170.<class_2168>method_9247("skip")
                                .then(class_2170.method_9244("jugador", class_2186.method_9305())
                                        .executes(ctx -> {
                                            class_3222 target = class_2186.method_9315(ctx, "jugador");
                                            // Runs without checking whether a cooldown was active,
                                            // so it always reports success.
                                            RoleplayManager.skipCooldown(target);
                                            ctx.getSource().method_9226(() -> class_2561.method_43470("Cooldown eliminado para " + target.method_7334().getName() + "."), true);
                                            return 1;
                                        }))));
    }

    /**
     * null means toggle. The returned boolean is the resulting state in both branches, and it
     * picks the message. "§a" and "§c" are Minecraft's green and red formatting codes.
     */
    private static int setRoleplayOffers(class_2168 source, Boolean enabled) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        boolean result = enabled == null ? RoleplayManager.toggleOffers(player) : RoleplayManager.setOffersEnabled(player, enabled);
        player.method_7353(class_2561.method_43470(result ? "§aRolplay activado" : "§cRolplay desactivado"), true);
        return 1;
    }

    /**
     * Same message format as setRoleplayOffers, but it only reads offersEnabled and changes
     * nothing.
     */
    private static int showRoleplayOffers(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        boolean enabled = RoleplayManager.offersEnabled(player);
        player.method_7353(class_2561.method_43470(enabled ? "§aRolplay activado" : "§cRolplay desactivado"), true);
        return 1;
    }

    /**
     * Two executes: without a note toggleMaintenance gets false and reads no note argument; with
     * one, the greedy note captures the rest of the line.
     */
    private static LiteralArgumentBuilder<class_2168> maintenanceCommand() {
        return class_2170.<class_2168>method_9247("maintenance")
                .requires(PermissionUtil.require("metromadrid.command.maintenance", 2))
                .then(class_2170.method_9244("station", StringArgumentType.word())
                        .then(class_2170.method_9244("active", BoolArgumentType.bool())
                                .executes(ctx -> toggleMaintenance(ctx, false))
                                .then(class_2170.method_9244("note", StringArgumentType.greedyString())
                                        .executes(ctx -> toggleMaintenance(ctx, true)))));
    }

    /**
     * With no argument every station is considered; with one, the id is upper-cased and passed as
     * a filter to showDiagnostics.
     */
    private static LiteralArgumentBuilder<class_2168> diagnosticsCommand() {
        return class_2170.<class_2168>method_9247("diagnostics")
                .requires(PermissionUtil.require("metromadrid.command.diagnostics", 2))
                .executes(ctx -> showDiagnostics(ctx, null))
                .then(class_2170.method_9244("station", StringArgumentType.word())
                        .executes(ctx -> showDiagnostics(ctx, StringArgumentType.getString(ctx, "station").toUpperCase())));
    }

    /**
     * Builds a translatable message from the key and arguments and wraps it with
     * MetroText.prefixed. Every reply sent through here passes false as the second method_9226
     * argument.
     */
    private static void sendChat(class_2168 source, String key, Object... args) {
        class_2561 msg = class_2561.method_43469(key, args);
        source.method_9226(() -> MetroText.prefixed(msg), false);
    }

    /**
     * Checks run in order: station exists, action is in VALID_ACTIONS, applyStationAction
     * succeeds. Example: "stationAction sol Toggle" becomes SOL and toggle, and only a true result
     * is logged as "SOL -> toggle".
     */
    private static int performStationAction(CommandContext<class_2168> ctx) {
        String station = StringArgumentType.getString(ctx, "station").toUpperCase();
        String action = StringArgumentType.getString(ctx, "action").toLowerCase();
        if (!GroupManager.hasStation(station)) {
            sendChat(ctx.getSource(), "message.metromadrid.command.station_not_found", station);
            return 0;
        }
        if (!VALID_ACTIONS.contains(action)) {
            sendChat(ctx.getSource(), "message.metromadrid.command.invalid_action", action);
            return 0;
        }
        if (!GroupManager.applyStationAction(station, action)) {
            sendChat(ctx.getSource(), "message.metromadrid.command.station_action_fail", station);
            return 0;
        }
        GroupManager.addLog(getActor(ctx.getSource()), "station_action_cmd", station + " -> " + action);
        sendChat(ctx.getSource(), "message.metromadrid.command.station_action_ok", action, station);
        return 1;
    }

    /**
     * Same order of checks as performStationAction. The groups text is kept as typed in the call,
     * the failure message and the log detail "STATION -> groups : action".
     */
    private static int performGroupAction(CommandContext<class_2168> ctx) {
        String station = StringArgumentType.getString(ctx, "station").toUpperCase();
        String groups = StringArgumentType.getString(ctx, "groups");
        String action = StringArgumentType.getString(ctx, "action").toLowerCase();
        if (!GroupManager.hasStation(station)) {
            sendChat(ctx.getSource(), "message.metromadrid.command.station_not_found", station);
            return 0;
        }
        if (!VALID_ACTIONS.contains(action)) {
            sendChat(ctx.getSource(), "message.metromadrid.command.invalid_action", action);
            return 0;
        }
        if (!GroupManager.applyGroupAction(station, groups, action)) {
            sendChat(ctx.getSource(), "message.metromadrid.command.group_action_fail", station, groups);
            return 0;
        }
        GroupManager.addLog(getActor(ctx.getSource()), "group_action_cmd", station + " -> " + groups + " : " + action);
        sendChat(ctx.getSource(), "message.metromadrid.command.group_action_ok", action, station, groups);
        return 1;
    }

    /**
     * Resolves the typed id through the line catalog and stores the catalog's name and color, not
     * the typed text. An existing entry with the same name, ignoring case, is updated in place
     * instead of duplicated.
     */
    private static int addStationLine(CommandContext<class_2168> ctx) {
        String station = StringArgumentType.getString(ctx, "station").toUpperCase();
        String lineId = StringArgumentType.getString(ctx, "line").trim();
        if (!GroupManager.hasStation(station)) {
            sendChat(ctx.getSource(), "message.metromadrid.command.station_not_found", station);
            return 0;
        }
        StationMetadata.StationLine resolvedLine = GroupManager.stationLineFromDefinition(lineId);
        if (resolvedLine == null) {
            sendChat(ctx.getSource(), "message.metromadrid.command.station_line_unknown", lineId);
            return 0;
        }
        String line = resolvedLine.getName();
        String color = resolvedLine.getColor();
        // The list is copied so entries can be appended; the change only takes effect through
        // setStationLines below.
        List<StationMetadata.StationLine> lines = new ArrayList<>(GroupManager.getStationLines(station));
        boolean updated = false;
        // Example: the station holds "l1" and the catalog resolves the input to name "L1". The
        // entry is renamed to "L1" and given the catalog color, updated becomes true, and nothing
        // is appended.
        for (StationMetadata.StationLine existing : lines) {
            if (existing.getName().equalsIgnoreCase(line)) {
                existing.setName(line);
                existing.setColor(color);
                updated = true;
                break;
            }
        }
        if (!updated) {
            lines.add(new StationMetadata.StationLine(line, color));
        }
        // The whole list is written back in one call, whether an entry was updated or added, and
        // the log and reply keys follow the updated flag.
        GroupManager.setStationLines(station, lines);
        GroupManager.addLog(getActor(ctx.getSource()), updated ? "station_line_updated_cmd" : "station_line_added_cmd", station + " -> " + line + " " + color);
        sendChat(ctx.getSource(), updated ? "message.metromadrid.command.station_line_updated" : "message.metromadrid.command.station_line_added", line, color, station);
        return 1;
    }

    private static int removeStationLine(CommandContext<class_2168> ctx) {
        String station = StringArgumentType.getString(ctx, "station").toUpperCase();
        String line = StringArgumentType.getString(ctx, "line").trim();
        if (!GroupManager.hasStation(station)) {
            sendChat(ctx.getSource(), "message.metromadrid.command.station_not_found", station);
            return 0;
        }
        List<StationMetadata.StationLine> lines = new ArrayList<>(GroupManager.getStationLines(station));
        // The typed line is resolved through the catalog as add does (a word the catalog lacks is
        // kept as typed), then compared by name, ignoring case. Every matching entry is removed.
        StationMetadata.StationLine resolvedLine = GroupManager.stationLineFromDefinition(line);
        String lineName = resolvedLine != null ? resolvedLine.getName() : line;
        boolean removed = lines.removeIf(existing -> existing.getName().equalsIgnoreCase(lineName));
        if (!removed) {
            // Replies and the log use the line text as typed, not the resolved name. Typing a
            // catalog id therefore reports the id even though entries were matched by the resolved
            // name.
            sendChat(ctx.getSource(), "message.metromadrid.command.station_line_missing", line, station);
            return 0;
        }
        GroupManager.setStationLines(station, lines);
        GroupManager.addLog(getActor(ctx.getSource()), "station_line_removed_cmd", station + " -> " + line);
        sendChat(ctx.getSource(), "message.metromadrid.command.station_line_removed", line, station);
        return 1;
    }

    private static int listStationLines(CommandContext<class_2168> ctx) {
        String station = StringArgumentType.getString(ctx, "station").toUpperCase();
        if (!GroupManager.hasStation(station)) {
            sendChat(ctx.getSource(), "message.metromadrid.command.station_not_found", station);
            return 0;
        }
        // An empty list still counts as success and returns 1, with its own message.
        List<StationMetadata.StationLine> lines = GroupManager.getStationLines(station);
        if (lines.isEmpty()) {
            sendChat(ctx.getSource(), "message.metromadrid.command.station_line_empty", station);
            return 1;
        }
        // Each entry is shown as "NAME COLOR", and entries are joined with ", ".
        String joined = lines.stream()
                .map(line -> line.getName() + " " + line.getColor())
                .reduce((a, b) -> a + ", " + b)
                .orElse("");
        sendChat(ctx.getSource(), "message.metromadrid.command.station_line_list", station, joined);
        return 1;
    }

    private static int listAvailableLines(CommandContext<class_2168> ctx) {
        // Lists each catalog entry as "id=name color" in the iteration order of the snapshot map;
        // an empty catalog still sends the message with an empty string.
        String joined = GroupManager.getLineDefinitionsSnapshot().values().stream()
                .map(line -> line.getId() + "=" + line.getName() + " " + line.getColor())
                .reduce((a, b) -> a + ", " + b)
                .orElse("");
        sendChat(ctx.getSource(), "message.metromadrid.command.station_line_catalog", joined);
        return 1;
    }

    /**
     * Without a note the empty string is passed to setStationMaintenance. The log and reply keys
     * depend only on the active flag, not on the note.
     */
    private static int toggleMaintenance(CommandContext<class_2168> ctx, boolean hasNote) {
        String station = StringArgumentType.getString(ctx, "station").toUpperCase();
        if (!GroupManager.hasStation(station)) {
            sendChat(ctx.getSource(), "message.metromadrid.command.station_not_found", station);
            return 0;
        }
        boolean active = BoolArgumentType.getBool(ctx, "active");
        String note = hasNote ? StringArgumentType.getString(ctx, "note") : "";
        GroupManager.setStationMaintenance(station, active, note);
        GroupManager.addLog(getActor(ctx.getSource()), active ? "maintenance_on_cmd" : "maintenance_off_cmd", station);
        sendChat(ctx.getSource(), active ? "message.metromadrid.command.maintenance_on" : "message.metromadrid.command.maintenance_off", station);
        return 1;
    }

    private static int showDiagnostics(CommandContext<class_2168> ctx, String stationFilter) {
        Map<String, Object> snapshot = GroupManager.getDiagnosticsSnapshot();
        // Missing "stations" or "issues" keys fall back to empty lists, so an empty snapshot
        // prints no station lines.
        List<Map<String, Object>> stations = (List<Map<String, Object>>) snapshot.getOrDefault("stations", List.of());
        List<Map<String, Object>> issues = (List<Map<String, Object>>) snapshot.getOrDefault("issues", List.of());
        // The filter matches stationId ignoring case and uses only the first match. Up to five
        // issues with the same stationId follow it, and when none match, no diagnostics_none
        // message is sent.
        if (stationFilter != null) {
            Map<String, Object> target = stations.stream()
                    .filter(stat -> stationFilter.equalsIgnoreCase((String) stat.get("stationId")))
                    .findFirst().orElse(null);
            if (target == null) {
                sendChat(ctx.getSource(), "message.metromadrid.command.station_not_found", stationFilter);
                return 0;
            }
            sendDiagnosticsEntry(ctx, target);
            issues.stream()
                    .filter(issue -> stationFilter.equalsIgnoreCase((String) issue.get("stationId")))
                    .limit(5)
                    .forEach(issue -> sendChat(ctx.getSource(),
                            "message.metromadrid.command.diagnostics_issue",
                            issue.getOrDefault("severity", "info"),
                            issue.getOrDefault("stationId", "-"),
                            issue.getOrDefault("detail", "")));
        } else {
            // The unfiltered view shows only the first five stations and the first five issues.
            // diagnostics_none is sent only when the whole issue list is empty.
            stations.stream().limit(5).forEach(stat -> sendDiagnosticsEntry(ctx, stat));
            if (issues.isEmpty()) {
                sendChat(ctx.getSource(), "message.metromadrid.command.diagnostics_none");
            } else {
                issues.stream().limit(5).forEach(issue -> sendChat(ctx.getSource(), "message.metromadrid.command.diagnostics_issue",
                        issue.getOrDefault("severity", "info"),
                        issue.getOrDefault("stationId", "-"),
                        issue.getOrDefault("detail", "")));
            }
        }
        return 1;
    }

    private static void sendDiagnosticsEntry(CommandContext<class_2168> ctx, Map<String, Object> stat) {
        // Every numeric field goes through numberFromMap, so a missing or non-numeric value shows
        // as 0 instead of failing the command.
        String id = String.valueOf(stat.getOrDefault("stationId", "-"));
        int lightsOn = numberFromMap(stat, "lightsOn");
        int lightsTotal = numberFromMap(stat, "lightsTotal");
        int redOn = numberFromMap(stat, "redstoneOn");
        int redTotal = numberFromMap(stat, "redstoneTotal");
        int disabled = numberFromMap(stat, "disabled");
        sendChat(ctx.getSource(), "message.metromadrid.command.diagnostics_header", id, lightsOn, lightsTotal, redOn, redTotal, disabled);
    }

    /**
     * Any exception from method_9214 is swallowed and "console" is used as the actor, so addLog
     * always receives a name.
     */
    private static String getActor(class_2168 source) {
        try {
            return source.method_9214();
        } catch (Exception ignored) {
            return "console";
        }
    }

    /**
     * Accepts any Number subtype and truncates with intValue. Example: a Double of 3.9 gives 3,
     * and a missing key or a String value gives 0.
     */
    private static int numberFromMap(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Number number) {
            return number.intValue();
        }
        return 0;
    }
}
