/*
 * Draws a textured logo as one flat quad inside the block, sized from the state's SCALE and set
 * against the side chosen by FACING. The render method computes a centered rectangle whose height
 * follows from its width and a fixed aspect ratio, and fetches the sprite from the atlas. It then
 * picks a plane and normal for the facing and passes the corners to quad, which emits four
 * vertices through vertex using the current matrix entry.
 */
package com.ralletix.metro.client.render;

import com.ralletix.metro.block.MetroLogoBlock;
import com.ralletix.metro.blockentity.MetroLogoBlockEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1723;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public class MetroLogoRenderer implements class_827<MetroLogoBlockEntity> {
    private static final class_2960 LOGO_TEXTURE =
            new class_2960("metromadrid", "block/metro_madrid_logo_block");
    private static final double LOGO_ASPECT_RATIO = 1.6637781629116117;

    public MetroLogoRenderer(class_5614.class_5615 ctx) {}

    @Override
    public boolean method_3563(MetroLogoBlockEntity blockEntity) { return true; }

    public int method_33893() { return 256; }

    @Override
    public void method_3569(MetroLogoBlockEntity entity, float tickDelta,
                       class_4587 matrices, class_4597 vcp,
                       int light, int overlay) {
        class_2680 state = entity.method_11010();
        // Both properties are read below, so a state for another block, or one lacking either
        // property, is skipped.
        if (!(state.method_26204() instanceof MetroLogoBlock)
                || !state.method_28498(MetroLogoBlock.FACING)
                || !state.method_28498(MetroLogoBlock.SCALE)) {
            return;
        }

        // Example: SCALE 10 gives width 1.0 and height about 0.601, so the horizontal span is 0 to
        // 1 and Y runs from about 0.2 to 0.8. A SCALE above 10 makes the quad reach past the
        // block's edges.
        double logoWidth = state.method_11654(MetroLogoBlock.SCALE) / 10.0;
        double logoHeight = logoWidth / LOGO_ASPECT_RATIO;
        double min = 0.5 - logoWidth / 2.0;
        double max = 0.5 + logoWidth / 2.0;
        double yMin = 0.5 - logoHeight / 2.0;
        double yMax = 0.5 + logoHeight / 2.0;
        // The sprite and the render layer come from the same atlas identifier, so the UVs read
        // from the sprite match the texture used by this buffer.
        class_1058 sprite = class_310.method_1551()
                .method_1549(class_1723.field_21668)
                .apply(LOGO_TEXTURE);

        class_4588 consumer = vcp.getBuffer(
                class_1921.method_23578(class_1723.field_21668)
        );
        class_2350 facing = state.method_11654(MetroLogoBlock.FACING);
        // Each branch puts the quad 0.001 inside one block face and gives its matching normal. The
        // corner order is mirrored between opposite faces. Any facing not matched falls to the
        // default plane at z 0.999 with normal -Z.
        switch (facing) {
            case field_11035 -> {
                double z = 0.001;
                quad(consumer, matrices, max, yMin, z, min, yMin, z, min, yMax, z, max, yMax, z,
                        0, 0, 1, sprite, light, overlay);
            }
            case field_11034 -> {
                double x = 0.001;
                quad(consumer, matrices, x, yMin, min, x, yMin, max, x, yMax, max, x, yMax, min,
                        1, 0, 0, sprite, light, overlay);
            }
            case field_11039 -> {
                double x = 0.999;
                quad(consumer, matrices, x, yMin, max, x, yMin, min, x, yMax, min, x, yMax, max,
                        -1, 0, 0, sprite, light, overlay);
            }
            default -> {
                double z = 0.999;
                quad(consumer, matrices, min, yMin, z, max, yMin, z, max, yMax, z, min, yMax, z,
                        0, 0, -1, sprite, light, overlay);
            }
        }
    }

    /**
     * The corners get the sprite's UV corners in a fixed order: corners 1 and 2 share method_4575
     * as v, corners 3 and 4 share method_4593, and corners 1 and 4 share method_4577 as u. So the
     * edge from corner 1 to 2 runs along u and the edge from 2 to 3 runs along v.
     */
    private void quad(class_4588 consumer, class_4587 matrices,
                      double x1, double y1, double z1,
                      double x2, double y2, double z2,
                      double x3, double y3, double z3,
                      double x4, double y4, double z4,
                      int nx, int ny, int nz, class_1058 sprite, int light, int overlay) {
        Matrix4f pos = matrices.method_23760().method_23761();
        // The normal matrix from the same entry rotates the integer face normal together with the
        // positions.
        Matrix3f nrm = matrices.method_23760().method_23762();
        vertex(consumer, pos, nrm, x1, y1, z1, sprite.method_4577(), sprite.method_4575(), light, overlay, nx, ny, nz);
        vertex(consumer, pos, nrm, x2, y2, z2, sprite.method_4594(), sprite.method_4575(), light, overlay, nx, ny, nz);
        vertex(consumer, pos, nrm, x3, y3, z3, sprite.method_4594(), sprite.method_4593(), light, overlay, nx, ny, nz);
        vertex(consumer, pos, nrm, x4, y4, z4, sprite.method_4577(), sprite.method_4593(), light, overlay, nx, ny, nz);
    }

    private void vertex(class_4588 consumer, Matrix4f pos, Matrix3f nrm,
                        double x, double y, double z,
                        float u, float v, int light, int overlay, int nx, int ny, int nz) {
        // Every vertex gets white at full alpha so the texture colors show unchanged, then
        // overlay, light and the transformed normal; the last call closes the vertex.
        consumer
                .method_22918(pos, (float) x, (float) y, (float) z)
                .method_22915(1.0f, 1.0f, 1.0f, 1.0f)
                .method_22913(u, v)
                .method_22922(overlay)
                .method_22916(light)
                .method_23763(nrm, nx, ny, nz)
                .method_1344();
    }
}
