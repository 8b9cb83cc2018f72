// Stand-in for the host type net.minecraft.class_2622: only the members the mod uses.
package net.minecraft;

public class class_2622 implements class_2596<class_2602> {
    public static class_2622 method_38585(class_2586 blockEntity) { return null; }
}
