// Stand-in for the host type net.minecraft.class_5321: only the members the mod uses.
package net.minecraft;

public class class_5321<T> {
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) { return null; }
    public class_2960 method_29177() { return null; }
}
