// Stand-in for the host type net.minecraft.class_1041: only the members the mod uses.
package net.minecraft;

public class class_1041 {
    public int method_4486() { return 0; }
    public int method_4502() { return 0; }
}
