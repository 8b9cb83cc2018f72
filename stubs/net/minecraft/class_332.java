// Stand-in for the host type net.minecraft.class_332: only the members the mod uses.
package net.minecraft;

public class class_332 {
    public void method_25294(int x1, int y1, int x2, int y2, int color) {}
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {}
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {}
    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) { return 0; }
    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) { return 0; }
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) { return 0; }
}
