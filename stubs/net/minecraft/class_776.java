// Stand-in for net.minecraft.class_776 (BlockRenderManager): records the block states drawn, in order; draws nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_776 {
    private final List<class_2680> drawn = new ArrayList<>();

    /** RenderBlockAsEntity: records the state. */
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) { drawn.add(state); }

    /** Internal: the block states drawn since the last frame began. */
    public List<class_2680> drawn() { return drawn; }
}
