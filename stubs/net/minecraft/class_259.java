// Stand-in for net.minecraft.class_259 (VoxelShapes): makes list-of-boxes shapes.
package net.minecraft;

import java.util.*;

public final class class_259 {
    private static final class_265 EMPTY = of(List.of());
    private static final class_265 FULL_CUBE = method_1081(0, 0, 0, 1, 1, 1);

    private class_259() {
    }

    /** A shape made of these boxes (empty-volume boxes are dropped). */
    public static class_265 of(List<class_238> boxes) {
        List<class_238> kept = new ArrayList<>();
        for (class_238 b : boxes) {
            // Boxes with zero or inverted extent on any axis are dropped silently here, while the
            // game's cuboid throws when a minimum is above its maximum.
            if (b.field_1320 > b.field_1323 && b.field_1325 > b.field_1322 && b.field_1324 > b.field_1321) kept.add(b);
        }
        return new class_265(kept) { };
    }

    /** empty */
    public static class_265 method_1073() { return EMPTY; }

    /** The full block 0..1 on each axis. */
    public static class_265 fullCube() { return FULL_CUBE; }

    /** cuboid(Box) */
    public static class_265 method_1078(class_238 box) { return of(List.of(box)); }

    /** cuboid */
    public static class_265 method_1081(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return method_1078(new class_238(minX, minY, minZ, maxX, maxY, maxZ));
    }

    /** union */
    public static class_265 method_1084(class_265 first, class_265 second) {
        List<class_238> all = new ArrayList<>(first.method_1090());
        // Box lists are only appended, overlaps kept, whereas the game merges a union into one
        // simplified shape.
        all.addAll(second.method_1090());
        return of(all);
    }

    /** union of many */
    public static class_265 method_17786(class_265 first, class_265... others) {
        class_265 result = first;
        for (class_265 other : others) result = method_1084(result, other);
        return result;
    }
}
