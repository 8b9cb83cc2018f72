/*
 * Runs a server-side job system: task points registered in the world are offered at random to
 * online players, and a player who accepts one works it and is paid when it is done. tick drives
 * each online player through a schedule (NEXT_OFFER), a pending offer (OFFERS) and an accepted
 * task (ACTIVE). RESERVATIONS ties each task id to one player, so a reserved point is not offered
 * to anyone else. The task path is offerRandom, respond, beginWork (from tick or openWork), then
 * interactMarker or interactSignalBlock plus submitSignalCalibration, ending in complete or
 * cancel. init must run first, because the save methods do nothing while the file paths are null,
 * and unload writes the three JSON files before it clears every map.
 */
package com.ralletix.metro.roleplay;

import com.ralletix.metro.block.RoleplayWorkMarkerBlock;
import com.ralletix.metro.blockentity.RoleplayTaskPointBlockEntity;
import com.ralletix.metro.group.GroupManager;
import com.ralletix.metro.networking.Packets;
import com.ralletix.metro.registry.ModBlocks;
import com.ralletix.metro.registry.ModItems;
import com.ralletix.metro.util.MetroText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * All state is held in static fields, so every caller shares one set of maps and one config.
 */
public final class RoleplayManager {

    /**
     * Pretty printing keeps the three JSON files readable when they are edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * One shared generator drives point shuffling, objective placement, signal targets and offer
     * cooldowns.
     */
    private static final Random RANDOM = new Random();

    /**
     * Keys have the form "dimension id:packed position". The key method and loadPoints build this
     * same string, so a point saved to disk and loaded again maps back to the same entry.
     */
    private static final Map<String, PointRef> POINTS = new HashMap<>();
    /**
     * Holds at most one pending offer per player. A new offer for the same player replaces the old
     * one.
     */
    private static final Map<UUID, PendingOffer> OFFERS = new HashMap<>();
    /**
     * Holds at most one accepted task per player. While a player has an entry here, tick skips all
     * offer handling for them.
     */
    private static final Map<UUID, ActiveTask> ACTIVE = new HashMap<>();
    /**
     * Maps a task id to the player who accepted it. The entry is added in respond and removed by
     * complete, cancel, cleanupOfflineTasks and unregisterPoint. offerRandom skips any point whose
     * id is present.
     */
    private static final Map<String, UUID> RESERVATIONS = new HashMap<>();
    /**
     * Stores the tick at which a player may next receive an offer. When a player has no entry,
     * tick seeds one using the join delay.
     */
    private static final Map<UUID, Long> NEXT_OFFER = new HashMap<>();

    /**
     * Lists the players who opted out of offers. This set is the only per-player state written to
     * disk, in roleplay_preferences.json.
     */
    private static final Set<UUID> DISABLED_OFFERS = new HashSet<>();

    /**
     * The paths stay null until init succeeds and are set back to null by unload. Every load and
     * save method checks for null and returns early.
     */
    private static Path configPath;
    private static Path pointsPath;
    private static Path preferencesPath;
    /**
     * The derived tick fields stay zero until normalize runs, which loadConfig does on init. Code
     * that reads the tick fields therefore depends on init having run.
     */
    private static Config config = new Config();

    private RoleplayManager() {
    }

    /**
     * If GroupManager has no data directory, the method returns early with the paths still null,
     * so nothing is loaded or saved. Otherwise it loads the config, then the points, then the
     * preferences.
     */
    public static void init(MinecraftServer server) {
        Path dir = GroupManager.getDataDir();
        if (dir == null) return;
        configPath = dir.resolve("roleplay_config.json");
        pointsPath = dir.resolve("roleplay_points.json");
        preferencesPath = dir.resolve("roleplay_preferences.json");
        loadConfig();
        loadPoints();
        loadPreferences();
    }

    /**
     * Saving must come before clearing, because savePoints and savePreferences serialise the live
     * maps. Nulling the paths afterwards turns any later save into a no-op until the next init.
     */
    public static void unload() {
        saveConfig();
        savePoints();
        savePreferences();
        POINTS.clear();
        OFFERS.clear();
        ACTIVE.clear();
        RESERVATIONS.clear();
        NEXT_OFFER.clear();
        DISABLED_OFFERS.clear();
        OBJECTIVE_OWNERS.clear();
        configPath = null;
        pointsPath = null;
        preferencesPath = null;
    }

    /**
     * Returns a normalized copy, so callers cannot change the live config through it.
     */
    public static Config config() {
        return config.copy();
    }

    /**
     * Re-reads only the config file. Points, preferences and all runtime maps are left as they
     * are.
     */
    public static void reload() {
        loadConfig();
    }

    /**
     * Does nothing when the point has no world or when the world's field_9236 flag is set. A point
     * registered again at the same position replaces the earlier entry, and the points file is
     * rewritten on every call.
     */
    public static void registerPoint(RoleplayTaskPointBlockEntity point) {
        if (point.method_10997() == null || point.method_10997().field_9236) return;
        POINTS.put(key(point.method_10997(), point.method_11016()), new PointRef(
                point.method_10997().method_27983().method_29177().toString(),
                point.method_11016().method_10063(),
                point.getTaskId()));
        savePoints();
    }

    /**
     * Also frees any reservation held on this point's task id, then rewrites the points file.
     */
    public static void unregisterPoint(RoleplayTaskPointBlockEntity point) {
        if (point.method_10997() != null) POINTS.remove(key(point.method_10997(), point.method_11016()));
        RESERVATIONS.remove(point.getTaskId());
        savePoints();
    }

    /**
     * Reads the time from the level returned by method_30002 once per call, and uses that value as
     * the clock for every schedule compared in this pass.
     */
    public static void tick(MinecraftServer server) {
        long now = server.method_30002().method_8510();
        // Runs the scan for disconnected players once every 20 ticks, not on every tick.
        if (now % 20L == 0L) cleanupOfflineTasks(server);
        for (class_3222 player : server.method_3760().method_14571()) {
            var task = ACTIVE.get(player.method_5667());
            if (task != null) {
                RoleplayTaskPointBlockEntity point = resolve(server, task.point);
                // Cancellation takes priority: the point can no longer be resolved, the deadline
                // has passed, or a started task's player has left the active area.
                if (point == null || now >= task.expiresAt || (task.started && !isInActiveArea(player, point))) {
                    cancel(player, "La incidencia ha caducado o te has alejado demasiado.");
                } else if (!task.started && isInRange(player, point)) {
                    beginWork(player, point, task, now);
                } else if (task.started && now - task.lastGuidanceTick >= 20L) {
                    sendObjectiveGuidance(player, point, task, now);
                } else if (!task.started && now - task.lastGuidanceTick >= 20L) {
                    task.lastGuidanceTick = now;
                    sendNavigationActionbar(player, point.getTaskType(), point.method_11016(), "");
                }
                // A player with an active task never reaches the offer logic below.
                continue;
            }
            // Every 20 ticks, a player without a task loses any leftover tagged task tools.
            if (now % 20L == 0L) removeAllRoleplayTools(player);
            // For opted-out players, any pending offer and schedule is dropped on every tick, so
            // none can build up.
            if (DISABLED_OFFERS.contains(player.method_5667())) {
                OFFERS.remove(player.method_5667());
                NEXT_OFFER.remove(player.method_5667());
                continue;
            }
            PendingOffer pending = OFFERS.get(player.method_5667());
            // An expired offer is discarded and a new cooldown is drawn. Because expiresAt stays
            // at Long.MAX_VALUE until markOfferShown runs, an offer that was never shown does not
            // expire here.
            if (pending != null && now >= pending.expiresAt) {
                OFFERS.remove(player.method_5667());
                scheduleNext(player.method_5667(), now);
            }
            // The first time a player is seen with neither an offer nor a schedule, they only
            // receive the join delay; the offer is tried on a later tick. For example, the default
            // 60 seconds gives now + 1200 ticks.
            if (!OFFERS.containsKey(player.method_5667()) && !NEXT_OFFER.containsKey(player.method_5667())) {
                NEXT_OFFER.put(player.method_5667(), now + config.joinDelayTicks);
                continue;
            }
            // An offer is attempted only when nothing is pending and the scheduled tick has been
            // reached.
            if (!OFFERS.containsKey(player.method_5667()) && now >= NEXT_OFFER.getOrDefault(player.method_5667(), 0L)) {
                offerRandom(server, player, now);
            }
        }
    }

