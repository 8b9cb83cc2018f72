// Stand-in for the host type net.minecraft.class_1268: only the members the mod uses.
package net.minecraft;

public enum class_1268 {
    field_5808, field_5810;
}
