// Stand-in for the host type net.minecraft.class_2756: only the members the mod uses.
package net.minecraft;

public enum class_2756 implements class_3542 {
    field_12609, field_12607;
    public String method_15434() { return null; }
}
