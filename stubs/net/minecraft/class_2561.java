// Stand-in for the host type net.minecraft.class_2561: only the members the mod uses.
package net.minecraft;

public interface class_2561 extends class_5348 {
    public static class_5250 method_43470(String string) { return null; }
    public static class_5250 method_43471(String key) { return null; }
    public static class_5250 method_43469(String key, Object... args) { return null; }
    public static class_5250 method_43473() { return null; }
    default String getString() { return null; }
}
