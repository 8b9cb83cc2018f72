// Stand-in for the host type net.minecraft.class_2470: only the members the mod uses.
package net.minecraft;

public enum class_2470 {
    ;
    public class_2350 method_10503(class_2350 direction) { return null; }
}
