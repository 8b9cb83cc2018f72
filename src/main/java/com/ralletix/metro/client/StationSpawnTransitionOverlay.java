/*
 * Plays a timed client transition in two phases, LEAVING or ARRIVING. start sets the phase and
 * tick budget, saves the camera mode and switches it to a fixed one. Each end-of-tick call spawns
 * a portal of particles in front of or behind the player and counts down. The HUD callback fades a
 * full-screen black layer using the same countdown. When the count runs out, the phase goes back
 * to IDLE, and a finished ARRIVING puts the saved camera mode back. All three pieces share the
 * static phase, ticksLeft and previousCameraType fields, so only one transition runs at a time.
 */
package com.ralletix.metro.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5498;

import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class StationSpawnTransitionOverlay {
    /**
     * Lengths are in client ticks and act as the divisors that turn ticksLeft into a 0..1 progress
     * value.
     */
    private static final int OUT_DURATION_TICKS = 38;
    private static final int IN_DURATION_TICKS = 42;
    /**
     * RGB components in 0..1, used as dust particle colors.
     */
    private static final Vector3f PORTAL_PURPLE = new Vector3f(0.40f, 0.18f, 1.0f);
    private static final Vector3f PORTAL_CYAN = new Vector3f(0.08f, 0.85f, 1.0f);
    private static final Vector3f PORTAL_WHITE = new Vector3f(0.86f, 0.97f, 1.0f);

    private static Phase phase = Phase.IDLE;
    private static int ticksLeft = 0;
    // The mode a finished ARRIVING phase gives back; null while none is held.
    private static class_5498 previousCameraType = null;

    private StationSpawnTransitionOverlay() {
    }

    public static void register() {
        HudRenderCallback.EVENT.register(StationSpawnTransitionOverlay::render);
        ClientTickEvents.END_CLIENT_TICK.register(StationSpawnTransitionOverlay::tick);
    }

    public static void start(boolean reverseAnimation, String station) {
        class_310 client = class_310.method_1551();
        // The camera mode is saved only when none is held. A restart in the middle of a
        // transition, or an arrival after a finished LEAVING, keeps the mode from before the first
        // start, not the forced one.
        if (previousCameraType == null) {
            previousCameraType = client.field_1690.method_31044();
        }
        // A call during a running transition restarts the countdown from full length for the new
        // phase.
        phase = reverseAnimation ? Phase.ARRIVING : Phase.LEAVING;
        ticksLeft = reverseAnimation ? IN_DURATION_TICKS : OUT_DURATION_TICKS;

        // The saved mode is taken even without a player, but the switch only happens when one
        // exists.
        if (client.field_1724 != null) {
            client.field_1690.method_31043(class_5498.field_26665);
        }
    }

    /**
     * The portal is spawned before the countdown, so it runs one tick more than the duration. A
     * 38-tick LEAVING spawns particles on 39 ticks, the last at progress 1.
     */
    private static void tick(class_310 client) {
        if (phase == Phase.IDLE) {
            return;
        }

        spawnWorldPortal(client);

        if (ticksLeft > 0) {
            ticksLeft--;
            return;
        }

        // With no player at this point, the saved mode stays held and is reused by the next start.
        if (phase == Phase.ARRIVING && client.field_1724 != null) {
            client.field_1690.method_31043(previousCameraType);
            previousCameraType = null;
        }
        phase = Phase.IDLE;
    }

    private static void render(class_332 graphics, float tickDelta) {
        // On the final tick, when ticksLeft is 0, the black layer is already gone, even though
        // particles are spawned once more.
        if (phase == Phase.IDLE || ticksLeft <= 0) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        int duration = phase == Phase.LEAVING ? OUT_DURATION_TICKS : IN_DURATION_TICKS;
        // Subtracting tickDelta smooths the fade between ticks. LEAVING with 19 ticks left and
        // tickDelta 0.5 gives 1 - 18.5/38 ≈ 0.513, still below 0.58, so no black is drawn.
        float progress = 1.0f - (ticksLeft - tickDelta) / duration;
        progress = clamp(progress);
        // Leaving darkens from progress 0.58 to 0.92. Arriving starts fully black and clears
        // between 0.10 and 0.55.
        float black = phase == Phase.LEAVING
                ? smoothStep(0.58f, 0.92f, progress)
                : 1.0f - smoothStep(0.10f, 0.55f, progress);

        drawBlack(graphics, client.method_22683().method_4486(), client.method_22683().method_4502(), black);
    }

    private static void spawnWorldPortal(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        int duration = phase == Phase.LEAVING ? OUT_DURATION_TICKS : IN_DURATION_TICKS;
        // Progress here ignores tickDelta, since particles are only spawned once per tick.
        float progress = 1.0f - (float) ticksLeft / duration;
        progress = clamp(progress);

        // LEAVING fades the portal out between 0.62 and 0.92. ARRIVING fades it in from 0.10 to
        // 0.40 and out from 0.78 to 1.0, and below 0.02 nothing is spawned.
        float visible = phase == Phase.LEAVING
                ? 1.0f - smoothStep(0.62f, 0.92f, progress)
                : smoothStep(0.10f, 0.40f, progress) * (1.0f - smoothStep(0.78f, 1.0f, progress));
        if (visible <= 0.02f) {
            return;
        }

        class_243 forward = horizontalForward(client.field_1724.method_36454());
        // Rotating forward by 90° in the horizontal plane gives a sideways axis, so the ring lies
        // in a vertical plane facing the player's view direction.
        class_243 right = new class_243(-forward.field_1350, 0.0, forward.field_1352);
        // The portal sits 1.55 blocks ahead when leaving and 1.30 behind when arriving, raised
        // 1.08 blocks.
        class_243 center = client.field_1724.method_19538()
                .method_1019(phase == Phase.LEAVING ? forward.method_1021(1.55) : forward.method_1021(-1.30))
                .method_1031(0.0, 1.08, 0.0);

        // Count ranges from 58 at no visibility to 92 at full visibility.
        int count = 58 + (int) (visible * 34.0f);
        // The world value is wrapped to 0..359 and scaled by 0.13, so spin runs up to 46.67
        // radians and jumps back to 0 at each wrap.
        double spin = (client.field_1687.method_8510() % 360L) * 0.13;
        for (int i = 0; i < count; i++) {
            double angle = spin + (Math.PI * 2.0 * i / count);
            double jitter = 0.94 + client.field_1687.field_9229.method_43058() * 0.10;
            double localX = Math.cos(angle) * 0.92 * jitter;
            // The ring is an ellipse 0.92 wide and 1.48 tall, with each point scaled by a random
            // 0.94..1.04.
            double localY = Math.sin(angle) * 1.48 * jitter;
            class_243 pos = center
                    .method_1019(right.method_1021(localX))
                    .method_1031(0.0, localY, 0.0);
            // Every fifth point is white; of the rest, even indices are cyan and odd ones purple
            // (0 white, 3 purple, 4 cyan).
            Vector3f color = i % 5 == 0 ? PORTAL_WHITE : (i % 2 == 0 ? PORTAL_CYAN : PORTAL_PURPLE);
            float size = 1.15f + visible * 1.25f;
            client.field_1687.method_8406(new class_2390(color, size), pos.field_1352, pos.field_1351, pos.field_1350, 0.0, 0.0, 0.0);
            if (i % 3 == 0) {
                // The drift points from the particle back toward the centre at 3.5% of that
                // distance, which pulls the extra particles inward.
                class_243 drift = center.method_1020(pos).method_1021(0.035);
                client.field_1687.method_8406(class_2398.field_11214, pos.field_1352, pos.field_1351, pos.field_1350,
                        drift.field_1352, drift.field_1351, drift.field_1350);
            }
        }

        // Between 28 and 48 core particles fill the inside, spreading ±0.74 sideways and ±1.175
        // vertically.
        int coreCount = 28 + (int) (visible * 20.0f);
        for (int i = 0; i < coreCount; i++) {
            double angle = spin * 1.7 + client.field_1687.field_9229.method_43058() * Math.PI * 2.0;
            double radius = Math.sqrt(client.field_1687.field_9229.method_43058()) * 0.74;
            double localX = Math.cos(angle) * radius;
            double localY = (client.field_1687.field_9229.method_43058() - 0.5) * 2.35;
            class_243 pos = center
                    .method_1019(right.method_1021(localX))
                    .method_1031(0.0, localY, 0.0);
            Vector3f color = i % 4 == 0 ? PORTAL_CYAN : PORTAL_PURPLE;
            client.field_1687.method_8406(new class_2390(color, 1.45f), pos.field_1352, pos.field_1351, pos.field_1350, 0.0, 0.0, 0.0);
            if (i % 5 == 0) {
                client.field_1687.method_8406(class_2398.field_11207, pos.field_1352, pos.field_1351, pos.field_1350, 0.0, 0.012, 0.0);
            }
        }

        for (int i = 0; i < 8; i++) {
            // Eight points 45° apart turn against the ring at twice its spin, each nudged up to
            // ±0.09 along forward.
            double angle = spin * -2.0 + i * (Math.PI / 4.0);
            class_243 ring = center
                    .method_1019(right.method_1021(Math.cos(angle) * 0.35))
                    .method_1031(0.0, Math.sin(angle + spin) * 1.0, 0.0)
                    .method_1019(forward.method_1021((client.field_1687.field_9229.method_43058() - 0.5) * 0.18));
            client.field_1687.method_8406(class_2398.field_23190, ring.field_1352, ring.field_1351, ring.field_1350, 0.0, 0.0, 0.0);
        }
    }

    private static class_243 horizontalForward(float yaw) {
        double radians = Math.toRadians(yaw);
        // Yaw maps to the horizontal direction (-sin, 0, cos); at yaw 0 this is +Z.
        return new class_243(-Math.sin(radians), 0.0, Math.cos(radians)).method_1029();
    }

    private static void drawBlack(class_332 graphics, int width, int height, float alpha) {
        // Alpha becomes the top byte of an otherwise black ARGB color; 0.5 gives 127, that is
        // 0x7F000000.
        int a = (int) (clamp(alpha) * 255.0f);
        if (a <= 0) {
            return;
        }

        int color = (a << 24);
        graphics.method_25294(0, 0, width, height, color);
    }

    private static float smoothStep(float edge0, float edge1, float value) {
        // Equal edges would divide by zero, so they act as a hard step at that edge instead.
        if (edge0 == edge1) {
            return value >= edge1 ? 1.0f : 0.0f;
        }
        float x = clamp((value - edge0) / (edge1 - edge0));
        // The cubic 3x² - 2x³ eases in and out; the midpoint of 0.58..0.92, 0.75, maps to 0.5.
        return x * x * (3.0f - 2.0f * x);
    }

    private static float clamp(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    /**
     * IDLE means no transition; the other two select the duration, the fade curve and which side
     * of the player the portal is on.
     */
    @Environment(EnvType.CLIENT)
    private enum Phase {
        IDLE,
        LEAVING,
        ARRIVING
    }
}
