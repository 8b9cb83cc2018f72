/*
 * Guides a player through placing six marker blocks, links them into three pairs (platform one,
 * platform two, track), and each tick moves players who walk from outside into a track box back
 * onto the nearest platform box. MARKERS holds marker positions per level as they are registered
 * and unregistered. areas merges the pairs saved in PlatformSafetyData with the mutually linked
 * live pairs found among those positions, and saves the live ones as it goes. Per-player state
 * (last safe position, cooldown, placement session) sits in static maps keyed by UUID and shared
 * across every level. tick is expected to run once per server tick.
 */
package com.ralletix.metro;

import com.ralletix.metro.block.PlatformSafetyMarkerBlock;
import com.ralletix.metro.blockentity.PlatformSafetyMarkerBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.server.MinecraftServer;

/** Coordinates guided marker placement and protects pedestrians on the rails. */
public final class PlatformSafetyManager {
    private static final Map<class_3218, Set<class_2338>> MARKERS = new ConcurrentHashMap<>();
    private static final Map<UUID, class_243> LAST_SAFE_POSITION = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> COOLDOWN = new ConcurrentHashMap<>();
    private static final Map<UUID, PlacementSession> PLACEMENT_SESSIONS = new ConcurrentHashMap<>();
    /**
     * Entry i gives the role for the i-th marker placed and the message shown after it; markers
     * 0-1, 2-3 and 4-5 end up paired.
     */
    private static final PlacementStep[] PLACEMENT_STEPS = {
        new PlacementStep(PlatformSafetyMarkerBlock.Role.PLATFORM_ONE, "Coloca 2º bloque Andén 1"),
        new PlacementStep(PlatformSafetyMarkerBlock.Role.PLATFORM_ONE, "Coloca 1er bloque Andén 2"),
        new PlacementStep(PlatformSafetyMarkerBlock.Role.PLATFORM_TWO, "Coloca 2º bloque Andén 2"),
        new PlacementStep(PlatformSafetyMarkerBlock.Role.PLATFORM_TWO, "Coloca 1er bloque vía"),
        new PlacementStep(PlatformSafetyMarkerBlock.Role.TRACK, "Coloca 2º bloque vía"),
        new PlacementStep(PlatformSafetyMarkerBlock.Role.TRACK, "Áreas de seguridad guardadas")
    };

    private PlatformSafetyManager() {}

    public static void register(class_1937 level, class_2338 pos) {
        if (level instanceof class_3218 serverLevel) MARKERS.computeIfAbsent(serverLevel, ignored -> ConcurrentHashMap.newKeySet()).add(pos.method_10062());
    }

    public static void unregister(class_1937 level, class_2338 pos) {
        if (!(level instanceof class_3218 serverLevel)) return;
        PlatformSafetyData.get(serverLevel).removeMarker(pos);
        unlink(serverLevel, pos);
        Set<class_2338> markers = MARKERS.get(serverLevel);
        if (markers != null) {
            markers.remove(pos);
            if (markers.isEmpty()) MARKERS.remove(serverLevel, markers);
        }
    }

    public static void placeMarker(class_3222 player, class_3218 level, class_2338 pos) {
        // A session is reset whenever the player starts placing in a different level, which
        // discards markers placed in the old one.
        PlacementSession session = PLACEMENT_SESSIONS.compute(player.method_5667(), (id, current) -> current == null || current.level() != level ? new PlacementSession(level) : current);
        int index = session.markers().size();
        // A session is removed once it reaches six markers, so this only guards the array index.
        if (index >= PLACEMENT_STEPS.length) return;
        PlacementStep step = PLACEMENT_STEPS[index];
        class_2680 state = level.method_8320(pos);
        // If the block at pos is not a marker, nothing is recorded and no message is sent, so the
        // step is not used up.
        if (!(state.method_26204() instanceof PlatformSafetyMarkerBlock)) return;
        level.method_8652(pos, state.method_11657(PlatformSafetyMarkerBlock.ROLE, step.role()), 3);
        marker(level, pos).ifPresent(marker -> marker.markConfigured(level.method_8510()));
        session.markers().add(pos.method_10062());

        // After the sixth marker the three pairs are linked; link skips any pair whose two blocks
        // no longer share a role.
        if (session.markers().size() == PLACEMENT_STEPS.length) {
            link(level, session.markers().get(0), session.markers().get(1));
            link(level, session.markers().get(2), session.markers().get(3));
            link(level, session.markers().get(4), session.markers().get(5));
            PLACEMENT_SESSIONS.remove(player.method_5667());
        }
        player.method_7353(class_2561.method_43470(step.nextInstruction()), true);
    }

