// Stand-in for the host type net.minecraft.class_1934: only the members the mod uses.
package net.minecraft;

public enum class_1934 {
    ;
    public boolean method_8386() { return false; }
}
