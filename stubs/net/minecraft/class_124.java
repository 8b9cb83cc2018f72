// Stand-in for the host type net.minecraft.class_124: only the members the mod uses.
package net.minecraft;

public enum class_124 {
    field_1061, field_1067, field_1054;
}
