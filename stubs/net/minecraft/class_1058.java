// Stand-in for the host type net.minecraft.class_1058: only the members the mod uses.
package net.minecraft;

public class class_1058 {
    public float method_4594() { return 0f; }
    public float method_4577() { return 0f; }
    public float method_4593() { return 0f; }
    public float method_4575() { return 0f; }
}
