// Stand-in for the host type net.minecraft.class_3419: only the members the mod uses.
package net.minecraft;

public enum class_3419 {
    field_15245, field_15248;
}
