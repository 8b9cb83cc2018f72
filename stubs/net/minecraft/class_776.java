// Stand-in for net.minecraft.class_776 (BlockRenderManager): draws nothing.
package net.minecraft;

public class class_776 {
    /** RenderBlockAsEntity: nothing. */
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {}
}
