// Stand-in for net.minecraft.class_1297 (Entity): id, name, world, position and look, sneaking, velocity.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    protected UUID uuid = UUID.randomUUID();
    protected class_1937 world;
    protected double x;
    protected double y;
    protected double z;
    protected float yaw;
    protected float pitch;
    protected boolean sneaking;
    private class_243 velocity = new class_243(0, 0, 0);
    public double field_6014;
    public double field_5969;

    /** Moves the entity, keeping where it was as prevX/prevZ (internal). */
    public void setPosition(double x, double y, double z) {
        this.field_6014 = this.x;
        this.field_5969 = this.z;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setLook(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    /** A player-sized box at the feet position (internal). */
    public class_238 boundingBox() { return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }

    public UUID method_5667() { return uuid; }

    public String method_5845() { return uuid.toString(); }

    public abstract class_2561 method_5477();

    public MinecraftServer method_5682() { return world != null ? world.method_8503() : null; }

    public class_1937 method_37908() { return world; }

    public class_243 method_19538() { return new class_243(x, y, z); }

    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    public class_2338 method_24515() { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public float method_36454() { return yaw; }

    public float method_36455() { return pitch; }

    /** Steps from the eyes along the look until a block's outline is hit. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        // tickDelta and includeFluids are ignored and the eyes sit a fixed 1.62 above the feet;
        // the real method casts from the camera position at tickDelta and can stop on fluids.
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double dx = -Math.sin(yawRad) * Math.cos(pitchRad);
        double dy = -Math.sin(pitchRad);
        double dz = Math.cos(yawRad) * Math.cos(pitchRad);
        double eyeY = y + 1.62;
        class_2338 last = null;
        for (double d = 0; d <= maxDistance; d += 0.02) {
            double px = x + dx * d;
            double py = eyeY + dy * d;
            double pz = z + dz * d;
            class_2338 pos = new class_2338((int) Math.floor(px), (int) Math.floor(py), (int) Math.floor(pz));
            class_2680 state = world.method_8320(pos);
            if (state.method_26215()) {
                last = pos;
                continue;
            }
            class_265 shape = state.method_26204().method_9530(state, world, pos, class_3726.absent());
            class_243 local = new class_243(px - pos.method_10263(), py - pos.method_10264(), pz - pos.method_10260());
            for (class_238 box : shape.method_1090()) {
                if (box.method_1006(local)) {
                    return new class_3965(new class_243(px, py, pz), sideFrom(pos, last, dx, dy, dz), pos, false);
                }
            }
            last = pos;
        }
        // A miss here always reports UP and the block at the eyes, where the real miss faces back
        // along the ray and sits at its end.
        return class_3965.missed(new class_243(x + dx * maxDistance, eyeY + dy * maxDistance, z + dz * maxDistance), class_2350.field_11036, new class_2338((int) Math.floor(x), (int) Math.floor(eyeY), (int) Math.floor(z)));
    }

    private static class_2350 sideFrom(class_2338 pos, class_2338 from, double dx, double dy, double dz) {
        if (from != null) {
            for (class_2350 direction : class_2350.values()) if (pos.method_10093(direction).equals(from)) return direction;
        }
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ay >= ax && ay >= az) return dy > 0 ? class_2350.field_11033 : class_2350.field_11036;
        if (ax >= az) return dx > 0 ? class_2350.field_11039 : class_2350.field_11034;
        return dz > 0 ? class_2350.field_11043 : class_2350.field_11035;
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean method_5715() { return sneaking; }

    /**
     * Always alive in this stub; the real entity stops being alive once removed.
     */
    public boolean method_5805() { return true; }

    public boolean method_7325() { return false; }

    public class_243 method_18798() { return velocity; }

    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); }

    /**
     * Always null in this stub, where the real entity builds a command source for itself.
     */
    public class_2168 method_5671() { return null; }

    public void method_43496(class_2561 message) {}
}
