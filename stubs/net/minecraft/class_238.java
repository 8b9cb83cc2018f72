// Stand-in for the host type net.minecraft.class_238: only the members the mod uses.
package net.minecraft;

public class class_238 {
    public final double field_1323 = 0.0;
    public final double field_1322 = 0.0;
    public final double field_1321 = 0.0;
    public final double field_1320 = 0.0;
    public final double field_1325 = 0.0;
    public final double field_1324 = 0.0;
    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) { }
    public class_238(class_2338 pos) { }
    public boolean method_1006(class_243 pos) { return false; }
    public class_238 method_989(double x, double y, double z) { return null; }
    public class_238 method_1014(double value) { return null; }
    public class_238 method_1009(double x, double y, double z) { return null; }
    public class_238 method_1012(double x, double y, double z) { return null; }
}