    /**
     * Collects the points in the player's current dimension that are not reserved, shuffles them,
     * and picks the first one that resolves, is enabled and has passed its availability tick. When
     * nothing qualifies, the next offer is rescheduled and false is returned. True is returned
     * only after an offer packet has been sent.
     */
    private static boolean offerRandom(MinecraftServer server, class_3222 player, long now) {
        List<PointRef> candidates = new ArrayList<>();
        for (PointRef ref : POINTS.values()) {
            if (!ref.dimension.equals(player.method_37908().method_27983().method_29177().toString())) continue;
            if (RESERVATIONS.containsKey(ref.taskId)) continue;
            candidates.add(ref);
        }
        if (candidates.isEmpty()) {
            scheduleNext(player.method_5667(), now);
            return false;
        }
        // Shuffling means that repeated offers do not always favour the same point among equal
        // candidates.
        Collections.shuffle(candidates, RANDOM);
        RoleplayTaskPointBlockEntity point = null;
        PointRef selected = null;
        for (PointRef ref : candidates) {
            RoleplayTaskPointBlockEntity resolved = resolve(server, ref);
            if (resolved != null && resolved.isEnabled() && now >= resolved.getAvailableAfterTick()) {
                point = resolved;
                selected = ref;
                break;
            }
        }
        if (point == null || selected == null) {
            scheduleNext(player.method_5667(), now);
            return false;
        }
        // The station name is worked out once, when the offer is made, and stored for the
        // acceptance message.
        String stationName = nearestStationName(selected);
        PendingOffer offer = new PendingOffer(selected, stationName);
        OFFERS.put(player.method_5667(), offer);
        Packets.sendRoleplayOffer(player, point, stationName);
        return true;
    }

    /**
     * Refused for a player with an active task or for an opted-out player. Otherwise it drops any
     * pending offer and schedule and tries an offer at once. If that fails, offerRandom has
     * already drawn a new cooldown.
     */
    public static boolean forceOffer(class_3222 player) {
        if (player == null || ACTIVE.containsKey(player.method_5667()) || DISABLED_OFFERS.contains(player.method_5667())) {
            return false;
        }
        OFFERS.remove(player.method_5667());
        NEXT_OFFER.remove(player.method_5667());
        return offerRandom(player.field_13995, player, player.method_51469().method_8510());
    }

    /**
     * Setting the next tick to the current tick makes the next tick pass try an offer, provided no
     * offer is still pending.
     */
    public static void skipCooldown(class_3222 player) {
        if (player == null || ACTIVE.containsKey(player.method_5667())) return;
        NEXT_OFFER.put(player.method_5667(), player.method_51469().method_8510());
    }

    /**
     * Responses that are late, unmatched or stale are ignored, so only an answer to the current,
     * unexpired offer for the same task id is handled. The offer is removed before the opt-out
     * check, so an opted-out player's answer clears the offer without drawing a new cooldown.
     */
    public static void respond(class_3222 player, String taskId, boolean accepted) {
        PendingOffer offer = OFFERS.get(player.method_5667());
        long now = player.method_51469().method_8510();
        if (offer == null || now >= offer.expiresAt || !offer.point.taskId.equals(taskId)) return;
        OFFERS.remove(player.method_5667());
        if (DISABLED_OFFERS.contains(player.method_5667())) return;
        RoleplayTaskPointBlockEntity point = resolve(player.field_13995, offer.point);
        // A refusal, a point that can no longer be resolved, a disabled point, or a reservation
        // that someone else took in the meantime all lead to a new cooldown instead of a task.
        if (!accepted || point == null || !point.isEnabled() || RESERVATIONS.containsKey(taskId)) {
            scheduleNext(player.method_5667(), now);
            return;
        }
        RESERVATIONS.put(taskId, player.method_5667());
        // The requested step count is the type's default multiplied by the difficulty, with a
        // minimum of 1. For example, 3 × 2 gives 6. For every type except signalling, beginWork
        // later replaces this with the number of markers actually placed.
        int steps = Math.max(1, point.getTaskType().defaultSteps() * point.getDifficulty());
        // The task deadline is the point's time limit after acceptance, at 20 ticks per second.
        ACTIVE.put(player.method_5667(), new ActiveTask(offer.point, now + point.getTimeoutSeconds() * 20L, steps, 0, now));
        // The acceptance message shows the station worked out at offer time and the exact block
        // coordinates of the point.
        player.method_43496(class_2561.method_43470("§aIncidencia aceptada: §f" + point.getDisplayName()
                + " §7- Estación: §b" + offer.stationName
                + " §7- Punto de trabajo: §fX " + point.method_11016().method_10263() + " Y " + point.method_11016().method_10264() + " Z " + point.method_11016().method_10260()));
        // The first status packet reports 0 of steps and tells the player to reach the work point.
        Packets.sendRoleplayStatus(player, point, 0, steps, "Llega al punto de trabajo.", "");
    }

    /**
     * Lets work start from an interaction with the point, but only for the player's own task id
     * and only when they are inside work range.
     */
    public static void openWork(class_3222 player, RoleplayTaskPointBlockEntity point) {
        ActiveTask task = ACTIVE.get(player.method_5667());
        if (task == null || !task.point.taskId.equals(point.getTaskId()) || !isInRange(player, point)) return;
        beginWork(player, point, task, player.method_51469().method_8510());
    }

