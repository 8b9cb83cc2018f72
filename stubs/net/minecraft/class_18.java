// Stand-in for the host type net.minecraft.class_18: only the members the mod uses.
package net.minecraft;

public abstract class class_18 {
    public class_18() { }
    public abstract class_2487 method_75(class_2487 nbt);
    public void method_80() {}
}