    public static void tick(MinecraftServer server) {
        for (class_3218 level : List.copyOf(MARKERS.keySet())) {
            reconcileLoadedMarkers(level);
        }
        for (class_3222 player : server.method_3760().method_14571()) tickPlayer(player);
    }

    /**
     * Loops over a copy so the set can change during the pass.
     */
    private static void reconcileLoadedMarkers(class_3218 level) {
        for (class_2338 pos : List.copyOf(MARKERS.getOrDefault(level, Set.of()))) {
            if (!level.method_22340(pos)) continue;
        }
    }

    private static void tickPlayer(class_3222 player) {
        class_3218 level = player.method_51469();
        List<Area> tracks = areas(level, PlatformSafetyMarkerBlock.Role.TRACK);
        // Returns before the cooldown is decremented, so a player's cooldown only counts down in a
        // level that has both track and platform areas.
        if (tracks.isEmpty()) return;
        List<Area> platforms = new ArrayList<>();
        platforms.addAll(areas(level, PlatformSafetyMarkerBlock.Role.PLATFORM_ONE));
        platforms.addAll(areas(level, PlatformSafetyMarkerBlock.Role.PLATFORM_TWO));
        if (platforms.isEmpty()) return;

        UUID id = player.method_5667();
        // The cooldown is set to 20 after a teleport and drops by one on each call: 19 on the next
        // call, 0 on the twentieth, which is the first call that can teleport again.
        int cooldown = Math.max(0, COOLDOWN.getOrDefault(id, 0) - 1);
        COOLDOWN.put(id, cooldown);
        class_243 now = player.method_19538();
        // On a player's first tick previous equals now, so a player first seen already inside a
        // track box is not moved.
        class_243 previous = LAST_SAFE_POSITION.getOrDefault(id, now);
        // Only react when the player crosses from outside into a track area
        Area entered = tracks.stream().filter(area -> area.bounds().method_1006(now) && !area.bounds().method_1006(previous)).findFirst().orElse(null);
        if (entered != null && cooldown == 0) {
            // Picks the platform box closest to the last safe spot by horizontal distance only; a
            // spot inside a box scores 0.
            Area destination = platforms.stream().min(Comparator.comparingDouble(area -> distanceSquared(previous, area.bounds()))).orElse(null);
            if (destination != null) {
                teleportToPlatform(player, level, previous, destination.bounds());
                COOLDOWN.put(id, 20);
                // Stores the post-teleport position so the next tick doesn't compare against the
                // spot from before the track was entered.
                LAST_SAFE_POSITION.put(id, player.method_19538());
                return;
            }
        }
        // The safe position is not updated while the player is inside any track box, so it keeps
        // the last spot before entry.
        if (tracks.stream().noneMatch(area -> area.bounds().method_1006(now))) LAST_SAFE_POSITION.put(id, now);
    }

    private static void teleportToPlatform(class_3222 player, class_3218 level, class_243 previous, class_238 destination) {
        // Keeps the player's last x and z but pulls them 0.15 inside the box edges, e.g. x 10.0
        // against a box spanning 0 to 5 becomes 4.85.
        double x = clamp(previous.field_1352, destination.field_1323 + 0.15, destination.field_1320 - 0.15);
        double z = clamp(previous.field_1350, destination.field_1321 + 0.15, destination.field_1324 - 0.15);
        // The y used is the box's upper face plus 0.05; for markers at y 64 the box built by box
        // tops out at 65, giving 65.05.
        player.method_14251(level, x, destination.field_1325 + 0.05, z, player.method_36454(), player.method_36455());
        player.field_13987.method_14364(new class_5905(8, 50, 16));
        player.field_13987.method_14364(new class_5904(class_2561.method_43470("¡No bajes a la vía!").method_27695(class_124.field_1061, class_124.field_1067)));
        player.field_13987.method_14364(new class_5903(class_2561.method_43470("Has vuelto al andén").method_27692(class_124.field_1054)));
        level.method_8396(null, player.method_24515(), class_3417.field_14622.comp_349(), class_3419.field_15248, 0.8F, 1.25F);
    }

    /**
     * Pairs only two marker blocks with the same role; each block entity that is present points at
     * the other, and the pair is saved even if neither block entity is found.
     */
    private static void link(class_3218 level, class_2338 first, class_2338 second) {
        PlatformSafetyMarkerBlock.Role role = role(level, first);
        if (role == null || role != role(level, second)) return;
        marker(level, first).ifPresent(marker -> marker.setPair(second));
        marker(level, second).ifPresent(marker -> marker.setPair(first));
        PlatformSafetyData.get(level).define(role, first, second);
    }

