// Stand-in for the host type net.minecraft.class_2378: only the members the mod uses.
package net.minecraft;

public interface class_2378<T> {
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) { return null; }
}
