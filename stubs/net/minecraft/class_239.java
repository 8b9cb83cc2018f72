// Stand-in for net.minecraft.class_239 (HitResult): what a ray hit, and where.
package net.minecraft;

public abstract class class_239 {
    private final class_243 pos;

    protected class_239(class_243 pos) {
        this.pos = pos;
    }

    /** getType */
    public abstract class_239.class_240 method_17783();

    /** The point hit. */
    public class_243 pos() { return pos; }

    /** Stand-in for HitResult.Type. */
    public static enum class_240 {
        MISS,
        /** block */
        field_1332,
        ENTITY;
    }
}