    private static void unlink(class_3218 level, class_2338 pos) {
        PlatformSafetyMarkerBlockEntity current = marker(level, pos).orElse(null);
        if (current == null || !current.hasPair()) return;
        class_2338 otherPos = current.getPairedMarker();
        current.clearPair();
        // The partner is cleared only if it still points back at pos, so a partner already
        // re-paired elsewhere keeps its new link.
        marker(level, otherPos).ifPresent(other -> { if (pos.equals(other.getPairedMarker())) other.clearPair(); });
    }

    private static boolean validPair(class_3218 level, class_2338 pos, PlatformSafetyMarkerBlockEntity marker) {
        class_2338 otherPos = marker.getPairedMarker();
        if (otherPos == null || role(level, pos) != role(level, otherPos)) return false;
        // A pair counts only when both blocks share a role and each block entity points at the
        // other.
        return marker(level, otherPos).map(other -> pos.equals(other.getPairedMarker())).orElse(false);
    }

    /**
     * A pair that is both saved and live is listed twice; the only callers test containment or
     * take a minimum, so duplicates don't change their results.
     */
    private static List<Area> areas(class_3218 level, PlatformSafetyMarkerBlock.Role role) {
        List<Area> result = new ArrayList<>();
        PlatformSafetyData data = PlatformSafetyData.get(level);
        for (PlatformSafetyData.Entry entry : data.entries()) if (entry.role() == role) result.add(new Area(box(entry.first(), entry.second())));

        for (class_2338 start : List.copyOf(MARKERS.getOrDefault(level, Set.of()))) {
            if (role(level, start) != role) continue;
            PlatformSafetyMarkerBlockEntity marker = marker(level, start).orElse(null);
            if (marker == null || !validPair(level, start, marker)) continue;
            class_2338 end = marker.getPairedMarker();
            // Each pair is visited from both ends; handle it only once
            if (start.method_10063() >= end.method_10063()) continue;
            // Runs on every call for each live pair, replacing that pair's saved entry.
            data.define(role, start, end);
            result.add(new Area(box(start, end)));
        }
        return result;
    }

    private static Optional<PlatformSafetyMarkerBlockEntity> marker(class_3218 level, class_2338 pos) {
        // Returns empty when the method_22340 check fails or the block entity at pos is of another
        // type.
        if (!level.method_22340(pos)) return Optional.empty();
        return level.method_8321(pos) instanceof PlatformSafetyMarkerBlockEntity marker ? Optional.of(marker) : Optional.empty();
    }

    private static PlatformSafetyMarkerBlock.Role role(class_3218 level, class_2338 pos) {
        return level.method_8320(pos).method_26204() instanceof PlatformSafetyMarkerBlock ? level.method_8320(pos).method_11654(PlatformSafetyMarkerBlock.ROLE) : null;
    }
    /**
     * Covers both corner blocks fully, e.g. (0,64,0) and (2,64,5) give x 0 to 3, y 64 to 65, z 0
     * to 6.
     */
    private static class_238 box(class_2338 a, class_2338 b) { return new class_238(Math.min(a.method_10263(), b.method_10263()), Math.min(a.method_10264(), b.method_10264()), Math.min(a.method_10260(), b.method_10260()), Math.max(a.method_10263(), b.method_10263()) + 1, Math.max(a.method_10264(), b.method_10264()) + 1, Math.max(a.method_10260(), b.method_10260()) + 1); }
    /**
     * Uses x and z only, clamping the point into the box, so a point directly above or below a box
     * is at distance 0.
     */
    private static double distanceSquared(class_243 point, class_238 box) { double x = clamp(point.field_1352, box.field_1323, box.field_1320), z = clamp(point.field_1350, box.field_1321, box.field_1324); return (point.field_1352 - x) * (point.field_1352 - x) + (point.field_1350 - z) * (point.field_1350 - z); }
    private static double clamp(double value, double min, double max) { return Math.max(min, Math.min(max, value)); }
    private record Area(class_238 bounds) {}
    private record PlacementStep(PlatformSafetyMarkerBlock.Role role, String nextInstruction) {}
    private record PlacementSession(class_3218 level, List<class_2338> markers) {
        private PlacementSession(class_3218 level) { this(level, new ArrayList<>(PLACEMENT_STEPS.length)); }
    }
}
