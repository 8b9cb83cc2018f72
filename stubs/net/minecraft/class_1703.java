// Stand-in for the host type net.minecraft.class_1703: only the members the mod uses.
package net.minecraft;

public abstract class class_1703 {
    public void method_7623() {}
}
