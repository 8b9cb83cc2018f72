// Stand-in for net.minecraft.class_4597 (VertexConsumerProvider): a vertex consumer per render layer.
package net.minecraft;

public interface class_4597 {
    /** Internal: a provider whose buffers drop everything. */
    class_4597 NONE = layer -> class_4588.NONE;

    class_4588 getBuffer(class_1921 layer);
}
