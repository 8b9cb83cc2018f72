// Stand-in for the host type net.minecraft.class_342: only the members the mod uses.
package net.minecraft;

import java.util.function.*;

public class class_342 extends class_339 {
    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) { }
    public void method_1852(String text) {}
    public String method_1882() { return null; }
    public void method_1863(Consumer<String> changedListener) {}
    public void method_1887(String suggestion) {}
}
