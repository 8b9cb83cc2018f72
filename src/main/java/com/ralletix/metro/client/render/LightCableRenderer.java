/*
 * Renders extra geometry for lamp block entities. For style 1 lamps with a cable length, it draws
 * a thin vertical box from the block top up to the height VerticalCableSupport gives.
 * renderExtendedConnections walks LINK_OFFSETS and keeps the 10 diagonal offsets that face a
 * canonical way. For each linkable neighbor it draws a stretched connector model, unless
 * single-axis steps through linkable lamps already reach that neighbor. canLink holds the shared
 * rule: the neighbor must be a LightBlockEntity, neither style may be 2, and station and group
 * must match when both lamps have them.
 */
package com.ralletix.metro.client.render;

import com.ralletix.metro.block.BaseLightBlock;
import com.ralletix.metro.blockentity.LightBlockEntity;
import com.ralletix.metro.util.VerticalCableSupport;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_761;
import net.minecraft.class_776;
import net.minecraft.class_827;

@Environment(EnvType.CLIENT)
public class LightCableRenderer implements class_827<LightBlockEntity> {

    // Dark grey cable color.
    private static final float CABLE_R = 0.22352941f;
    private static final float CABLE_G = 0.22352941f;
    private static final float CABLE_B = 0.22352941f;
    private static final double HALF_THICKNESS = 0.03;
    // Prebuilt offsets for recursive link checks (3x3x3 area around the block).
    private static final java.util.List<class_2338> LINK_OFFSETS = buildOffsets();

    public LightCableRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(LightBlockEntity entity, float tickDelta,
                       class_4587 matrices, class_4597 vcp,
                       int light, int overlay) {
        // Only style 1 lamps get a cable; any other style returns before drawing anything.
        if (entity.getStyle() != 1) return;

        int cableLen = entity.getCableLength();
        class_1937 world = entity.method_10997();
        if (cableLen > 0 && world != null) {
            // Thin 0.47-0.53 footprint around the block center.
            double min = 0.47;
            double max = 0.53;
            // The cell cableLen blocks straight above the lamp is passed to VerticalCableSupport,
            // and the result endY becomes the box top in the lamp's local coordinates.
            class_2338 cablePos = entity.method_11016().method_10086(cableLen);
            double endY = VerticalCableSupport.cableEndY(
                    cableLen, true, VerticalCableSupport.attachmentSurfaceY(world, cablePos, true)
            );
            // The box starts at local Y 1.0, the lamp's top face, so an end at or below it would
            // give an empty or inverted box and nothing is drawn.
            if (endY <= 1.0) return;
            class_238 box = new class_238(min, 1.0, min, max, endY, max);
            class_4588 consumer = vcp.getBuffer(class_1921.method_49047());
            // The box uses the fixed cable color at alpha 1.0; light and overlay are not passed on
            // this path.
            class_761.method_3258(matrices, consumer, box.field_1323, box.field_1322, box.field_1321,
                    box.field_1320, box.field_1325, box.field_1324, CABLE_R, CABLE_G, CABLE_B, 1.0f);
            return;
        }
    }

    private void renderExtendedConnections(LightBlockEntity entity,
                                           class_4587 matrices,
                                           class_4597 vcp,
                                           int light,
                                           int overlay) {
        class_1937 world = entity.method_10997();
        if (world == null) {
            return;
        }

        class_776 renderer = class_310.method_1551().method_1541();
        class_2680 source = entity.method_11010();
        // One connector state is built per call and reused for every segment drawn in the loop.
        class_2680 segmentState = buildConnectorState(source);
        class_2338 origin = entity.method_11016();

        // Evaluate every neighbor offset in 3x3x3 and pick only extended pairs.
        for (class_2338 offset : LINK_OFFSETS) {
            if (!isExtended(offset)) {
                continue; // Skip orthogonal neighbors.
            }
            if (!isPrimaryDirection(offset)) {
                continue; // Draw each pair only once.
            }
            // neighborPos is absolute, and canLink reads the block entity stored there.
            class_2338 neighborPos = origin.method_10081(offset);
            if (!canLink(entity, neighborPos)) {
                continue;
            }
            // Example: for offset (1,1,0) the segment is skipped when linkable lamps at (1,0,0) or
            // at (0,1,0) lead on to the neighbor.
            if (hasCardinalBridgeBetween(entity, offset)) {
                continue; // Already connected through intermediate lamps.
            }

            renderSegmentModel(matrices, vcp, renderer, segmentState, light, overlay, offset);
        }
    }

