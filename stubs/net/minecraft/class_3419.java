// Stand-in for net.minecraft.class_3419 (SoundCategory).
package net.minecraft;

public enum class_3419 {
    /** BLOCKS */
    field_15245("blocks"),
    /** PLAYERS */
    field_15248("players");

    private final String name;

    class_3419(String name) { this.name = name; }

    /** The category's lower-case name, e.g. "blocks". */
    public String getName() { return name; }
}
