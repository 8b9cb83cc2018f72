// Stand-in for the host type net.minecraft.class_2688: only the members the mod uses.
package net.minecraft;

public class class_2688<O, S> {
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) { return null; }
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) { return null; }
    public <T extends Comparable<T>> S method_28493(class_2769<T> property) { return null; }
    public boolean method_28498(class_2769<?> property) { return false; }
}
