/*
 * While the player holds the customizer item, this code gives two client-side views of metro
 * blocks. An end-of-tick pass emits colored dust above each configured master light within 20
 * blocks. A HUD callback shows the station, group and type of the looked-at light, redstone or
 * door block, plus its coordinates. Both paths read everything fresh from the client each call and
 * share no state.
 */
package com.ralletix.metro.client;

import com.ralletix.metro.block.BaseLightBlock;
import com.ralletix.metro.block.ControlledDoorBlock;
import com.ralletix.metro.block.RedstoneBlockControlled;
import com.ralletix.metro.blockentity.ControlledDoorBlockEntity;
import com.ralletix.metro.blockentity.LightBlockEntity;
import com.ralletix.metro.blockentity.RedstoneBlockEntity;
import com.ralletix.metro.registry.ModItems;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;

import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class HudOverlay {

    private HudOverlay() {}

    /**
     * Each call adds one more listener to both events, so this is meant to be called once during
     * client setup.
     */
    public static void register() {
        HudRenderCallback.EVENT.register(HudOverlay::render);
        ClientTickEvents.END_CLIENT_TICK.register(client -> spawnRootParticles());
    }

    /**
     * Runs every client tick but does nothing unless both client fields are set and the customizer
     * is in hand.
     */
    private static void spawnRootParticles() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        if (!mc.field_1724.method_6047().method_31574(ModItems.METRO_CUSTOMIZER)) return;

        class_2338 playerPos = mc.field_1724.method_24515();
        // The loops cover a cube of 41 positions per axis, so 68,921 block entity lookups run on
        // each tick.
        int radius = 20;

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    class_2338 pos = playerPos.method_10069(x, y, z);
                    class_2586 be = mc.field_1687.method_8321(pos);

                    if (be instanceof LightBlockEntity lightBe) {
                        if (lightBe.getCopySource() == null) { // Only on master blocks
                            if (lightBe.getStationId().isEmpty() || lightBe.getGroupId().isEmpty()) {
                                continue; // No root particles if unconfigured
                            }

                            // Calculate color based on coordinates using hash
                            int hash = Objects.hash(pos.method_10263(), pos.method_10264(), pos.method_10260());
                            // The hash depends only on the coordinates, so a master keeps one
                            // color across ticks. For (0,0,0) Objects.hash gives 29791 (0x745F),
                            // which yields r 0, g 116/255 and b 95/255.
                            float r = ((hash >> 16) & 0xFF) / 255.0f;
                            float g = ((hash >> 8) & 0xFF) / 255.0f;
                            float b = (hash & 0xFF) / 255.0f;

                            Vector3f color = new Vector3f(r, g, b);

                            // Spawn large particles at random offsets around the block
                            double offsetX = 0.5 + (mc.field_1687.field_9229.method_43058() - 0.5) * 0.6;
                            double offsetY = 0.6 + mc.field_1687.field_9229.method_43058() * 0.4;
                            double offsetZ = 0.5 + (mc.field_1687.field_9229.method_43058() - 0.5) * 0.6;

                            // Dust particles are built from the hashed color at scale 1.2, with a
                            // slight upward velocity of 0.01.
                            mc.field_1687.method_8406(new class_2390(color, 1.2f),
                                    pos.method_10263() + offsetX, pos.method_10264() + offsetY, pos.method_10260() + offsetZ,
                                    0, 0.01, 0);
                        }
                    }
                }
            }
        }
    }

    private static void render(class_332 graphics, float tickDelta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        // Only show if holding customizer
        if (!mc.field_1724.method_6047().method_31574(ModItems.METRO_CUSTOMIZER)) return;

        // Raycast to find what the player is looking at
        class_239 hit = mc.field_1724.method_5745(5.0, tickDelta, false);
        // The ray has a reach of 5.0. Anything other than a block hit, such as a miss or an
        // entity, ends the render.
        if (hit.method_17783() != class_239.class_240.field_1332) return;

        class_3965 blockHit = (class_3965) hit;
        class_2338 pos = blockHit.method_17777();
        class_2680 state = mc.field_1687.method_8320(pos);

        if (!(state.method_26204() instanceof BaseLightBlock) &&
            !(state.method_26204() instanceof RedstoneBlockControlled) &&
            !(state.method_26204() instanceof ControlledDoorBlock)) return;

        // The block check above and the block entity check below must both pass; a matching block
        // with no matching block entity draws nothing.
        class_2586 be = mc.field_1687.method_8321(pos);

        String stationId = "";
        String groupId = "";
        String type = "";

        if (be instanceof LightBlockEntity lightBe) {
            stationId = lightBe.getStationId();
            groupId = lightBe.getGroupId();
            type = "light";
            if (lightBe.getCopySource() != null) {
                // Only the coordinates are swapped; the station and group still come from this
                // block's own entity.
                pos = lightBe.getCopySource(); // Show the source's coordinates
            }
        } else if (be instanceof RedstoneBlockEntity redstoneBe) {
            stationId = redstoneBe.getStationId();
            groupId = redstoneBe.getGroupId();
            type = "redstone";
        } else if (be instanceof ControlledDoorBlockEntity doorBe) {
            stationId = doorBe.getStationId();
            groupId = doorBe.getGroupId();
            type = "door";
        } else {
            return;
        }

        // Both ids must be non-null and non-empty; otherwise the unconfigured message is used,
        // though coordinates are still drawn.
        boolean configured = stationId != null && !stationId.isEmpty() && groupId != null && !groupId.isEmpty();

        // Simple overlay at top-left
        class_2561 text = configured
                ? class_2561.method_43469("gui.metromadrid.hud.info", stationId, groupId, type)
                : class_2561.method_43471("gui.metromadrid.hud.unconfigured");

        class_2561 coords = class_2561.method_43470("XYZ: " + pos.method_10263() + " " + pos.method_10264() + " "
                + pos.method_10260());

        int x = 10, y = 10;
        graphics.method_27535(mc.field_1772, text, x, y, 0xFFFFFF);
        y += 12;
        graphics.method_27535(mc.field_1772, coords, x, y, 0xAAAAAA);
    }
}
