// Stand-in for the host type net.minecraft.class_2501: only the members the mod uses.
package net.minecraft;

public class class_2501 implements class_2520 {
    public class_2501(long[] value) { }
}