    /**
     * Starts from the lamp's own state and, for each JOIN property the state has, sets north to
     * true and east, south and west to false, so the connector looks the same whichever sides this
     * lamp joins. A property the state lacks is left absent, since setting it is skipped.
     */
    private class_2680 buildConnectorState(class_2680 source) {
        class_2680 connector = source;

        // Build a dedicated support profile instead of reusing lamp-local connection booleans.
        if (connector.method_28498(BaseLightBlock.JOIN_NORTH)) {
            connector = connector.method_11657(BaseLightBlock.JOIN_NORTH, true);
        }
        if (connector.method_28498(BaseLightBlock.JOIN_EAST)) {
            connector = connector.method_11657(BaseLightBlock.JOIN_EAST, false);
        }
        if (connector.method_28498(BaseLightBlock.JOIN_SOUTH)) {
            connector = connector.method_11657(BaseLightBlock.JOIN_SOUTH, false);
        }
        if (connector.method_28498(BaseLightBlock.JOIN_WEST)) {
            connector = connector.method_11657(BaseLightBlock.JOIN_WEST, false);
        }
        return connector;
    }

    /**
     * A lamp counts as grouped only when both its station id and group id are non-empty. Example:
     * station A group 1 against station A group 2 gives false, while a grouped lamp against an
     * ungrouped one links by style alone. Any other block entity, or none, gives false.
     */
    private boolean canLink(LightBlockEntity self, class_2338 neighborPos) {
        class_1937 world = self.method_10997();
        if (world == null) {
            return false;
        }

        class_2586 blockEntity = world.method_8321(neighborPos);
        if (!(blockEntity instanceof LightBlockEntity other)) {
            return false;
        }
        if (!stylesCanLink(self.getStyle(), other.getStyle())) {
            return false;
        }

        boolean selfHasGroup = !self.getStationId().isEmpty() && !self.getGroupId().isEmpty();
        boolean otherHasGroup = !other.getStationId().isEmpty() && !other.getGroupId().isEmpty();

        // If both are configured, keep connections scoped to the same station/group.
        if (selfHasGroup && otherHasGroup) {
            return self.getStationId().equals(other.getStationId()) && self.getGroupId().equals(other.getGroupId());
        }

        // If either side is unconfigured, allow linking by style alone.
        return true;
    }

    /**
     * Each component is -1, 0 or 1, so extendedAxes is the count of non-zero axes; a face neighbor
     * has no cell in between and so cannot have a bridge.
     */
    private boolean hasCardinalBridgeBetween(LightBlockEntity self, class_2338 offset) {
        int extendedAxes = Math.abs(offset.method_10263()) + Math.abs(offset.method_10264())
                + Math.abs(offset.method_10260());
        if (extendedAxes <= 1) {
            return false;
        }

        return hasCardinalBridgeRecursive(
                self,
                self.method_11016(),
                offset.method_10263(), offset.method_10264(), offset.method_10260()
        );
    }

