/*
 * Draws a marker block at a roleplay task point only while the local player holds METRO_CUSTOMIZER
 * in the main or off hand. The marker is the default state of a fixed block, drawn through the
 * block renderer at the entity's own position with the light and overlay the caller passes.
 */
package com.ralletix.metro.client.render;

import com.ralletix.metro.blockentity.RoleplayTaskPointBlockEntity;
import com.ralletix.metro.registry.ModItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2246;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_746;
import net.minecraft.class_776;
import net.minecraft.class_827;

@Environment(EnvType.CLIENT)
public class RoleplayTaskPointRenderer implements class_827<RoleplayTaskPointBlockEntity> {
    public RoleplayTaskPointRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(RoleplayTaskPointBlockEntity entity, float tickDelta,
                       class_4587 matrices, class_4597 buffers,
                       int light, int overlay) {
        class_746 player = class_310.method_1551().field_1724;
        // With no local player there is no held item to check, so nothing is drawn.
        if (player == null) {
            return;
        }
        // Either hand counts; the item only has to be in one of them.
        boolean holding = player.method_6047().method_31574(ModItems.METRO_CUSTOMIZER)
                || player.method_6079().method_31574(ModItems.METRO_CUSTOMIZER);
        if (!holding) {
            return;
        }
        // The block renderer comes from the client instance each frame rather than from the
        // constructor context, which this renderer does not keep.
        class_776 brm = class_310.method_1551().method_1541();
        // Visible marker block so the task point is easy to spot in world.
        brm.method_3353(class_2246.field_10157.method_9564(), matrices, buffers, light, overlay);
    }
}
