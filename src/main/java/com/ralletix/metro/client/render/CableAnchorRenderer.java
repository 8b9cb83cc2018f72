/*
 * Draws extra copies of a cable anchor's own block model stacked in a column, so one anchor looks
 * like a pole several blocks long. The render method checks the block type, reads CABLE_LENGTH and
 * passes it to renderPoleSegments, which reads VERTICAL_MODE to decide whether the copies go up or
 * down.
 */
package com.ralletix.metro.client.render;

import com.ralletix.metro.block.CableAnchorBlock;
import com.ralletix.metro.blockentity.CableAnchorBlockEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_776;
import net.minecraft.class_827;

@Environment(EnvType.CLIENT)
public class CableAnchorRenderer implements class_827<CableAnchorBlockEntity> {

    public CableAnchorRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(CableAnchorBlockEntity entity, float tickDelta,
                       class_4587 matrices, class_4597 vcp,
                       int light, int overlay) {
        class_2680 state = entity.method_11010();
        // The state may belong to another block, and the property reads below need the anchor's
        // properties, so any other block is skipped.
        if (!(state.method_26204() instanceof CableAnchorBlock)) return;

        int len = state.method_11654(CableAnchorBlock.CABLE_LENGTH);
        renderPoleSegments(state, len, matrices, vcp, light, overlay);
    }

    private void renderPoleSegments(class_2680 state, int length,
                                     class_4587 matrices, class_4597 vcp,
                                     int light, int overlay) {
        class_776 brm = class_310.method_1551().method_1541();
        CableAnchorBlock.VerticalMode mode = state.method_11654(CableAnchorBlock.VERTICAL_MODE);
        // The loop starts at 1 so no copy lands on the anchor's own cell: with length 3 and UP,
        // copies go at y+1 and y+2, while a length of 0 or 1 draws nothing.
        int direction = mode == CableAnchorBlock.VerticalMode.UP ? 1 : -1;

        // Slightly shrunk so segments don't z-fight with each other
        for (int i = 1; i < length; i++) {
            // Each copy gets its own push/pop so its offset and scale apply to that copy only.
            matrices.method_22903();
            matrices.method_22904(0, direction * i, 0);
            // Scale slightly below 1.0 to avoid coplanar face z-fighting between segments
            matrices.method_22905(1f, 0.999f, 1f);
            brm.method_3353(state, matrices, vcp, light, overlay);
            matrices.method_22909();
        }
    }
}
