// Stand-in for net.minecraft.class_761 (WorldRenderer): only the box drawing helper, which draws nothing.
package net.minecraft;

public class class_761 {
    /** RenderFilledBox: nothing. */
    public static void method_3258(class_4587 matrices, class_4588 vertexConsumer, double x1, double y1, double z1, double x2, double y2, double z2, float red, float green, float blue, float alpha) {}
}
