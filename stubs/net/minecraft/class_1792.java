// Stand-in for the host type net.minecraft.class_1792: only the members the mod uses.
package net.minecraft;

public class class_1792 implements class_1935 {
    public class_1792(class_1792.class_1793 settings) { }
    public class_1269 method_7884(class_1838 context) { return null; }
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) { return null; }
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {}
  public static class class_1793 {
        public class_1793() { }
        public class_1792.class_1793 method_7889(int maxCount) { return null; }
    }
}
