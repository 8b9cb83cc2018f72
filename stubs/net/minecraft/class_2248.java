// Stand-in for the host type net.minecraft.class_2248: only the members the mod uses.
package net.minecraft;

public class class_2248 extends class_4970 implements class_1935 {
    public class_2248(class_4970.class_2251 settings) { }
    public static class_265 method_9541(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) { return null; }
    public final class_2680 method_9564() { return null; }
    protected final void method_9590(class_2680 state) {}
    protected final class_2689<class_2248, class_2680> field_10647 = null;
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {}
    public class_2680 method_9605(class_1750 ctx) { return null; }
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 itemStack) {}
    public void method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {}
}
