// Stand-in for the host type net.minecraft.class_3225: only the members the mod uses.
package net.minecraft;

public class class_3225 {
    public class_1934 method_14257() { return null; }
}
