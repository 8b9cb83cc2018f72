// Stand-in for net.minecraft.class_1934 (GameMode).
package net.minecraft;

public enum class_1934 {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public boolean method_8386() { return this == CREATIVE; }
}
