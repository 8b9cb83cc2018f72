// Stand-in for the host type net.minecraft.class_1921: only the members the mod uses.
package net.minecraft;

public abstract class class_1921 {
    public static class_1921 method_23583() { return null; }
    public static class_1921 method_23581() { return null; }
    public static class_1921 method_23577() { return null; }
    public static class_1921 method_23572(class_2960 texture) { return null; }
    public static class_1921 method_23578(class_2960 texture) { return null; }
    public static class_1921 method_49047() { return null; }
}
