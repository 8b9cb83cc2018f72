// Stand-in for the host type net.minecraft.class_2382: only the members the mod uses.
package net.minecraft;

public class class_2382 {
    public int method_10263() { return 0; }
    public int method_10264() { return 0; }
    public int method_10260() { return 0; }
}
