// Stand-in for net.minecraft.class_5498 (Perspective): first person, third person from behind.
package net.minecraft;

public enum class_5498 {
    field_26664, field_26665;
}
