// Stand-in for net.minecraft.class_827 (BlockEntityRenderer): draws one block entity.
package net.minecraft;

public interface class_827<T extends class_2586> {
    /** Render. */
    void method_3569(T entity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay);

    /** RendersOutsideBoundingBox. */
    default boolean method_3563(T blockEntity) { return false; }

    /** GetRenderDistance, in blocks. */
    default int method_33893() { return 64; }
}
