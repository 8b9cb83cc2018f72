// Stand-in for the host type net.minecraft.class_1799: only the members the mod uses.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = null;
    public class_1799(class_1935 item) { }
    public class_1799 method_7972() { return null; }
    public boolean method_7960() { return false; }
    public class_1792 method_7909() { return null; }
    public boolean method_31574(class_1792 item) { return false; }
    public void method_7939(int count) {}
    public class_2487 method_7948() { return null; }
    public class_2487 method_7969() { return null; }
    public boolean method_7985() { return false; }
    public class_1799 method_7977(class_2561 name) { return null; }
}
