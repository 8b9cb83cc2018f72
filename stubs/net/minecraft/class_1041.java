// Stand-in for net.minecraft.class_1041 (Window): a fixed window of 427 x 240 scaled GUI pixels.
package net.minecraft;

public class class_1041 {
    /** GetScaledWidth. */
    public int method_4486() { return 427; }

    /** GetScaledHeight. */
    public int method_4502() { return 240; }
}
