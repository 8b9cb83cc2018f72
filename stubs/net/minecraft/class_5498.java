// Stand-in for the host type net.minecraft.class_5498: only the members the mod uses.
package net.minecraft;

public enum class_5498 {
    field_26664, field_26665;
}
