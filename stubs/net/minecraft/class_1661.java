// Stand-in for the host type net.minecraft.class_1661: only the members the mod uses.
package net.minecraft;

public class class_1661 {
    public final class_2371<class_1799> field_7548 = null;
    public void method_5431() {}
    public boolean method_7394(class_1799 stack) { return false; }
    public void method_7378(class_1799 stack) {}
    public class_1799 method_5438(int slot) { return null; }
    public int method_5439() { return 0; }
    public void method_5447(int slot, class_1799 stack) {}
}
