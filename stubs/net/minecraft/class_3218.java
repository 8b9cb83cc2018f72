// Stand-in for the host type net.minecraft.class_3218: only the members the mod uses.
package net.minecraft;

public class class_3218 extends class_1937 {
    public class_3215 method_14178() { return null; }
    public class_26 method_17983() { return null; }
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double deltaX, double deltaY, double deltaZ, double speed) { return 0; }
}
