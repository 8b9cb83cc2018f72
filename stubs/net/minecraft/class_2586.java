// Stand-in for net.minecraft.class_2586 (BlockEntity): data at a position with its NBT round trip.
package net.minecraft;

public abstract class class_2586 {
    private final class_2591<?> type;
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    private class_2680 cachedState;
    private boolean removed;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos;
        this.cachedState = state;
    }

    public class_2591<?> type() { return type; }

    public class_1937 method_10997() { return field_11863; }

    public class_2338 method_11016() { return field_11867; }

    public class_2680 method_11010() { return cachedState; }

    /** Follows the state at its position (internal: the world calls it). */
    public void setCachedState(class_2680 state) { this.cachedState = state; }

    public void method_5431() {}

    public void method_11014(class_2487 nbt) {}

    protected void method_11007(class_2487 nbt) {}

    /** The data written by writeNbt (internal: saves, the `block` printout). */
    public class_2487 createNbt() {
        class_2487 nbt = new class_2487();
        method_11007(nbt);
        return nbt;
    }

    public class_2487 method_16887() { return new class_2487(); }

    public class_2596<class_2602> method_38235() { return null; }

    public void method_11012() { removed = true; }

    public boolean isRemoved() { return removed; }

    public void method_31662(class_1937 world) { this.field_11863 = world; }
}
