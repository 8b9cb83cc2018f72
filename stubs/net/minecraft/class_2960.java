// Stand-in for the host type net.minecraft.class_2960: only the members the mod uses.
package net.minecraft;

public class class_2960 {
    public class_2960(String namespace, String path) { }
    public static class_2960 method_12829(String id) { return null; }
    public String toString() { return null; }
}
