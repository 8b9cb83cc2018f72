/*
 * Draws a marker at a platform safety marker only while the local player holds METRO_CUSTOMIZER in
 * either hand. It draws the default state of a fixed block through the block renderer at the
 * entity's position; with no local player, nothing is drawn.
 */
package com.ralletix.metro.client.render;

import com.ralletix.metro.blockentity.PlatformSafetyMarkerBlockEntity;
import com.ralletix.metro.registry.ModItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_746;
import net.minecraft.class_776;
import net.minecraft.class_827;

@Environment(EnvType.CLIENT)
public class PlatformSafetyMarkerRenderer implements class_827<PlatformSafetyMarkerBlockEntity> {

    public PlatformSafetyMarkerRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(PlatformSafetyMarkerBlockEntity entity, float tickDelta,
                       class_4587 matrices, class_4597 vcp,
                       int light, int overlay) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;
        // Main hand and off hand are both checked, so holding the item in either one is enough.
        boolean holding = player.method_6047().method_31574(ModItems.METRO_CUSTOMIZER)
                || player.method_6079().method_31574(ModItems.METRO_CUSTOMIZER);
        if (!holding) return;

        class_776 brm = class_310.method_1551().method_1541();

        // The model comes from a fixed default block state, not this entity's state, so every
        // marker looks the same and uses the light and overlay passed in.
        class_2680 safetyState = class_2246.field_10033.method_9564();
        brm.method_3353(safetyState, matrices, vcp, light, overlay);
    }
}
