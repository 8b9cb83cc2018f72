// Stand-in for net.minecraft.class_2464 (BlockRenderType).
package net.minecraft;

public enum class_2464 {
    /** invisible */
    field_11455,
    /** model */
    field_11458;
}