    /**
     * Depth-first search over paths that step one unit along an axis with distance still left,
     * trying X, then Y, then Z. Each cell stepped into, including the final target, must pass
     * canLink. Reaching zero remaining distance means a full path exists. For a corner offset
     * (1,1,1), up to six step orders are tried before returning false.
     */
    private boolean hasCardinalBridgeRecursive(LightBlockEntity self,
                                               class_2338 current,
                                               int remX, int remY, int remZ) {
        if (remX == 0 && remY == 0 && remZ == 0) {
            return true;
        }

        if (remX != 0) {
            int step = Integer.signum(remX);
            class_2338 next = current.method_10069(step, 0, 0);
            int nextRemX = remX - step;
            // Every cell is checked against self, not against the previous cell, so station and
            // group matching always refers to the starting lamp.
            if (canLink(self, next) && hasCardinalBridgeRecursive(self, next, nextRemX, remY, remZ)) {
                return true;
            }
        }

        if (remY != 0) {
            int step = Integer.signum(remY);
            class_2338 next = current.method_10069(0, step, 0);
            int nextRemY = remY - step;
            if (canLink(self, next) && hasCardinalBridgeRecursive(self, next, remX, nextRemY, remZ)) {
                return true;
            }
        }

        if (remZ != 0) {
            int step = Integer.signum(remZ);
            class_2338 next = current.method_10069(0, 0, step);
            int nextRemZ = remZ - step;
            if (canLink(self, next) && hasCardinalBridgeRecursive(self, next, remX, remY, nextRemZ)) {
                return true;
            }
        }

        return false;
    }

    private boolean stylesCanLink(int selfStyle, int otherStyle) {
        // Style 2 lamps never link with any lamp.
        return selfStyle != 2 && otherStyle != 2;
    }

    private boolean isExtended(class_2338 offset) {
        int ext = Math.abs(offset.method_10263()) + Math.abs(offset.method_10264()) + Math.abs(offset.method_10260());
        return ext > 1;
    }

    /**
     * The first non-zero component decides. Example: (-1,1,0) gives false and its mirror (1,-1,0)
     * gives true, so only one of each opposite pair is kept, and 10 of the 20 extended offsets
     * pass.
     */
    private boolean isPrimaryDirection(class_2338 offset) {
        // Keep one canonical orientation per pair.
        int x = offset.method_10263();
        int y = offset.method_10264();
        int z = offset.method_10260();
        if (x != 0) {
            return x > 0;
        }
        if (y != 0) {
            return y > 0;
        }
        return z > 0;
    }

    private void renderSegmentModel(class_4587 matrices,
                                    class_4597 vcp,
                                    class_776 renderer,
                                    class_2680 state,
                                    int light,
                                    int overlay,
                                    class_2338 offset) {
        float x = (float) offset.method_10263();
        float y = (float) offset.method_10264();
        float z = (float) offset.method_10260();
        // length is about 1.414 for an edge diagonal and about 1.732 for a corner; the guard trips
        // only for a zero offset.
        float length = (float) Math.sqrt((x * x) + (y * y) + (z * z));
        if (length <= 0.0001f) {
            return;
        }

        // Orient local -Z toward the requested direction.
        org.joml.Vector3f from = new org.joml.Vector3f(0.0f, 0.0f, -1.0f);
        org.joml.Vector3f to = new org.joml.Vector3f(x / length, y / length, z / length);
        // rotateTo gives the shortest rotation that turns the model's -Z axis onto the unit
        // direction.
        org.joml.Quaternionf rotation = new org.joml.Quaternionf().rotateTo(from, to);

        // These transforms reach the model in reverse order. It is first shifted by -0.5 to center
        // its unit cube on the origin, then scaled, then rotated toward the neighbor. Last it is
        // moved to the midpoint between this block's center and the neighbor's center.
        matrices.method_22903();
        matrices.method_22904(0.5, 0.5, 0.5);
        matrices.method_22904(x * 0.5, y * 0.5, z * 0.5);
        matrices.method_22907(rotation);

        // Stretch on Z to reach the neighboring lamp.
        float zScale = Math.max(1.0f, length * 1.75f);
        matrices.method_22905(0.78f, 0.9f, zScale);
        matrices.method_22904(-0.5, -0.5, -0.5);

        renderer.method_3353(state, matrices, vcp, light, overlay);
        matrices.method_22909();
    }

    /**
     * Produces the 26 offsets of the 3x3x3 cube minus its center, in x, then y, then z order,
     * returned as an unmodifiable list so the shared static field cannot be altered.
     */
    private static java.util.List<class_2338> buildOffsets() {
        java.util.List<class_2338> out = new java.util.ArrayList<>();
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    out.add(new class_2338(x, y, z));
                }
            }
        }
        return java.util.List.copyOf(out);
    }
}
