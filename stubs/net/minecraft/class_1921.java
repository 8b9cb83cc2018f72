// Stand-in for net.minecraft.class_1921 (RenderLayer): a named render layer; nothing is drawn with it.
package net.minecraft;

/**
 * Gives each layer only a name for toString, and each entity-layer call builds a new object, where
 * Minecraft reuses one layer per texture.
 */
public abstract class class_1921 {
    private static final class_1921 TRANSLUCENT = named("translucent");
    private static final class_1921 CUTOUT = named("cutout");
    private static final class_1921 SOLID = named("solid");
    private static final class_1921 DEBUG_FILLED_BOX = named("debug_filled_box");

    private final String name;

    protected class_1921(String name) {
        this.name = name;
    }

    /** GetTranslucent. */
    public static class_1921 method_23583() { return TRANSLUCENT; }
    /** GetCutout. */
    public static class_1921 method_23581() { return CUTOUT; }
    /** GetSolid. */
    public static class_1921 method_23577() { return SOLID; }
    /** GetEntitySolid. */
    public static class_1921 method_23572(class_2960 texture) { return named("entity_solid " + texture); }
    /** GetEntityCutoutNoCull. */
    public static class_1921 method_23578(class_2960 texture) { return named("entity_cutout_no_cull " + texture); }
    /** GetDebugFilledBox. */
    public static class_1921 method_49047() { return DEBUG_FILLED_BOX; }

    @Override
    public String toString() { return name; }

    private static class_1921 named(String name) {
        return new class_1921(name) { };
    }
}
