// Stand-in for the host type net.minecraft.class_2746: only the members the mod uses.
package net.minecraft;

public class class_2746 extends class_2769<Boolean> {
    public static class_2746 method_11825(String name) { return null; }
}
