// Stand-in for the host type net.minecraft.class_2758: only the members the mod uses.
package net.minecraft;

public class class_2758 extends class_2769<Integer> {
    public static class_2758 method_11867(String name, int min, int max) { return null; }
}
