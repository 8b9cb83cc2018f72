// Stand-in for net.minecraft.class_2248 (Block): settings, state manager and default state.
package net.minecraft;

public class class_2248 extends class_4970 implements class_1935 {
    /** stateManager: built from {@link #method_9515} when the block is made. */
    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        this.field_10647 = builder.build(class_2680::new);
        this.defaultState = field_10647.method_11664();
    }

    /** createCuboidShape: a box given in pixels (0..16). */
    public static class_265 method_9541(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return class_259.method_1081(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    /** getDefaultState */
    public final class_2680 method_9564() { return defaultState; }

    /** setDefaultState */
    protected final void method_9590(class_2680 state) {
        if (state.method_26204() != this) throw new IllegalArgumentException("Default state of another block: " + state);
        this.defaultState = state;
    }

    /** The block's state manager (its properties and states). */
    public final class_2689<class_2248, class_2680> getStateManager() { return field_10647; }

    /** appendProperties: no properties by default. */
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {}

    /** getPlacementState: the default state unless overridden; null means "cannot place". */
    public class_2680 method_9605(class_1750 ctx) { return method_9564(); }

    /** onPlaced */
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 itemStack) {}

    /** onBreak */
    public void method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {}

    @Override
    public String toString() {
        return "Block{" + getClass().getSimpleName() + "}";
    }
}
