// Stand-in for net.minecraft.class_776 (BlockRenderManager): draws nothing; keeps the states it is asked to
// draw, which the stand-in game's frame line prints.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_776 {
    private final List<class_2680> drawn = new ArrayList<>();

    /** RenderBlockAsEntity: kept, not drawn. */
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        drawn.add(state);
    }

    /** The states asked for since the last call (internal). */
    public List<class_2680> takeDrawn() {
        List<class_2680> taken = List.copyOf(drawn);
        drawn.clear();
        return taken;
    }
}
