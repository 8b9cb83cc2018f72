// Stand-in for net.minecraft.class_3965 (BlockHitResult): a ray hit on a block face, or a miss.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2350 side;
    private final class_2338 blockPos;
    private final boolean inside;
    private final boolean missed;

    /** A hit on {@code side} of the block at {@code blockPos}, at point {@code pos}. */
    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean inside) {
        this(pos, side, blockPos, inside, false);
    }

    private class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean inside, boolean missed) {
        super(pos);
        this.side = side;
        this.blockPos = blockPos;
        this.inside = inside;
        this.missed = missed;
    }

    /** A miss ending at {@code pos}; side and block are where the ray stopped. */
    public static class_3965 missed(class_243 pos, class_2350 side, class_2338 blockPos) {
        return new class_3965(pos, side, blockPos, false, true);
    }

    @Override
    public class_239.class_240 method_17783() {
        return missed ? class_240.MISS : class_240.field_1332;
    }

    /** getBlockPos */
    public class_2338 method_17777() { return blockPos; }

    /** The face hit. */
    public class_2350 side() { return side; }

    /** True when the ray started inside the block. */
    public boolean isInside() { return inside; }
}
