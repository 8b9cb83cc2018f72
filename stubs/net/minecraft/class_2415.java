// Stand-in for the host type net.minecraft.class_2415: only the members the mod uses.
package net.minecraft;

public enum class_2415 {
    ;
    public class_2470 method_10345(class_2350 direction) { return null; }
}
