// Stand-in for net.minecraft.class_18 (PersistentState): data kept by the world's persistent state manager.
package net.minecraft;

public abstract class class_18 {
    private boolean dirty;

    public class_18() { }

    public abstract class_2487 method_75(class_2487 nbt);

    public void method_80() { dirty = true; }

    public boolean isDirty() { return dirty; }
}
