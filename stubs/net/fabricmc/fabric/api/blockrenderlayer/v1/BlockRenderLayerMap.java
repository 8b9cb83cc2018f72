// Stand-in for net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap: the render layer of each block.
package net.fabricmc.fabric.api.blockrenderlayer.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1921;
import net.minecraft.class_2248;

public interface BlockRenderLayerMap {
    public static final BlockRenderLayerMap INSTANCE = new BlockRenderLayerMap() {
        private final Map<class_2248, class_1921> layers = new LinkedHashMap<>();

        @Override
        public void putBlock(class_2248 block, class_1921 renderLayer) { layers.put(block, renderLayer); }

        @Override
        public Map<class_2248, class_1921> layers() { return layers; }
    };

    void putBlock(class_2248 block, class_1921 renderLayer);

    /** Internal: every block's layer, in order of registration. */
    Map<class_2248, class_1921> layers();
}
