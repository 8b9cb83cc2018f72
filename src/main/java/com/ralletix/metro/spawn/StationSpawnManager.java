/*
 * Moves a player to a station's spawn point through a timed sequence run on server ticks.
 * selectStation checks the request, marks the player pending, sends a transition packet and
 * schedules three things: an eased forward glide, the teleport at tick 36 and the unlock at tick
 * 92. teleport places the player 1.25 blocks behind the spawn and schedules an exit glide onto it.
 * Scheduled tasks run only after init has registered the tick handler. The task list, pending set
 * and tick counter are static state shared by every player.
 */
package com.ralletix.metro.spawn;

import com.ralletix.metro.group.GroupManager;
import com.ralletix.metro.networking.Packets;
import com.ralletix.metro.util.MetroText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class StationSpawnManager {
    /**
     * Counted from the selection tick; the enter glide ends at tick 25, before this teleport.
     */
    private static final int TELEPORT_DELAY_TICKS = 36;
    /**
     * The exit glide finishes 27 ticks after the teleport, at tick 63, so the unlock at 92 falls
     * after the whole sequence.
     */
    private static final int UNLOCK_DELAY_TICKS = 92;
    private static final int ENTER_START_TICKS = 6;
    private static final int ENTER_STEPS = 18;
    private static final int EXIT_START_TICKS = 6;
    private static final int EXIT_STEPS = 20;
    private static final double PORTAL_DISTANCE = 1.25;

    private static final List<ScheduledTask> TASKS = new ArrayList<>();
    /**
     * UUIDs here block any new selection until the unlock task removes them.
     */
    private static final Set<UUID> PENDING_TELEPORTS = new HashSet<>();
    /**
     * Scheduled tasks store an absolute tick on this counter, which only advances once init has
     * registered tick.
     */
    private static long tickCounter = 0L;
    private static boolean initialized = false;

    private StationSpawnManager() {
    }

    public static void init() {
        // The flag stops a second call from registering the tick handler twice, which would run
        // every task at double speed.
        if (initialized) {
            return;
        }
        initialized = true;
        ServerTickEvents.END_SERVER_TICK.register(StationSpawnManager::tick);
    }

    public static void selectStation(class_3222 player, String stationId) {
        if (player == null || stationId == null || stationId.isBlank()) {
            return;
        }

        // Station keys are upper-cased before lookup, so "sol" is looked up as "SOL".
        String stationKey = stationId.toUpperCase();
        // Checked before any lookup, so repeat requests during a transition are ignored with no
        // message.
        if (PENDING_TELEPORTS.contains(player.method_5667())) {
            return;
        }

        if (!GroupManager.hasStation(stationKey)) {
            send(player, "message.metromadrid.command.station_not_found", stationKey);
            return;
        }

        GroupManager.StationSpawn spawn = GroupManager.getStationSpawn(stationKey);
        if (spawn == null) {
            send(player, "message.metromadrid.spawn.no_spawn", stationKey);
            return;
        }

        MinecraftServer server = player.method_5682();
        if (server == null) {
            return;
        }

        class_3218 targetLevel = resolveLevel(server, spawn.dimension());
        if (targetLevel == null) {
            send(player, "message.metromadrid.spawn.bad_dimension", spawn.dimension(), stationKey);
            return;
        }

        // Marked before anything is scheduled; the start position captured below feeds the enter
        // glide.
        PENDING_TELEPORTS.add(player.method_5667());
        double startX = player.method_23317();
        double startY = player.method_23318();
        double startZ = player.method_23321();
        float startYaw = player.method_36454();
        float startPitch = player.method_36455();

        Packets.sendStationSpawnTransition(player, false, stationKey);
        scheduleEnterAnimation(server, player, startX, startY, startZ, startYaw, startPitch);
        // If the teleport is skipped because the player check fails, the unlock below still runs
        // and frees the player.
        schedule(server, TELEPORT_DELAY_TICKS, () -> teleport(player, targetLevel, spawn, stationKey));
        schedule(server, UNLOCK_DELAY_TICKS, () -> PENDING_TELEPORTS.remove(player.method_5667()));
    }

    private static void teleport(class_3222 player, class_3218 targetLevel, GroupManager.StationSpawn spawn, String stationKey) {
        if (player == null || player.method_14239()) {
            return;
        }

        // Arrive slightly behind the spawn point so the exit animation walks the player onto it.
        double[] forward = forward(spawn.yaw());
        // For yaw 0, forward is (0, 1), so the player arrives at spawn.z minus 1.25 with x
        // unchanged.
        double startX = spawn.x() - (forward[0] * PORTAL_DISTANCE);
        double startZ = spawn.z() - (forward[1] * PORTAL_DISTANCE);

        player.method_14251(
                targetLevel,
                startX,
                spawn.y(),
                startZ,
                spawn.yaw(),
                spawn.pitch()
        );
        Packets.sendStationSpawnTransition(player, true, stationKey);
        scheduleExitAnimation(player.method_5682(), player, targetLevel, spawn, startX, spawn.y(), startZ);
        send(player, "message.metromadrid.spawn.teleported", stationKey);
    }

    /**
     * Schedules 18 moves at delays 7 to 24 that carry the player up to 1.25 blocks along the
     * facing yaw in the current level, with a vertical bob of at most 0.04 that peaks halfway.
     */
    private static void scheduleEnterAnimation(MinecraftServer server, class_3222 player, double x, double y, double z, float yaw, float pitch) {
        double[] forward = forward(yaw);
        for (int step = 1; step <= ENTER_STEPS; step++) {
            int delay = ENTER_START_TICKS + step;
            double progress = step / (double) ENTER_STEPS;
            // Smoothstep easing
            double ease = progress * progress * (3.0 - (2.0 * progress));
            double targetX = x + (forward[0] * PORTAL_DISTANCE * ease);
            double targetZ = z + (forward[1] * PORTAL_DISTANCE * ease);
            double targetY = y + (Math.sin(progress * Math.PI) * 0.04);

            schedule(server, delay, () -> {
                if (player == null || player.method_14239()) {
                    return;
                }
                player.method_14251(player.method_51469(), targetX, targetY, targetZ, yaw, pitch);
            });
        }

        // Runs one tick after the last step, at delay 25, setting the first and third components
        // of method_18800 to zero and keeping field_1351.
        schedule(server, ENTER_START_TICKS + ENTER_STEPS + 1, () -> {
            if (player == null || player.method_14239()) {
                return;
            }
            player.method_18800(0.0, player.method_18798().field_1351, 0.0);
        });
    }

    /**
     * Delays count from the teleport tick; a null server from method_5682 means no exit glide is
     * scheduled.
     */
    private static void scheduleExitAnimation(MinecraftServer server, class_3222 player, class_3218 targetLevel, GroupManager.StationSpawn spawn, double startX, double startY, double startZ) {
        if (server == null) {
            return;
        }

        for (int step = 1; step <= EXIT_STEPS; step++) {
            int delay = EXIT_START_TICKS + step;
            double progress = step / (double) EXIT_STEPS;
            // Smoothstep easing
            double ease = progress * progress * (3.0 - (2.0 * progress));
            // Each step blends from the arrival point toward the spawn; step 20 has ease 1 and
            // lands on the spawn apart from the bob term, which sin of pi leaves near zero.
            double targetX = lerp(startX, spawn.x(), ease);
            double targetY = lerp(startY, spawn.y(), ease) + (Math.sin(progress * Math.PI) * 0.04);
            double targetZ = lerp(startZ, spawn.z(), ease);

            schedule(server, delay, () -> {
                if (player == null || player.method_14239()) {
                    return;
                }
                player.method_14251(targetLevel, targetX, targetY, targetZ, spawn.yaw(), spawn.pitch());
            });
        }

        schedule(server, EXIT_START_TICKS + EXIT_STEPS + 1, () -> {
            if (player == null || player.method_14239()) {
                return;
            }
            // The final placement at delay 27 puts the player exactly on the spawn coordinates,
            // free of any bob residue.
            player.method_14251(targetLevel, spawn.x(), spawn.y(), spawn.z(), spawn.yaw(), spawn.pitch());
            player.method_18800(0.0, player.method_18798().field_1351, 0.0);
        });
    }

    private static double[] forward(float yaw) {
        double radians = Math.toRadians(yaw);
        // Maps yaw to an (x, z) direction: yaw 0 gives (0, 1), and yaw 90 gives about (-1, 0).
        return new double[]{-Math.sin(radians), Math.cos(radians)};
    }

    private static double lerp(double a, double b, double t) {
        // Here t = 0 returns a and t = 1 returns b.
        return a + ((b - a) * t);
    }

    private static class_3218 resolveLevel(MinecraftServer server, String dimension) {
        // Returns null for a blank dimension, one that does not parse to an identifier, or one
        // with no loaded level, and selectStation reports each case as a bad dimension.
        if (dimension == null || dimension.isBlank()) {
            return null;
        }

        class_2960 id = class_2960.method_12829(dimension);
        if (id == null) {
            return null;
        }

        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, id);
        return server.method_3847(key);
    }

    private static void schedule(MinecraftServer server, int delayTicks, Runnable task) {
        if (server == null || task == null) {
            return;
        }
        // A delay below 1 is raised to 1, so a task never runs in the tick that scheduled it; a
        // null server drops the task with no message.
        TASKS.add(new ScheduledTask(tickCounter + Math.max(1, delayTicks), task));
    }

    private static void tick(MinecraftServer server) {
        tickCounter++;
        if (TASKS.isEmpty()) {
            return;
        }

        // Due tasks are removed first and run afterwards, so tasks that schedule more, such as
        // teleport, add to TASKS without disturbing this iteration, and those new tasks wait for a
        // later tick.
        List<ScheduledTask> due = new ArrayList<>();
        Iterator<ScheduledTask> iterator = TASKS.iterator();
        while (iterator.hasNext()) {
            ScheduledTask task = iterator.next();
            if (task.runAtTick() > tickCounter) {
                continue;
            }
            iterator.remove();
            due.add(task);
        }

        for (ScheduledTask task : due) {
            // Each task has its own try, so one exception is printed and the remaining due tasks
            // still run.
            try {
                task.task().run();
            } catch (Exception exception) {
                System.err.println("[MetroMadrid] Error en teleport de estación: " + exception.getMessage());
            }
        }
    }

    private static void send(class_3222 player, String key, Object... args) {
        player.method_43496(MetroText.prefixed(class_2561.method_43469(key, args)));
    }

    private record ScheduledTask(long runAtTick, Runnable task) {
    }
}
