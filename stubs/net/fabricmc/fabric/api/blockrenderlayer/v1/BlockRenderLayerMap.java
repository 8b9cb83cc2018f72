// Stand-in for the host type net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap: only the members the mod uses.
package net.fabricmc.fabric.api.blockrenderlayer.v1;

import net.minecraft.class_1921;
import net.minecraft.class_2248;

public interface BlockRenderLayerMap {
    public static final BlockRenderLayerMap INSTANCE = null;
    void putBlock(class_2248 block, class_1921 renderLayer);
}