    /**
     * The started flag makes repeated calls harmless. It is set before the checks that follow, but
     * cancel removes the whole task if a check fails.
     */
    private static void beginWork(class_3222 player, RoleplayTaskPointBlockEntity point, ActiveTask task, long now) {
        if (task.started) return;
        task.started = true;
        // Signalling does not use markers. It needs a non-empty block directly below the point,
        // and that block becomes the calibration target.
        if (point.getTaskType() == RoleplayTaskType.SIGNALLING) {
            class_2338 target = point.method_11016().method_10074();
            if (player.method_51469().method_8320(target).method_26215()) {
                cancel(player, "El punto de señalización necesita un bloque técnico justo debajo.");
                return;
            }
            // Signalling has a single step. The targets are an aspect from 0 to 2, a route of 0 or
            // 1, and a power from 20 to 100 in steps of 10 (20 + 0..8 × 10).
            task.steps = 1;
            task.signalTarget = target;
            task.signalAspect = RANDOM.nextInt(3);
            task.signalRoute = RANDOM.nextInt(2);
            task.signalPower = 20 + RANDOM.nextInt(9) * 10;
            issueTool(player, point.getTaskType(), point.getTaskId());
            player.method_43496(class_2561.method_43470("§bTrabajo iniciado: §fcalibración de señalización"));
            player.method_43496(class_2561.method_43470("§7Usa el destornillador sobre el bloque técnico inferior para abrir el panel."));
            sendObjectiveGuidance(player, point, task, now);
            return;
        }
        // Places markers around the point. The final step count is how many were placed, which can
        // differ from the request: a request of 1 asks for 2, and scarce free space can give
        // fewer.
        task.objectives.addAll(createObjectives(player.method_51469(), point.method_11016(), point.getTaskType(), task.steps, player.method_5667()));
        // When no marker could be placed at all, the task is cancelled instead of being left with
        // nothing to do.
        if (task.objectives.isEmpty()) {
            cancel(player, "No hay espacio libre para preparar la incidencia.");
            return;
        }
        task.steps = task.objectives.size();
        issueTool(player, point.getTaskType(), point.getTaskId());
        player.method_43496(class_2561.method_43470("§bTrabajo iniciado: §f" + point.getTaskType().objectiveText()));
        player.method_43496(class_2561.method_43470("§7Usa " + toolName(point.getTaskType()) + " con clic derecho sobre los objetivos."));
        sendObjectiveGuidance(player, point, task, now);
    }

    /**
     * Each click is checked in order: marker ownership, task state, reservation, objective
     * membership, order, distance and tool. A hit is counted only after all of these pass.
     */
    public static void interactMarker(class_3222 player, class_2338 markerPos, class_1268 hand) {
        ActiveTask task = ACTIVE.get(player.method_5667());
        long now = player.method_51469().method_8510();
        String ownerKey = objectiveKey(player.method_37908(), markerPos);
        UUID owner = OBJECTIVE_OWNERS.get(ownerKey);
        // A marker with no entry in OBJECTIVE_OWNERS is removed when clicked. This includes
        // markers placed before unload cleared that map.
        if (owner == null) {
            removeMarker(player.method_51469(), markerPos);
            return;
        }
        if (!owner.equals(player.method_5667())) {
            player.method_7353(class_2561.method_43470("§cEste objetivo pertenece a otra incidencia."), true);
            return;
        }
        // Clicks are ignored when the task has not started or every objective is already done.
        if (task == null || !task.started || task.progress >= task.objectives.size()) return;
        RoleplayTaskPointBlockEntity point = resolve(player.field_13995, task.point);
        // The reservation must still belong to this player. A task whose reservation was released
        // stops accepting hits.
        if (point == null || !player.method_5667().equals(RESERVATIONS.get(task.point.taskId))) return;
        if (!task.objectives.contains(markerPos) || task.completedObjectives.contains(markerPos)) return;
        // Ordered types must be worked in list order. For unordered types, the expected position
        // is simply the clicked marker, so any remaining objective is accepted.
        boolean ordered = requiresOrder(point.getTaskType());
        class_2338 expected = ordered ? task.objectives.get(task.progress) : markerPos;
        if (ordered && !expected.equals(markerPos)) {
            player.method_7353(class_2561.method_43470("§cEse no es el siguiente objetivo."), true);
            return;
        }
        // The distance is treated as squared, as in isInRange, so 9.0 allows at most 3 blocks from
        // the marker centre. Clicks from farther away are ignored without a message.
        if (player.method_5649(markerPos.method_10263() + 0.5, markerPos.method_10264() + 0.5, markerPos.method_10260() + 0.5) > 9.0) return;
        class_1799 held = player.method_5998(hand);
        if (!isCorrectTool(held, point.getTaskType(), point.getTaskId())) {
            player.method_7353(class_2561.method_43470("§cNecesitas " + toolName(point.getTaskType()) + "."), true);
            return;
        }
        // Hits are counted per marker, and merge returns the new count. For TRACK_REPAIR, which
        // needs 2 hits, the first click shows the inspection text and the second completes the
        // marker.
        int hits = task.objectiveHits.merge(markerPos, 1, Integer::sum);
        int requiredHits = requiredInteractions(point.getTaskType());
        playWorkEffect(player.method_51469(), markerPos, point.getTaskType(), hits);
        if (hits < requiredHits) {
            player.method_7353(class_2561.method_43470("§e" + actionProgress(point.getTaskType(), hits, requiredHits)), true);
            return;
        }
        // The previous completed objective is read before it is overwritten, so the cable line can
        // be drawn from it.
        class_2338 previous = task.lastCompletedObjective;
        removeMarker(player.method_51469(), markerPos);
        task.completedObjectives.add(markerPos);
        task.lastCompletedObjective = markerPos;
        task.progress++;
        // Only ELECTRICAL_CHECK draws a particle line, and only from its second completed terminal
        // onwards, because the first has no previous terminal.
        if (point.getTaskType() == RoleplayTaskType.ELECTRICAL_CHECK && previous != null) {
            drawCableParticles(player.method_51469(), previous, markerPos);
        }
        // The task completes when progress reaches steps. Otherwise guidance moves on to the next
        // objective straight away instead of waiting for the 20-tick throttle.
        if (task.progress >= task.steps) complete(player, point, task, now);
        else sendObjectiveGuidance(player, point, task, now);
    }

