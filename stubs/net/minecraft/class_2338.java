// Stand-in for net.minecraft.class_2338 (BlockPos): an immutable block position.
package net.minecraft;

/**
 * Gives an immutable position whose offset methods add a direction's steps times a distance,
 * returning this same object when every step is zero, and packs it into one long with x in the top
 * 26 bits, z in the next 26 and y in the low 12.
 */
public class class_2338 extends class_2382 {
    /** The origin (0, 0, 0). */
    public static final class_2338 ORIGIN = new class_2338(0, 0, 0);

    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1;
    private static final long Y_MASK = (1L << Y_BITS) - 1;

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    /** The block containing the point (x, y, z). */
    public static class_2338 ofFloored(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** Unpacks a position packed by {@link #method_10063()} (x: 26 bits, z: 26 bits, y: 12 bits). */
    public static class_2338 method_10092(long packedPos) {
        int x = (int) (packedPos >> (64 - XZ_BITS));
        int z = (int) (packedPos << XZ_BITS >> (64 - XZ_BITS));
        int y = (int) (packedPos << (2 * XZ_BITS) >> (64 - Y_BITS));
        return new class_2338(x, y, z);
    }

    /** Packs this position into one long. */
    public long method_10063() {
        return ((method_10263() & XZ_MASK) << (64 - XZ_BITS))
                | ((method_10260() & XZ_MASK) << Y_BITS)
                | (method_10264() & Y_MASK);
    }

    public class_2338 method_10062() { return this; }

    public class_2338 method_10069(int dx, int dy, int dz) {
        if (dx == 0 && dy == 0 && dz == 0) return this;
        return new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }

    public class_2338 method_10081(class_2382 vec) {
        return method_10069(vec.method_10263(), vec.method_10264(), vec.method_10260());
    }

    public class_2338 method_10059(class_2382 vec) {
        return method_10069(-vec.method_10263(), -vec.method_10264(), -vec.method_10260());
    }

    public class_2338 method_10093(class_2350 direction) {
        return offset(direction, 1);
    }

    /** Moves {@code distance} blocks towards {@code direction}. */
    public class_2338 offset(class_2350 direction, int distance) {
        return method_10069(direction.method_10148() * distance, direction.method_10164() * distance,
                direction.method_10165() * distance);
    }

    public class_2338 method_10084() { return offset(class_2350.field_11036, 1); }
    public class_2338 method_10086(int distance) { return offset(class_2350.field_11036, distance); }
    public class_2338 method_10074() { return offset(class_2350.field_11033, 1); }
    public class_2338 method_10087(int distance) { return offset(class_2350.field_11033, distance); }
    public class_2338 method_10095() { return offset(class_2350.field_11043, 1); }
    public class_2338 method_10072() { return offset(class_2350.field_11035, 1); }
    public class_2338 method_10078() { return offset(class_2350.field_11034, 1); }
    public class_2338 method_10067() { return offset(class_2350.field_11039, 1); }
}
