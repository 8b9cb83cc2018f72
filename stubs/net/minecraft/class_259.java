// Stand-in for the host type net.minecraft.class_259: only the members the mod uses.
package net.minecraft;

public final class class_259 {
    public static class_265 method_1073() { return null; }
    public static class_265 method_1078(class_238 box) { return null; }
    public static class_265 method_1081(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) { return null; }
    public static class_265 method_1084(class_265 first, class_265 second) { return null; }
    public static class_265 method_17786(class_265 first, class_265... others) { return null; }
}