    /**
     * Returns field_5811 when the click does not concern this player's signal target, and
     * field_5814 when it does but the distance or tool check fails. Only a successful opening of
     * the panel returns field_5812. The squared limit of 16.0 means 4 blocks.
     */
    public static class_1269 interactSignalBlock(class_3222 player, class_2338 pos, class_1268 hand) {
        ActiveTask task = ACTIVE.get(player.method_5667());
        if (task == null || !task.started || task.signalTarget == null || !task.signalTarget.equals(pos)) return class_1269.field_5811;
        RoleplayTaskPointBlockEntity point = resolve(player.field_13995, task.point);
        if (point == null || point.getTaskType() != RoleplayTaskType.SIGNALLING) return class_1269.field_5811;
        if (player.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) > 16.0) return class_1269.field_5814;
        if (!isCorrectTool(player.method_5998(hand), point.getTaskType(), point.getTaskId())) {
            player.method_7353(class_2561.method_43470("§cNecesitas el destornillador de señalización."), true);
            return class_1269.field_5814;
        }
        // The target values are sent with the panel, and submitSignalCalibration later compares
        // the player's answer against the same values.
        Packets.openSignalCalibration(player, point.getTaskId(), pos, task.signalAspect, task.signalRoute, task.signalPower);
        return class_1269.field_5812;
    }

    /**
     * Aspect, route and power must all match the stored targets exactly. A wrong answer plays a
     * sound and reopens the panel, leaving the task unchanged. The player must still be within the
     * non-cleaning active area of 14 blocks.
     */
    public static void submitSignalCalibration(class_3222 player, String taskId, int aspect, int route, int power) {
        ActiveTask task = ACTIVE.get(player.method_5667());
        if (task == null || !task.started || !task.point.taskId.equals(taskId) || task.signalTarget == null) return;
        RoleplayTaskPointBlockEntity point = resolve(player.field_13995, task.point);
        if (point == null || point.getTaskType() != RoleplayTaskType.SIGNALLING || !isInActiveArea(player, point)) return;
        if (aspect != task.signalAspect || route != task.signalRoute || power != task.signalPower) {
            player.method_43496(class_2561.method_43470("§cCalibración incorrecta. Revisa los valores objetivo."));
            player.method_51469().method_8396(null, task.signalTarget, class_3417.field_14962, class_3419.field_15245, 0.6f, 0.55f);
            Packets.openSignalCalibration(player, point.getTaskId(), task.signalTarget, task.signalAspect, task.signalRoute, task.signalPower);
            return;
        }
        class_3218 level = player.method_51469();
        level.method_14199(class_2398.field_11207, task.signalTarget.method_10263() + 0.5, task.signalTarget.method_10264() + 1.0, task.signalTarget.method_10260() + 0.5, 24, 0.25, 0.45, 0.25, 0.03);
        level.method_8396(null, task.signalTarget, class_3417.field_14709, class_3419.field_15245, 0.6f, 1.45f);
        // Progress is set to 1 to match the single signalling step before the task completes.
        task.progress = 1;
        complete(player, point, task, level.method_8510());
    }

    /**
     * Maps each placed marker key, in the same "dimension:packed position" form, to the player who
     * owns it. This map is kept only in memory.
     */
    private static final Map<String, UUID> OBJECTIVE_OWNERS = new HashMap<>();

    /**
     * Samples random offsets within a horizontal disc around the point, at the point's own height.
     * PLATFORM_CLEANING uses a radius of 20, a cap of 16 and 900 attempts. Other types use a
     * radius of 8, a cap of 10 and 300 attempts. For example, a cleaning request of 30 is capped
     * to 16, and a request of 6 for another type stays at 6.
     */
    private static List<class_2338> createObjectives(class_3218 level, class_2338 origin, RoleplayTaskType type, int requested, UUID owner) {
        List<class_2338> choices = new ArrayList<>();
        int radius = type == RoleplayTaskType.PLATFORM_CLEANING ? 20 : 8;
        int desired = Math.min(type == RoleplayTaskType.PLATFORM_CLEANING ? 16 : 10, Math.max(2, requested));
        int attempts = type == RoleplayTaskType.PLATFORM_CLEANING ? 900 : 300;
        for (int attempt = 0; attempt < attempts && choices.size() < desired; attempt++) {
            int dx = RANDOM.nextInt(radius * 2 + 1) - radius;
            int dz = RANDOM.nextInt(radius * 2 + 1) - radius;
            // Rejects corners outside the circle and the point's own column, where dx and dz are
            // both 0.
            if (dx * dx + dz * dz > radius * radius || dx == 0 && dz == 0) continue;
            class_2338 pos = new class_2338(origin.method_10263() + dx, origin.method_10264(), origin.method_10260() + dz);
            if (!isSafeObjectivePosition(level, pos)) continue;
            if (choices.contains(pos)) continue;
            choices.add(pos);
        }
        // The shuffled order becomes the objectives list, and for ordered types it is the sequence
        // the player must follow.
        Collections.shuffle(choices, RANDOM);
        List<class_2338> objectives = new ArrayList<>(choices);
        RoleplayWorkMarkerBlock.ObjectiveKind kind = objectiveKind(type);
        for (class_2338 objective : objectives) {
            // Each marker's KIND property is set from the task type, and its owner is recorded so
            // interactMarker can check it.
            level.method_8652(objective, ModBlocks.ROLEPLAY_WORK_MARKER.method_9564()
                    .method_11657(RoleplayWorkMarkerBlock.KIND, kind), 3);
            OBJECTIVE_OWNERS.put(objectiveKey(level, objective), owner);
        }
        return objectives;
    }

    // Free spot with a block below that has a collision shape.
    private static boolean isSafeObjectivePosition(class_1937 level, class_2338 pos) {
        // The objective position itself must be empty, so an existing block is never overwritten.
        if (!level.method_8320(pos).method_26215()) return false;
        class_2338 below = pos.method_10074();
        return !level.method_8320(below).method_26215()
                && !level.method_8320(below).method_26220(level, below).method_1110();
    }

    /**
     * Signalling always points at its calibration block. Other types point at nextObjective. If
     * there is none, lastGuidanceTick is left unchanged.
     */
    private static void sendObjectiveGuidance(class_3222 player, RoleplayTaskPointBlockEntity point, ActiveTask task, long now) {
        if (point.getTaskType() == RoleplayTaskType.SIGNALLING && task.signalTarget != null) {
            task.lastGuidanceTick = now;
            class_2338 target = task.signalTarget;
            player.method_51469().method_14199(class_2398.field_11207, target.method_10263() + 0.5, target.method_10264() + 1.05,
                    target.method_10260() + 0.5, 5, 0.12, 0.25, 0.12, 0.01);
            sendNavigationActionbar(player, point.getTaskType(), target, " §7| §dCalibrar bloque inferior");
            return;
        }
        class_2338 target = nextObjective(player, task, requiresOrder(point.getTaskType()));
        if (target == null) return;
        task.lastGuidanceTick = now;
        player.method_51469().method_14199(objectiveParticle(point.getTaskType()), target.method_10263() + 0.5, target.method_10264() + 0.55,
                target.method_10260() + 0.5, 10, 0.16, 0.35, 0.16, 0.015);
        // The shown index is progress + 1, so with 2 of 6 done the player sees 3/6.
        sendNavigationActionbar(player, point.getTaskType(), target,
                " §7| §dObjetivo " + (task.progress + 1) + "/" + task.steps);
    }

    /**
     * The distance is the square root of the squared distance, rounded up. For example, 10.2 is
     * shown as 11 m.
     */
    private static void sendNavigationActionbar(class_3222 player, RoleplayTaskType type, class_2338 target, String suffix) {
        class_2338 current = player.method_24515();
        int distance = (int) Math.ceil(Math.sqrt(player.method_5649(
                target.method_10263() + 0.5, target.method_10264() + 0.5, target.method_10260() + 0.5)));
        player.method_7353(class_2561.method_43470("§6" + type.title() + " §7| §aDestino §fX " + target.method_10263()
                + " Y " + target.method_10264() + " Z " + target.method_10260()
                + " §7| §bActual §fX " + current.method_10263() + " Y " + current.method_10264() + " Z " + current.method_10260()
                + " §7| §e" + distance + " m" + suffix), true);
    }

    /**
     * The response window starts only when the client reports that the offer was shown, and it
     * lasts a fixed 600 ticks, which is 30 seconds.
     */
    public static void markOfferShown(class_3222 player, String taskId) {
        PendingOffer offer = OFFERS.get(player.method_5667());
        if (offer != null && offer.point.taskId.equals(taskId)) {
            offer.expiresAt = player.method_51469().method_8510() + config.offerResponseTicks;
        }
    }

    public static void work(class_3222 player, String taskId, String key) {
        // Sin uso: las acciones se realizan interactuando con el entorno.
    }

    /**
     * Works even without an active task, because cancel still sends the message, closes the panel
     * and draws a new cooldown.
     */
    public static void abandon(class_3222 player) {
        cancel(player, "Has abandonado la incidencia.");
    }

    /**
     * Returns false for a null player, and true otherwise unless the player has opted out.
     */
    public static boolean offersEnabled(class_3222 player) {
        return player != null && !DISABLED_OFFERS.contains(player.method_5667());
    }

    /**
     * Enabling restarts the join delay. Disabling drops any pending offer and schedule and clears
     * the offer on the client. The file is rewritten only when the set actually changed. The
     * method returns the requested state, not whether anything changed.
     */
    public static boolean setOffersEnabled(class_3222 player, boolean enabled) {
        if (player == null) return false;
        UUID playerId = player.method_5667();
        boolean changed;
        if (enabled) {
            changed = DISABLED_OFFERS.remove(playerId);
            NEXT_OFFER.put(playerId, player.method_51469().method_8510() + config.joinDelayTicks);
        } else {
            changed = DISABLED_OFFERS.add(playerId);
            OFFERS.remove(playerId);
            NEXT_OFFER.remove(playerId);
            Packets.clearRoleplayOffer(player);
        }
        if (changed) savePreferences();
        return enabled;
    }

    public static boolean toggleOffers(class_3222 player) {
        return setOffersEnabled(player, !offersEnabled(player));
    }

    /**
     * Frees the point in this order: the task, its markers, its tools and its reservation. It then
     * sets the point's availability to the respawn time in ticks (for example, 120 seconds gives
     * now + 2400), pays the reward through EuroManager and draws the next offer cooldown.
     */
    private static void complete(class_3222 player, RoleplayTaskPointBlockEntity point, ActiveTask task, long now) {
        ACTIVE.remove(player.method_5667());
        cleanupMarkers(player.method_51469(), task);
        removeTaskTools(player, point.getTaskId());
        RESERVATIONS.remove(point.getTaskId());
        point.setAvailableAfterTick(now + point.getRespawnSeconds() * 20L);
        var account = EuroManager.add(player, point.getReward(), "roleplay_" + point.getTaskType().id());
        player.method_51469().method_14199(class_2398.field_11211, point.method_11016().method_10263() + 0.5,
                point.method_11016().method_10264() + 0.7, point.method_11016().method_10260() + 0.5, 18, 0.35, 0.35, 0.35, 0.03);
        player.method_51469().method_8396(null, point.method_11016(), class_3417.field_14709, class_3419.field_15248, 0.65f, 1.25f);
        player.method_43496(class_2561.method_43470("§6+" + point.getReward() + "€ §aIncidencia completada. Saldo: " + account.balance + "€"));
        Packets.finishRoleplayWork(player, point.getReward(), account.balance);
        scheduleNext(player.method_5667(), now);
    }

    /**
     * Handles a missing task. The message, the close packet and the new cooldown are sent in every
     * case.
     */
    private static void cancel(class_3222 player, String reason) {
        ActiveTask task = ACTIVE.remove(player.method_5667());
        if (task != null) {
            cleanupMarkers(player.method_51469(), task);
            removeTaskTools(player, task.point.taskId);
            RESERVATIONS.remove(task.point.taskId);
        }
        player.method_43496(class_2561.method_43470("§c" + reason));
        Packets.closeRoleplayWork(player, reason);
        scheduleNext(player.method_5667(), player.method_51469().method_8510());
    }

    /**
     * Fails when the player and the point are in different level objects. The range is the smaller
     * of the point's radius and maxWorkRadius, plus 0.5, compared as a square. For example, a
     * radius of 20 with a maximum of 12 gives 12.5², which is 156.25.
     */
    private static boolean isInRange(class_3222 player, RoleplayTaskPointBlockEntity point) {
        if (player.method_37908() != point.method_10997()) return false;
        double range = Math.min(point.getRadius(), config.maxWorkRadius) + 0.5;
        return player.method_5649(point.method_11016().method_10263() + 0.5, point.method_11016().method_10264() + 0.5, point.method_11016().method_10260() + 0.5) <= range * range;
    }

    /**
     * Uses a fixed 24 blocks for cleaning and 14 for other types. These are wider than the
     * objective radii of 20 and 8, so every placed marker stays inside the area.
     */
    private static boolean isInActiveArea(class_3222 player, RoleplayTaskPointBlockEntity point) {
        if (player.method_37908() != point.method_10997()) return false;
        double range = point.getTaskType() == RoleplayTaskType.PLATFORM_CLEANING ? 24.0 : 14.0;
        return player.method_5649(point.method_11016().method_10263() + 0.5, point.method_11016().method_10264() + 0.5, point.method_11016().method_10260() + 0.5) <= range * range;
    }

    /**
     * Passes every objective, completed or not, to removeMarker, which only removes blocks that
     * are still markers.
     */
    private static void cleanupMarkers(class_1937 level, ActiveTask task) {
        for (class_2338 pos : task.objectives) removeMarker(level, pos);
    }

    /**
     * The owner entry is always dropped, but the block is removed only if it is still a work
     * marker, so anything placed there since then is kept.
     */
    private static void removeMarker(class_1937 level, class_2338 pos) {
        OBJECTIVE_OWNERS.remove(objectiveKey(level, pos));
        if (level.method_8320(pos).method_27852(ModBlocks.ROLEPLAY_WORK_MARKER)) {
            level.method_8650(pos, false);
        }
    }

    /**
     * Uses the same string form as key, so marker keys and point keys follow one format.
     */
    private static String objectiveKey(class_1937 level, class_2338 pos) {
        return level.method_27983().method_29177() + ":" + pos.method_10063();
    }

    /**
     * The switch covers every task type with no default, so a new enum constant needs a case here.
     */
    private static RoleplayWorkMarkerBlock.ObjectiveKind objectiveKind(RoleplayTaskType type) {
        return switch (type) {
            case TRACK_REPAIR -> RoleplayWorkMarkerBlock.ObjectiveKind.RAIL_GAP;
            case PLATFORM_CLEANING -> RoleplayWorkMarkerBlock.ObjectiveKind.TRASH;
            case ELECTRICAL_CHECK -> RoleplayWorkMarkerBlock.ObjectiveKind.CABLE_TERMINAL;
            case SIGNALLING -> RoleplayWorkMarkerBlock.ObjectiveKind.SIGNAL_PANEL;
            case PASSENGER_ASSISTANCE -> RoleplayWorkMarkerBlock.ObjectiveKind.PASSENGER_POINT;
            case TECHNICAL_EMERGENCY -> RoleplayWorkMarkerBlock.ObjectiveKind.EMERGENCY_CABINET;
        };
    }

    /**
     * Each task type has its own tool item. isCorrectTool compares against this same mapping.
     */
    private static class_1792 toolFor(RoleplayTaskType type) {
        return switch (type) {
            case TRACK_REPAIR -> ModItems.ROLEPLAY_RAIL_SECTION;
            case PLATFORM_CLEANING -> ModItems.ROLEPLAY_BROOM;
            case ELECTRICAL_CHECK -> ModItems.ROLEPLAY_CABLE_REEL;
            case SIGNALLING -> ModItems.ROLEPLAY_SCREWDRIVER;
            case PASSENGER_ASSISTANCE -> ModItems.ROLEPLAY_ASSISTANCE_KIT;
            case TECHNICAL_EMERGENCY -> ModItems.ROLEPLAY_MULTI_TOOL;
        };
    }

    /**
     * These Spanish names are inserted into the tool's display name and into player messages.
     */
    private static String toolName(RoleplayTaskType type) {
        return switch (type) {
            case TRACK_REPAIR -> "el tramo de vía";
            case PLATFORM_CLEANING -> "la escoba";
            case ELECTRICAL_CHECK -> "la bobina de cable";
            case SIGNALLING -> "el destornillador";
            case PASSENGER_ASSISTANCE -> "el kit de asistencia";
            case TECHNICAL_EMERGENCY -> "la multiherramienta";
        };
    }

    /**
     * Removes every tagged tool first, so the player holds at most one task tool. The stack is
     * tagged with the task id under "MmsRoleplayTask". If adding it to the inventory reports
     * failure, it is passed to method_7328 instead.
     */
    private static void issueTool(class_3222 player, RoleplayTaskType type, String taskId) {
        removeAllRoleplayTools(player);
        class_1799 tool = new class_1799(toolFor(type));
        tool.method_7948().method_10582("MmsRoleplayTask", taskId);
        tool.method_7977(class_2561.method_43470("§b" + toolName(type) + " §7| Incidencia MMS"));
        if (!player.method_31548().method_7394(tool)) player.method_7328(tool, false);
    }

    /**
     * The item must match the type's tool and its tag must equal this task id, so a tool left over
     * from a different task id is refused.
     */
    private static boolean isCorrectTool(class_1799 stack, RoleplayTaskType type, String taskId) {
        return stack.method_31574(toolFor(type)) && stack.method_7985() && taskId.equals(stack.method_7969().method_10558("MmsRoleplayTask"));
    }

    /**
     * Clears only the stacks tagged with this task id, scanning every inventory slot.
     */
    private static void removeTaskTools(class_3222 player, String taskId) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (!stack.method_7985() || !taskId.equals(stack.method_7969().method_10558("MmsRoleplayTask"))) continue;
            player.method_31548().method_5447(slot, class_1799.field_8037);
        }
    }

    /**
     * Clears any stack that has the "MmsRoleplayTask" tag, whatever task id it carries.
     */
    private static void removeAllRoleplayTools(class_3222 player) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (!stack.method_7985() || !stack.method_7969().method_10545("MmsRoleplayTask")) continue;
            player.method_31548().method_5447(slot, class_1799.field_8037);
        }
    }

    /**
     * Disconnected ids are collected first and removed afterwards, because removing from ACTIVE
     * while iterating its key set would throw ConcurrentModificationException. Tools are not
     * touched here, since the player is offline. The markers are cleared only if the task's
     * dimension still resolves to a level.
     */
    private static void cleanupOfflineTasks(MinecraftServer server) {
        Set<UUID> online = new HashSet<>();
        for (class_3222 player : server.method_3760().method_14571()) online.add(player.method_5667());
        List<UUID> disconnected = new ArrayList<>();
        for (UUID playerId : ACTIVE.keySet())
            if (!online.contains(playerId))
                disconnected.add(playerId);
        for (UUID playerId : disconnected) {
            ActiveTask task = ACTIVE.remove(playerId);
            if (task == null) continue;
            class_1937 level = findLevel(server, task.point.dimension);
            if (level != null) cleanupMarkers(level, task);
            RESERVATIONS.remove(task.point.taskId);
            scheduleNext(playerId, server.method_30002().method_8510());
        }
    }

    /**
     * These three types must be worked in list order. The others accept objectives in any order.
     */
    private static boolean requiresOrder(RoleplayTaskType type) {
        return type == RoleplayTaskType.ELECTRICAL_CHECK
                || type == RoleplayTaskType.SIGNALLING
                || type == RoleplayTaskType.TECHNICAL_EMERGENCY;
    }

    /**
     * The number of tool clicks each marker needs before it counts as done, ranging from 1 for
     * cleaning and assistance to 4 for emergencies.
     */
    private static int requiredInteractions(RoleplayTaskType type) {
        return switch (type) {
            case TRACK_REPAIR -> 2;
            case PLATFORM_CLEANING -> 1;
            case ELECTRICAL_CHECK -> 2;
            case SIGNALLING -> 3;
            case PASSENGER_ASSISTANCE -> 1;
            case TECHNICAL_EMERGENCY -> 4;
        };
    }

    /**
     * For example, ELECTRICAL_CHECK with current 1 and total 2 gives "Terminal abierto; conecta el
     * cable §7(1/2)".
     */
    private static String actionProgress(RoleplayTaskType type, int current, int total) {
        String action = switch (type) {
            case TRACK_REPAIR -> current == 1 ? "Carril inspeccionado; coloca el tramo" : "Montando vía";
            case PLATFORM_CLEANING -> "Retirando basura";
            case ELECTRICAL_CHECK -> current == 1 ? "Terminal abierto; conecta el cable" : "Conectando cable";
            case SIGNALLING -> "Calibrando señal";
            case PASSENGER_ASSISTANCE -> "Atendiendo aviso";
            case TECHNICAL_EMERGENCY -> "Completando protocolo técnico";
        };
        return action + " §7(" + current + "/" + total + ")";
    }

    /**
     * Ordered mode returns the objective at the current progress index, or null when all are done.
     * Unordered mode returns the uncompleted objective with the smallest squared distance to the
     * player.
     */
    private static class_2338 nextObjective(class_3222 player, ActiveTask task, boolean ordered) {
        if (ordered) return task.progress < task.objectives.size() ? task.objectives.get(task.progress) : null;
        class_2338 closest = null;
        double best = Double.MAX_VALUE;
        for (class_2338 pos : task.objectives) {
            if (task.completedObjectives.contains(pos)) continue;
            double distance = player.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
            if (distance < best) {
                best = distance;
                closest = pos;
            }
        }
        return closest;
    }

    /**
     * The particle is shared by the guidance markers and the per-hit work effect.
     */
    private static class_2394 objectiveParticle(RoleplayTaskType type) {
        return switch (type) {
            case TRACK_REPAIR -> class_2398.field_11205;
            case PLATFORM_CLEANING -> class_2398.field_17741;
            case ELECTRICAL_CHECK -> class_2398.field_29644;
            case SIGNALLING -> class_2398.field_11207;
            case PASSENGER_ASSISTANCE -> class_2398.field_11211;
            case TECHNICAL_EMERGENCY -> class_2398.field_11251;
        };
    }

    /**
     * The pitch rises with the hit count up to 4. A hit of 1 gives 0.98, and 4 or more gives 1.22.
     */
    private static void playWorkEffect(class_3218 level, class_2338 pos, RoleplayTaskType type, int hit) {
        level.method_14199(objectiveParticle(type), pos.method_10263() + 0.5, pos.method_10264() + 0.55, pos.method_10260() + 0.5, 8,
                0.20, 0.25, 0.20, 0.025);
        class_3414 sound = switch (type) {
            case TRACK_REPAIR -> class_3417.field_14927;
            case PLATFORM_CLEANING -> class_3417.field_15037;
            case ELECTRICAL_CHECK -> class_3417.field_14962;
            case SIGNALLING -> class_3417.field_14627;
            case PASSENGER_ASSISTANCE -> class_3417.field_15197;
            case TECHNICAL_EMERGENCY -> class_3417.field_15131;
        };
        level.method_8396(null, pos, sound, class_3419.field_15245, 0.55f, 0.9f + Math.min(hit, 4) * 0.08f);
    }

    /**
     * Uses one sample per quarter block, with a minimum of 4. For example, terminals 5 blocks
     * apart give 20 samples and 21 particles, both ends included.
     */
    private static void drawCableParticles(class_3218 level, class_2338 from, class_2338 to) {
        double dx = to.method_10263() - from.method_10263();
        double dy = to.method_10264() - from.method_10264();
        double dz = to.method_10260() - from.method_10260();
        int samples = Math.max(4, (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0));
        for (int i = 0; i <= samples; i++) {
            double t = i / (double) samples;
            level.method_14199(class_2398.field_29644,
                    from.method_10263() + 0.5 + dx * t,
                    from.method_10264() + 0.55 + dy * t,
                    from.method_10260() + 0.5 + dz * t,
                    1, 0, 0, 0, 0);
        }
    }

    /**
     * Draws a tick uniformly from offerMin to offerMax inclusive. With the defaults of 300 and 300
     * seconds the span is 1 and nextInt(1) is 0, so the next offer comes exactly 6000 ticks later.
     * The span is capped so it fits in an int.
     */
    private static void scheduleNext(UUID playerId, long now) {
        long span = Math.max(1L, config.offerMaxTicks - config.offerMinTicks + 1L);
        NEXT_OFFER.put(playerId, now + config.offerMinTicks + RANDOM.nextInt((int) Math.min(Integer.MAX_VALUE, span)));
    }

    /**
     * Only available stations whose spawn is in the same dimension are considered, ranked by
     * squared distance from the point's block centre. If none qualifies, null is passed to
     * formatStationName.
     */
    private static String nearestStationName(PointRef point) {
        String nearest = null;
        double nearestDistance = Double.POSITIVE_INFINITY;
        class_2338 taskPos = class_2338.method_10092(point.pos);
        for (GroupManager.StationSpawnOption option : GroupManager.getStationSpawnOptions()) {
            if (!option.available()) continue;
            GroupManager.StationSpawn spawn = GroupManager.getStationSpawn(option.stationId());
            if (spawn == null || !point.dimension.equals(spawn.dimension())) continue;
            double dx = taskPos.method_10263() + 0.5 - spawn.x();
            double dy = taskPos.method_10264() + 0.5 - spawn.y();
            double dz = taskPos.method_10260() + 0.5 - spawn.z();
            double distance = dx * dx + dy * dy + dz * dz;
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = option.stationId();
            }
        }
        return MetroText.formatStationName(nearest);
    }

    /**
     * Searches the levels for the ref's dimension and calls method_8500 on the position before
     * reading the block entity. The task id must match, so a different point placed at the same
     * position is not returned.
     */
    private static RoleplayTaskPointBlockEntity resolve(MinecraftServer server, PointRef ref) {
        if (server == null) return null;
        for (class_1937 level : server.method_3738()) {
            if (!level.method_27983().method_29177().toString().equals(ref.dimension)) continue;
            level.method_8500(class_2338.method_10092(ref.pos));
            if (level.method_8321(class_2338.method_10092(ref.pos)) instanceof RoleplayTaskPointBlockEntity point
                    && point.getTaskId().equals(ref.taskId))
                return point;
        }
        return null;
    }

    /**
     * Returns null when no loaded level has the given dimension id.
     */
    private static class_1937 findLevel(MinecraftServer server, String dimension) {
        for (class_1937 level : server.method_3738()) {
            if (level.method_27983().method_29177().toString().equals(dimension))
                return level;
        }
        return null;
    }

    /**
     * Must produce the same string that loadPoints builds from PointRef fields, or points loaded
     * from disk would not match live registrations.
     */
    private static String key(class_1937 level, class_2338 pos) {
        return level.method_27983().method_29177() + ":" + pos.method_10063();
    }

    /**
     * Starts from normalized defaults, and writes them out when the file is missing. Files older
     * than revision 2 have their offer timing forced to 300 and 300 seconds. A join delay of 0 or
     * less becomes 60 here, even though normalize would allow 0. On a read error the defaults stay
     * in force and the path is handed to GroupManager.keepUnreadable.
     */
    private static void loadConfig() {
        config = new Config().normalize();
        if (configPath == null || !Files.exists(configPath)) {
            saveConfig();
            return;
        }
        try (BufferedReader r = Files.newBufferedReader(configPath)) {
            Config loaded = GSON.fromJson(r, Config.class);
            if (loaded != null) {
                if (loaded.revision < 2) {
                    loaded.offerMinSeconds = 300;
                    loaded.offerMaxSeconds = 300;
                    loaded.revision = 2;
                }
                if (loaded.joinDelaySeconds <= 0) loaded.joinDelaySeconds = 60;
                config = loaded.normalize();
                saveConfig();
            }
        } catch (Exception e) {
            System.err.println("[MetroMadrid] Error leyendo roleplay_config.json: " + e.getMessage());
            GroupManager.keepUnreadable(configPath);
        }
    }

    /**
     * Skips null entries and entries without a dimension or task id, and rebuilds each map key
     * from the saved fields.
     */
    private static void loadPoints() {
        if (pointsPath == null || !Files.exists(pointsPath)) return;
        try (BufferedReader reader = Files.newBufferedReader(pointsPath)) {
            PointRef[] saved = GSON.fromJson(reader, PointRef[].class);
            if (saved != null)
                for (PointRef ref : saved)
                    if (ref != null && ref.dimension != null && ref.taskId != null && !ref.taskId.isBlank())
                        POINTS.put(ref.dimension + ":" + ref.pos, ref);
        } catch (Exception e) {
            System.err.println("[MetroMadrid] Error leyendo roleplay_points.json: " + e.getMessage());
            GroupManager.keepUnreadable(pointsPath);
        }
    }

    /**
     * Writes every registered point as a single array, creating the directory first. On failure it
     * only logs the error.
     */
    private static void savePoints() {
        if (pointsPath == null) return;
        try {
            Files.createDirectories(pointsPath.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(pointsPath)) {
                GSON.toJson(POINTS.values(), writer);
            }
        } catch (IOException e) {
            System.err.println("[MetroMadrid] Error guardando roleplay_points.json: " + e.getMessage());
        }
    }

    /**
     * Clears the set before reading, so preferences never mix with earlier contents. Invalid UUID
     * strings are skipped one by one without stopping the load.
     */
    private static void loadPreferences() {
        DISABLED_OFFERS.clear();
        if (preferencesPath == null || !Files.exists(preferencesPath)) return;
        try (BufferedReader reader = Files.newBufferedReader(preferencesPath)) {
            String[] saved = GSON.fromJson(reader, String[].class);
            if (saved != null) for (String value : saved) {
                try { DISABLED_OFFERS.add(UUID.fromString(value)); } catch (IllegalArgumentException ignored) { }
            }
        } catch (Exception e) {
            System.err.println("[MetroMadrid] Error leyendo roleplay_preferences.json: " + e.getMessage());
            GroupManager.keepUnreadable(preferencesPath);
        }
    }

    /**
     * Sorting the UUID strings keeps the file contents stable from one save to the next.
     */
    private static void savePreferences() {
        if (preferencesPath == null) return;
        try {
            Files.createDirectories(preferencesPath.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(preferencesPath)) {
                GSON.toJson(DISABLED_OFFERS.stream().map(UUID::toString).sorted().toList(), writer);
            }
        } catch (IOException e) {
            System.err.println("[MetroMadrid] Error guardando roleplay_preferences.json: " + e.getMessage());
        }
    }

    /**
     * Normalizes before writing, so clamped values and recomputed tick fields reach the file.
     */
    private static void saveConfig() {
        if (configPath == null) return;
        try {
            Files.createDirectories(configPath.getParent());
            try (BufferedWriter w = Files.newBufferedWriter(configPath)) {
                GSON.toJson(config.normalize(), w);
            }
        } catch (IOException e) {
            System.err.println("[MetroMadrid] Error guardando roleplay_config.json: " + e.getMessage());
        }
    }

    /**
     * The public fields are in seconds and are what Gson writes to the file. The tick fields are
     * derived from them.
     */
    public static final class Config {
        public int revision = 2;
        public int offerMinSeconds = 300;
        public int offerMaxSeconds = 300;
        public int reservationSeconds = 300;
        public int maxWorkRadius = 12;
        public int joinDelaySeconds = 60;

        /**
         * transient keeps these fields out of Gson's JSON. normalize recomputes them after every
         * load or copy.
         */
        transient long offerMinTicks, offerMaxTicks, offerResponseTicks, reservationTicks, joinDelayTicks;

        /**
         * Clamps each value in seconds, then derives the ticks at 20 per second. offerMin is
         * clamped first, so offerMax can never fall below it. For example, min 600 and max 120
         * gives max 600.
         */
        Config normalize() {
            offerMinSeconds = Math.max(30, Math.min(86400, offerMinSeconds));
            offerMaxSeconds = Math.max(offerMinSeconds, Math.min(86400, offerMaxSeconds));
            reservationSeconds = Math.max(30, Math.min(1800, reservationSeconds));
            maxWorkRadius = Math.max(1, Math.min(32, maxWorkRadius));
            joinDelaySeconds = Math.max(0, Math.min(1800, joinDelaySeconds));
            offerMinTicks = offerMinSeconds * 20L;
            offerMaxTicks = offerMaxSeconds * 20L;
            // The response window is fixed at 600 ticks and is not read from the file.
            offerResponseTicks = 600L;
            reservationTicks = reservationSeconds * 20L;
            joinDelayTicks = joinDelaySeconds * 20L;
            return this;
        }

        /**
         * Copies only the serialized fields and normalizes the copy, so its tick fields match.
         */
        Config copy() {
            Config c = new Config();
            c.revision = revision;
            c.offerMinSeconds = offerMinSeconds;
            c.offerMaxSeconds = offerMaxSeconds;
            c.reservationSeconds = reservationSeconds;
            c.maxWorkRadius = maxWorkRadius;
            c.joinDelaySeconds = joinDelaySeconds;
            return c.normalize();
        }
    }

    /**
     * The position is stored as a packed long and unpacked with class_2338.method_10092 wherever
     * it is resolved.
     */
    private record PointRef(String dimension, long pos, String taskId) {
    }

    /**
     * expiresAt starts at Long.MAX_VALUE and is set only by markOfferShown.
     */
    private static final class PendingOffer {
        final PointRef point;
        final String stationName;
        long expiresAt = Long.MAX_VALUE;

        PendingOffer(PointRef point, String stationName) {
            this.point = point;
            this.stationName = stationName;
        }
    }

    /**
     * Holds the per-player state of one accepted task, from acceptance to completion or
     * cancellation.
     */
    private static final class ActiveTask {
        final PointRef point;
        /**
         * An absolute tick deadline, checked against the clock on each tick pass.
         */
        final long expiresAt;
        /**
         * Not final, because beginWork rewrites it to the marker count, or to 1 for signalling.
         */
        int steps;
        int progress;
        long lastActionTick;
        long lastGuidanceTick;
        boolean started;
        /**
         * Objectives keep their placement order, which ordered types rely on. completedObjectives
         * and objectiveHits track progress for each marker.
         */
        final List<class_2338> objectives = new ArrayList<>();
        final Set<class_2338> completedObjectives = new HashSet<>();
        final Map<class_2338, Integer> objectiveHits = new HashMap<>();
        class_2338 lastCompletedObjective;
        /**
         * Set only for signalling tasks, where they hold the calibration block and the three
         * target values.
         */
        class_2338 signalTarget;
        int signalAspect;
        int signalRoute;
        int signalPower;

        ActiveTask(PointRef point, long expiresAt, int steps, int progress, long lastActionTick) {
            this.point = point;
            this.expiresAt = expiresAt;
            this.steps = steps;
            this.progress = progress;
            this.lastActionTick = lastActionTick;
            // Backdating by 20 ticks lets the first guidance check after acceptance pass straight
            // away.
            this.lastGuidanceTick = lastActionTick - 20L;
        }
    }
}
