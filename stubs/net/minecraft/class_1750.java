// Stand-in for the host type net.minecraft.class_1750: only the members the mod uses.
package net.minecraft;

public class class_1750 extends class_1838 {
    public class_2350 method_7715() { return null; }
}
