// Stand-in for the host type net.minecraft.class_2464: only the members the mod uses.
package net.minecraft;

public enum class_2464 {
    field_11455, field_11458;
}
