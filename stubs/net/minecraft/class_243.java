// Stand-in for the host type net.minecraft.class_243: only the members the mod uses.
package net.minecraft;

public class class_243 {
    public final double field_1352 = 0.0;
    public final double field_1351 = 0.0;
    public final double field_1350 = 0.0;
    public class_243(double x, double y, double z) { }
    public static class_243 method_24953(class_2382 vec) { return null; }
    public class_243 method_1019(class_243 vec) { return null; }
    public class_243 method_1031(double x, double y, double z) { return null; }
    public class_243 method_1020(class_243 vec) { return null; }
    public class_243 method_1021(double value) { return null; }
    public class_243 method_1029() { return null; }
}
