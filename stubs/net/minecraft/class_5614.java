// Stand-in for net.minecraft.class_5614 (BlockEntityRendererFactory): makes a block entity renderer.
package net.minecraft;

public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5614.class_5615 ctx);

    /** Stand-in for BlockEntityRendererFactory.Context: the mod's renderers use none of it. */
    public static class class_5615 {
        public class_5615() {}
    }
}
