// Stand-in for net.minecraft.class_2350 (Direction): the six block faces.
package net.minecraft;

import java.util.*;

public enum class_2350 implements class_3542 {
    /** down */
    field_11033("down", 0, -1, 0),
    /** up */
    field_11036("up", 0, 1, 0),
    /** north (-z) */
    field_11043("north", 0, 0, -1),
    /** south (+z) */
    field_11035("south", 0, 0, 1),
    /** west (-x) */
    field_11039("west", -1, 0, 0),
    /** east (+x) */
    field_11034("east", 1, 0, 0);

    private final String name;
    private final int dx;
    private final int dy;
    private final int dz;

    class_2350(String name, int dx, int dy, int dz) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    public class_2350.class_2351 method_10166() {
        return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.Y : class_2351.field_11051;
    }

    public int method_10148() { return dx; }
    public int method_10164() { return dy; }
    public int method_10165() { return dz; }

    /** Yaw in degrees this horizontal direction faces: south 0, west 90, north 180, east 270; 0 for up/down. */
    public float method_10144() {
        return switch (this) {
            case field_11035 -> 0f;
            case field_11039 -> 90f;
            case field_11043 -> 180f;
            case field_11034 -> 270f;
            default -> 0f;
        };
    }

    /** Lower-case name: "north", "up"... */
    public String method_15434() { return name; }

    @Override
    public String toString() { return name; }

    /** Next horizontal direction clockwise seen from above (north, east, south, west); up/down unchanged. */
    public class_2350 rotateClockwise() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> this;
        };
    }

    /** Next horizontal direction counter-clockwise seen from above; up/down unchanged. */
    public class_2350 rotateCounterclockwise() {
        return rotateClockwise().method_10153();
    }

    /** The horizontal direction an entity with this yaw (degrees, 0 = south, 90 = west) faces. */
    public static class_2350 fromYaw(double yaw) {
        int quarter = (int) Math.floor(yaw / 90.0 + 0.5) & 3;
        return switch (quarter) {
            case 0 -> field_11035;
            case 1 -> field_11039;
            case 2 -> field_11043;
            default -> field_11034;
        };
    }

    /** The direction named so ("north", "up"...), or null. */
    public static class_2350 byName(String name) {
        for (class_2350 d : values()) {
            if (d.name.equalsIgnoreCase(name)) return d;
        }
        return null;
    }

    /** Stand-in for Direction.Axis. */
    public static enum class_2351 {
        /** x */
        field_11048,
        /** y */
        Y,
        /** z */
        field_11051;

        public boolean method_10179() { return this != Y; }
    }

    /** Stand-in for Direction.Type: iterating HORIZONTAL gives north, east, south, west. */
    public static enum class_2353 implements Iterable<class_2350> {
        /** horizontal */
        field_11062(field_11043, field_11034, field_11035, field_11039),
        /** vertical */
        VERTICAL(field_11036, field_11033);

        private final List<class_2350> directions;

        class_2353(class_2350... directions) {
            this.directions = List.of(directions);
        }

        public Iterator<class_2350> iterator() { return directions.iterator(); }

        public boolean test(class_2350 direction) { return directions.contains(direction); }
    }
}
