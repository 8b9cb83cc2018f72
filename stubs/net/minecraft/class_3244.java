// Stand-in for the host type net.minecraft.class_3244: only the members the mod uses.
package net.minecraft;

public class class_3244 {
    public void method_14364(class_2596<?> packet) {}
}
