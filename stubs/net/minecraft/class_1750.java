// Stand-in for net.minecraft.class_1750 (ItemPlacementContext): where a held block goes, the used block when
// it can be replaced, else the one beside the used face.
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placePos;

    public class_1750(class_1838 context) {
        super(context.method_8036(), context.method_20287(), context.hit);
        class_2338 used = context.method_8037();
        this.placePos = context.method_8045().method_8320(used).method_45474() ? used : used.method_10093(context.method_8038());
    }

    /** getBlockPos: where the block is placed. */
    @Override
    public class_2338 method_8037() { return placePos; }

    /** getPlayerLookDirection: up or down when the player looks steeply, else the horizontal facing. */
    public class_2350 method_7715() {
        float pitch = method_8036().method_36455();
        if (pitch < -45) return class_2350.field_11036;
        if (pitch > 45) return class_2350.field_11033;
        return method_8042();
    }
}
