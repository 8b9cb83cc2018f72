// Stand-in for the host type net.minecraft.class_3215: only the members the mod uses.
package net.minecraft;

public class class_3215 {
    public class_3227 method_17293() { return null; }
}
