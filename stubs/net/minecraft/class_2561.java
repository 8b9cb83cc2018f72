// Stand-in for net.minecraft.class_2561 (Text): literal or translatable text; getString() gives the
// plain string with translation keys resolved (see class_5250).
package net.minecraft;

public interface class_2561 extends class_5348 {
    /** literal */
    public static class_5250 method_43470(String string) { return class_5250.literal(string); }

    /** translatable */
    public static class_5250 method_43471(String key) { return class_5250.translatable(key, new Object[0]); }

    /** translatable with %s arguments */
    public static class_5250 method_43469(String key, Object... args) { return class_5250.translatable(key, args); }

    /** empty */
    public static class_5250 method_43473() { return class_5250.literal(""); }

    /** The plain string as the client shows it (class_5250 overrides this). */
    default String getString() { return ""; }

    /** The text's style (class_5250 overrides this). */
    default class_2583 getStyle() { return class_2583.EMPTY; }
}
