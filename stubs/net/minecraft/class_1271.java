// Stand-in for the host type net.minecraft.class_1271: only the members the mod uses.
package net.minecraft;

public class class_1271<T> {
    public static <T> class_1271<T> method_29237(T data, boolean swingHand) { return null; }
}
