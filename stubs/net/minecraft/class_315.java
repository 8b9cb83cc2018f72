// Stand-in for the host type net.minecraft.class_315: only the members the mod uses.
package net.minecraft;

public class class_315 {
    public class_5498 method_31044() { return null; }
    public void method_31043(class_5498 perspective) {}
}
