// Stand-in for the host type net.minecraft.class_1269: only the members the mod uses.
package net.minecraft;

public enum class_1269 {
    field_5812, field_21466, field_5811, field_5814;
    public boolean method_23665() { return false; }
    public static class_1269 method_29236(boolean swingHand) { return null; }
}
