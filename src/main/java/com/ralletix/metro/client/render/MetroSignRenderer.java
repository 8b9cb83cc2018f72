/*
 * Draws a wall sign block entity from coloured boxes and glyphs, and picks one of three looks from
 * the block kind and the entity's Cercanías flag: a three-block station panel with a name and
 * platform label, a red Cercanías panel with a centred name, or a line strip that joins its
 * neighbours. All geometry is built from a white block-atlas sprite tinted by vertex colour. Boxes
 * are expanded into quads and then vertices through renderBox, quad and vertex. Labels are
 * measured by textWidth and drawn by drawCenteredLabel, which must follow the same advance rules
 * so that centring stays exact.
 */
package com.ralletix.metro.client.render;

import com.ralletix.metro.block.MetroSignBlock;
import com.ralletix.metro.blockentity.MetroSignBlockEntity;
import com.ralletix.metro.sign.MetroSignKind;
import com.ralletix.metro.util.MetroText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1723;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Client-only renderer. The constructor keeps nothing from the context, so every draw reads state
 * only from the entity and the shared client instance.
 */
@Environment(EnvType.CLIENT)
public class MetroSignRenderer implements class_827<MetroSignBlockEntity> {
    /**
     * Packed 0xRRGGBB colours, split into float channels by red, green and blue.
     */
    private static final int PANEL_BLUE = 0x151e8a;
    private static final int CERCANIAS_RED = 0xdc241f;
    private static final int SEPARATOR_WHITE = 0xf7f7f7;
    private static final int TEXT_WHITE = 0xf4f8ff;
    /**
     * Vertical layout inside one block, from the bottom up: the line-colour stripe covers 0 to
     * 0.2, a white separator covers 0.2 to 0.212, and the blue field covers 0.212 to 1.0. The
     * separator's top and the blue field's bottom share the value 0.212, so the bands meet with no
     * gap.
     */
    private static final double STATION_PANEL_MIN_Y = 0.0D;
    private static final double STATION_PANEL_MAX_Y = 1.0D;
    private static final double STATION_STRIPE_MAX_Y = 0.2D;
    private static final double STATION_SEPARATOR_MIN_Y = 0.2D;
    private static final double STATION_SEPARATOR_MAX_Y = 0.212D;
    private static final double STATION_BLUE_MIN_Y = 0.212D;
    /**
     * Name centre sits 1/32 block left of the middle and 0.45 high, inside the blue field.
     */
    private static final double STATION_NAME_CENTER_X = -0.03125D;
    private static final double STATION_NAME_CENTER_Y = 0.45D;
    /**
     * Advances in unscaled font units: adjacent glyphs are pulled 2 units closer, and each
     * whitespace code point advances a fixed 7 units instead of the font's own width.
     */
    private static final float STATION_LETTER_TRACKING = -2.0F;
    private static final float STATION_WORD_SPACE = 7.0F;
    private static final double STATION_PLATFORM_CENTER_X = 0.0D;
    /**
     * Platform label centre at 0.04 falls inside the 0 to 0.2 line-colour stripe.
     */
    private static final double STATION_PLATFORM_CENTER_Y = 0.04D;
    private static final float STATION_TEXT_HEIGHT_SCALE = 1.4925F;
    /**
     * The white texture keeps the vertex colour unchanged when tinted, so each box shows exactly
     * its given colour.
     */
    private static final class_2960 WHITE_TEXTURE = new class_2960("minecraft", "block/white_concrete");
    private static final class_2960 METRO_SIGN_FONT = new class_2960("metromadrid", "metro_sign");

    public MetroSignRenderer(class_5614.class_5615 context) {
    }

    /**
     * Chooses the look in order. A non-Cercanías STATION_INFO gets the blue station panel and its
     * text. CERCANIAS_STATION, or a LINE_STRIP or STATION_INFO flagged as Cercanías style, gets
     * the red panel and its name. Every other case, including a plain LINE_STRIP, draws the line
     * strip.
     */
    @Override
    public void method_3569(MetroSignBlockEntity entity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        class_2680 state = entity.method_11010();
        // If the cached state no longer belongs to a MetroSignBlock, nothing is drawn.
        if (!(state.method_26204() instanceof MetroSignBlock signBlock)) {
            return;
        }

        class_2350 facing = state.method_11654(MetroSignBlock.FACING);
        // Accepts only the "#RRGGBB" form. For example "#dc241f" gives 0xdc241f, while null or
        // "red" gives the fallback 0xffd159.
        int lineColor = parseColor(entity.getLineColor(), 0xffd159);

        if (signBlock.getKind() == MetroSignKind.STATION_INFO && !entity.isCercaniasStyle()) {
            renderStationPanel(facing, lineColor, matrices, vertexConsumers, light, overlay);
            renderStationText(entity, facing, matrices, vertexConsumers, light);
            return;
        }

        if (signBlock.getKind() == MetroSignKind.CERCANIAS_STATION
                || ((signBlock.getKind() == MetroSignKind.LINE_STRIP || signBlock.getKind() == MetroSignKind.STATION_INFO)
                && entity.isCercaniasStyle())) {
            renderCercaniasPanel(facing, matrices, vertexConsumers, light, overlay);
            renderCercaniasText(entity, facing, matrices, vertexConsumers, light);
            return;
        }

        renderLineStripPanel(entity, facing, lineColor, matrices, vertexConsumers, light, overlay);
    }

    /**
     * Draws one strip segment per wall this sign is mounted on. If any diagonal neighbour exists,
     * the segment is built from arms running from the block centre toward each connected
     * neighbour. Otherwise it is three stacked boxes whose sides are left open toward joined
     * horizontal neighbours.
     */
    private void renderLineStripPanel(MetroSignBlockEntity entity, class_2350 facing, int lineColor, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        // Uses the solid layer, and every box below is written into this single consumer.
        class_4588 consumer = vertexConsumers.getBuffer(class_1921.method_23577());
        class_1058 sprite = class_310.method_1551()
                .method_1549(class_1723.field_21668)
                .apply(WHITE_TEXTURE);

        // Without a world, neighbours can't be queried, so the strip is drawn only on the wall
        // opposite the facing and every join flag below stays false.
        List<class_2350> faces = entity.method_10997() != null
                ? MetroSignBlock.getMountedFaces(entity.method_10997(), entity.method_11016(), entity.method_11010())
                : List.of(facing.method_10153());
        for (class_2350 face : faces) {
            // The tangent runs along the wall: +x for walls on the z axis and +z for walls on the
            // x axis. The negative direction is its opposite.
            class_2350 positive = face.method_10166() == class_2350.class_2351.field_11051 ? class_2350.field_11034 : class_2350.field_11035;
            class_2350 negative = positive.method_10153();
            // Probes the four diagonal neighbours: one step along the tangent and one block up (1)
            // or down (-1).
            boolean diagonalPositiveUp = entity.method_10997() != null && MetroSignBlock.hasVerticalDiagonalConnection(entity.method_10997(), entity.method_11016(), face, positive, 1);
            boolean diagonalPositiveDown = entity.method_10997() != null && MetroSignBlock.hasVerticalDiagonalConnection(entity.method_10997(), entity.method_11016(), face, positive, -1);
            boolean diagonalNegativeUp = entity.method_10997() != null && MetroSignBlock.hasVerticalDiagonalConnection(entity.method_10997(), entity.method_11016(), face, negative, 1);
            boolean diagonalNegativeDown = entity.method_10997() != null && MetroSignBlock.hasVerticalDiagonalConnection(entity.method_10997(), entity.method_11016(), face, negative, -1);
            boolean hasDiagonal = diagonalPositiveUp || diagonalPositiveDown || diagonalNegativeUp || diagonalNegativeDown;
            // With a diagonal present, the arm list holds horizontal joins as (±1, 0) and
            // diagonals as (±1, ±1). Its length is at least one because one diagonal flag is set.
            if (hasDiagonal) {
                ArrayList<LineArm> arms = new ArrayList<>(6);
                if (entity.method_10997() != null && MetroSignBlock.canJoinLineSign(entity.method_10997(), entity.method_11016(), face, positive)) {
                    arms.add(new LineArm(1, 0));
                }
                if (entity.method_10997() != null && MetroSignBlock.canJoinLineSign(entity.method_10997(), entity.method_11016(), face, negative)) {
                    arms.add(new LineArm(-1, 0));
                }
                if (diagonalPositiveUp) {
                    arms.add(new LineArm(1, 1));
                }
                if (diagonalPositiveDown) {
                    arms.add(new LineArm(1, -1));
                }
                if (diagonalNegativeUp) {
                    arms.add(new LineArm(-1, 1));
                }
                if (diagonalNegativeDown) {
                    arms.add(new LineArm(-1, -1));
                }
                // Exactly two arms can share one mitred corner. One arm, or three or more, falls
                // back to separate per-arm boxes.
                if (arms.size() == 2) {
                    renderMiteredArms(face, arms, lineColor, matrices, consumer, sprite, light, overlay);
                } else {
                    renderLegacyArms(face, arms, lineColor, matrices, consumer, sprite, light, overlay);
                }
                continue;
            }

            // Straight case: a joined side skips that end face of each band so that adjacent
            // strips meet with no internal wall.
            boolean joinedNegative = entity.method_10997() != null && MetroSignBlock.canJoinLineSign(entity.method_10997(), entity.method_11016(), face, negative);
            boolean joinedPositive = entity.method_10997() != null && MetroSignBlock.canJoinLineSign(entity.method_10997(), entity.method_11016(), face, positive);
            // The bands are stacked blue, separator, then stripe, each only one block wide ("wide"
            // is false).
            renderConnectedBox(boxForFace(face, false, STATION_BLUE_MIN_Y, STATION_PANEL_MAX_Y), face, joinedNegative, joinedPositive, PANEL_BLUE, matrices, consumer, sprite, light, overlay);
            renderConnectedBox(boxForFace(face, false, STATION_SEPARATOR_MIN_Y, STATION_BLUE_MIN_Y), face, joinedNegative, joinedPositive, SEPARATOR_WHITE, matrices, consumer, sprite, light, overlay);
            renderConnectedBox(boxForFace(face, false, STATION_PANEL_MIN_Y, STATION_SEPARATOR_MIN_Y), face, joinedNegative, joinedPositive, lineColor, matrices, consumer, sprite, light, overlay);
        }
    }

    /**
     * Joins two arms with a mitred corner. Each band's inner edge meets at one shared node on the
     * bisector of the two arm normals, so the bands meet with neither a gap nor an overlap.
     */
    private void renderMiteredArms(class_2350 face, List<LineArm> arms, int lineColor, class_4587 matrices, class_4588 consumer, class_1058 sprite, int light, int overlay) {
        LineArm first = arms.get(0);
        LineArm second = arms.get(1);
        double[] firstNormal = upwardNormal(first);
        double[] secondNormal = upwardNormal(second);
        // The miter vector is m = (n1 + n2) / (1 + n1·n2), which has a projection of exactly 1
        // onto both normals. For arms (1,0) and (1,1), n1 = (0,1) and n2 ≈ (-0.7071, 0.7071), so
        // the dot product is 0.7071 and m ≈ (-0.4142, 1.0). For opposite straight arms both
        // normals are (0,1), so m = (0,1).
        double denominator = 1.0D + firstNormal[0] * secondNormal[0] + firstNormal[1] * secondNormal[1];
        // When the denominator is near zero (nearly opposite normals), the first normal is used as
        // is so that no huge offset results.
        double miterU = denominator > 0.00001D ? (firstNormal[0] + secondNormal[0]) / denominator : firstNormal[0];
        double miterV = denominator > 0.00001D ? (firstNormal[1] + secondNormal[1]) / denominator : firstNormal[1];

        renderMiteredBand(face, arms, miterU, miterV, STATION_BLUE_MIN_Y, STATION_PANEL_MAX_Y, PANEL_BLUE, matrices, consumer, sprite, light, overlay);
        renderMiteredBand(face, arms, miterU, miterV, STATION_SEPARATOR_MIN_Y, STATION_SEPARATOR_MAX_Y, SEPARATOR_WHITE, matrices, consumer, sprite, light, overlay);
        renderMiteredBand(face, arms, miterU, miterV, STATION_PANEL_MIN_Y, STATION_STRIPE_MAX_Y, lineColor, matrices, consumer, sprite, light, overlay);
    }

    /**
     * Builds one coloured band as a four-cornered prism per arm. Each prism runs from the shared
     * node near the centre out to the arm's end, with its lower and upper edges offset from the
     * centre line.
     */
    private void renderMiteredBand(class_2350 face, List<LineArm> arms, double miterU, double miterV, double minY, double maxY, int color, class_4587 matrices, class_4588 consumer, class_1058 sprite, int light, int overlay) {
        // Offsets are measured from the centre line at 0.5. The blue band, for example, runs from
        // -0.288 to +0.5.
        double lowerOffset = minY - 0.5D;
        double upperOffset = maxY - 0.5D;
        // The node points are the offsets applied along the miter vector, so both arms' prisms
        // start at the same corner points.
        double nodeLowerU = 0.5D + miterU * lowerOffset;
        double nodeLowerV = 0.5D + miterV * lowerOffset;
        double nodeUpperU = 0.5D + miterU * upperOffset;
        double nodeUpperV = 0.5D + miterV * upperOffset;
        for (LineArm arm : arms) {
            double[] normal = upwardNormal(arm);
            // Arm ends lie on the block edge or corner. (1,0) ends at (1, 0.5) and (-1,1) ends at
            // (0, 1), in wall-plane coordinates.
            double endU = 0.5D + arm.tangent() * 0.5D;
            double endV = 0.5D + arm.vertical() * 0.5D;
            // Corner order is node-lower, end-lower, end-upper, node-upper, which walks the quad's
            // rim in sequence as the prism builder expects.
            renderPanelPrism(face,
                    nodeLowerU, nodeLowerV,
                    endU + normal[0] * lowerOffset, endV + normal[1] * lowerOffset,
                    endU + normal[0] * upperOffset, endV + normal[1] * upperOffset,
                    nodeUpperU, nodeUpperV,
                    color, matrices, consumer, sprite, light, overlay);
        }
    }

    /**
     * Fallback for any arm count other than two: each horizontal arm gets a half-width set of
     * boxes and each diagonal arm gets a rotated set. Where arms meet, they simply overlap.
     */
    private void renderLegacyArms(class_2350 face, List<LineArm> arms, int lineColor, class_4587 matrices, class_4588 consumer, class_1058 sprite, int light, int overlay) {
        for (LineArm arm : arms) {
            if (arm.vertical() == 0) {
                renderHorizontalHalf(face, arm.tangent() > 0, lineColor, matrices, consumer, sprite, light, overlay);
            } else {
                renderDiagonalArm(face, arm.tangent(), arm.vertical(), lineColor, matrices, consumer, sprite, light, overlay);
            }
        }
    }

    /**
     * Unit normal to the arm direction, (-vertical, tangent) / length, flipped so that its
     * vertical part is never negative. This makes a positive offset always mean "upper side"
     * whichever way the arm points. For example, (1,1) gives (-0.7071, 0.7071) and (-1,0) gives
     * (0, 1).
     */
    private double[] upwardNormal(LineArm arm) {
        double length = Math.sqrt(arm.tangent() * arm.tangent() + arm.vertical() * arm.vertical());
        double normalU = -arm.vertical() / length;
        double normalV = arm.tangent() / length;
        if (normalV < 0.0D) {
            normalU = -normalU;
            normalV = -normalV;
        }
        return new double[] {normalU, normalV};
    }

    /**
     * Extrudes a quad given in wall-plane coordinates (u along the tangent, v up) into a slab
     * between the wall and the panel thickness. The result is front and back caps plus four side
     * quads, one per rim edge.
     */
    private void renderPanelPrism(class_2350 face, double u0, double v0, double u1, double v1, double u2, double v2, double u3, double v3, int color, class_4587 matrices, class_4588 consumer, class_1058 sprite, int light, int overlay) {
        // Matches the thickness used by the box helpers, so mitred bands line up with straight
        // boxed strips.
        double thickness = 0.045D;
        PanelPoint front0 = panelPoint(face, u0, v0, true, thickness);
        PanelPoint front1 = panelPoint(face, u1, v1, true, thickness);
        PanelPoint front2 = panelPoint(face, u2, v2, true, thickness);
        PanelPoint front3 = panelPoint(face, u3, v3, true, thickness);
        PanelPoint back0 = panelPoint(face, u0, v0, false, thickness);
        PanelPoint back1 = panelPoint(face, u1, v1, false, thickness);
        PanelPoint back2 = panelPoint(face, u2, v2, false, thickness);
        PanelPoint back3 = panelPoint(face, u3, v3, false, thickness);

        Matrix4f matrix = matrices.method_23760().method_23761();
        Matrix3f normal = matrices.method_23760().method_23762();
        float r = red(color);
        float g = green(color);
        float b = blue(color);
        float texU0 = sprite.method_4594();
        float texU1 = sprite.method_4577();
        float texV0 = sprite.method_4593();
        float texV1 = sprite.method_4575();

        // The front cap is turned to face away from the wall, and the back cap is turned to face
        // into it.
        class_2350 outward = face.method_10153();
        renderOrientedPrismQuad(consumer, matrix, normal, front0, front1, front2, front3,
                outward.method_10148(), outward.method_10164(), outward.method_10165(),
                r, g, b, texU0, texU1, texV0, texV1, light, overlay);
        renderOrientedPrismQuad(consumer, matrix, normal, back0, back1, back2, back3,
                face.method_10148(), face.method_10164(), face.method_10165(),
                r, g, b, texU0, texU1, texV0, texV1, light, overlay);
        // The side quads are emitted without re-orienting their winding. Like every quad from
        // prismQuad, each uses an upward normal.
        prismQuad(consumer, matrix, normal, front0, back0, back1, front1, r, g, b, texU0, texU1, texV0, texV1, light, overlay);
        prismQuad(consumer, matrix, normal, front1, back1, back2, front2, r, g, b, texU0, texU1, texV0, texV1, light, overlay);
        prismQuad(consumer, matrix, normal, front2, back2, back3, front3, r, g, b, texU0, texU1, texV0, texV1, light, overlay);
        prismQuad(consumer, matrix, normal, front3, back3, back0, front0, r, g, b, texU0, texU1, texV0, texV1, light, overlay);
    }

    /**
     * Maps wall-plane (tangent, vertical) into block coordinates. The tangent becomes x on walls
     * at z = 0 or z = 1, and z on walls at x = 0 or x = 1. The front layer sits at the panel
     * thickness from the wall and the back layer 0.002 from it.
     */
    private PanelPoint panelPoint(class_2350 face, double tangent, double vertical, boolean front, double thickness) {
        double wallGap = 0.002D;
        return switch (face) {
            case field_11035 -> new PanelPoint(tangent, vertical, front ? 1.0D - thickness : 1.0D - wallGap);
            case field_11034 -> new PanelPoint(front ? 1.0D - thickness : 1.0D - wallGap, vertical, tangent);
            case field_11039 -> new PanelPoint(front ? thickness : wallGap, vertical, tangent);
            default -> new PanelPoint(tangent, vertical, front ? thickness : wallGap);
        };
    }

    /**
     * Vertex order decides which side of a quad counts as its front. This method keeps the given
     * order when that side already points along the desired direction, and reverses it otherwise.
     */
    private void renderOrientedPrismQuad(class_4588 consumer, Matrix4f matrix, Matrix3f normal,
                                         PanelPoint corner0, PanelPoint corner1, PanelPoint corner2, PanelPoint corner3,
                                         int desiredX, int desiredY, int desiredZ,
                                         float r, float g, float b, float texU0, float texU1, float texV0, float texV1,
                                         int light, int overlay) {
        double edge1X = corner1.x() - corner0.x();
        double edge1Y = corner1.y() - corner0.y();
        double edge1Z = corner1.z() - corner0.z();
        double edge2X = corner3.x() - corner0.x();
        double edge2Y = corner3.y() - corner0.y();
        double edge2Z = corner3.z() - corner0.z();
        double crossX = edge1Y * edge2Z - edge1Z * edge2Y;
        double crossY = edge1Z * edge2X - edge1X * edge2Z;
        double crossZ = edge1X * edge2Y - edge1Y * edge2X;
        // The cross product (c1 - c0) × (c3 - c0) is the normal implied by the winding. A
        // non-negative dot product with the desired direction means the order already fits.
        double facingDot = crossX * desiredX + crossY * desiredY + crossZ * desiredZ;
        if (facingDot >= 0.0D) {
            prismQuad(consumer, matrix, normal, corner0, corner1, corner2, corner3,
                    r, g, b, texU0, texU1, texV0, texV1, light, overlay);
        } else {
            prismQuad(consumer, matrix, normal, corner3, corner2, corner1, corner0,
                    r, g, b, texU0, texU1, texV0, texV1, light, overlay);
        }
    }

    /**
     * Forwards four points to quad with a fixed upward normal of (0, 1, 0).
     */
    private void prismQuad(class_4588 consumer, Matrix4f matrix, Matrix3f normal,
                           PanelPoint corner0, PanelPoint corner1, PanelPoint corner2, PanelPoint corner3,
                           float r, float g, float b, float texU0, float texU1, float texV0, float texV1,
                           int light, int overlay) {
        quad(consumer, matrix, normal,
                corner0.x(), corner0.y(), corner0.z(),
                corner1.x(), corner1.y(), corner1.z(),
                corner2.x(), corner2.y(), corner2.z(),
                corner3.x(), corner3.y(), corner3.z(),
                0, 1, 0, r, g, b, texU0, texU1, texV0, texV1, light, overlay);
    }

    /**
     * Arm direction in wall-plane units: tangent is ±1, and vertical is -1, 0 or 1.
     */
    @Environment(EnvType.CLIENT)
    private record LineArm(int tangent, int vertical) {
    }

    /**
     * Point in block-local coordinates, before the pose matrix is applied.
     */
    @Environment(EnvType.CLIENT)
    private record PanelPoint(double x, double y, double z) {
    }

    /**
     * Covers either the positive half (0.5 to 1) or the negative half (0 to 0.5) of the wall with
     * the three stacked bands.
     */
    private void renderHorizontalHalf(class_2350 face, boolean positive, int lineColor, class_4587 matrices, class_4588 consumer, class_1058 sprite, int light, int overlay) {
        double min = positive ? 0.5D : 0.0D;
        double max = positive ? 1.0D : 0.5D;
        renderBox(diagonalBoxForFace(face, min, max, STATION_BLUE_MIN_Y, STATION_PANEL_MAX_Y), PANEL_BLUE, matrices, consumer, sprite, light, overlay);
        renderBox(diagonalBoxForFace(face, min, max, STATION_SEPARATOR_MIN_Y, STATION_BLUE_MIN_Y), SEPARATOR_WHITE, matrices, consumer, sprite, light, overlay);
        renderBox(diagonalBoxForFace(face, min, max, STATION_PANEL_MIN_Y, STATION_SEPARATOR_MIN_Y), lineColor, matrices, consumer, sprite, light, overlay);
    }

    /**
     * Draws a diagonal arm as a straight half-length strip that is rotated 45° about the block
     * centre, around the axis normal to the wall, so that its far end points at a block corner.
     */
    private void renderDiagonalArm(class_2350 face, int tangentSign, int verticalSign, int lineColor, class_4587 matrices, class_4588 consumer, class_1058 sprite, int light, int overlay) {
        // √0.5 ≈ 0.7071 is half the diagonal of a unit square. The strip spans 0.5 to 1.2071 for a
        // positive tangent and -0.2071 to 0.5 for a negative one, so after rotation it reaches the
        // corner.
        double halfLength = Math.sqrt(0.5D);
        double tangentMin = tangentSign > 0 ? 0.5D : 0.5D - halfLength;
        double tangentMax = tangentSign > 0 ? 0.5D + halfLength : 0.5D;
        // A positive slope means up-right or down-left. The rotation sign is chosen per axis so
        // that a positive slope lifts the positive-tangent end.
        int slope = tangentSign * verticalSign;

        // Pushing the matrix keeps the rotation local to this arm. The matching pop below restores
        // the caller's pose.
        matrices.method_22903();
        matrices.method_22904(0.5D, 0.5D, 0.5D);
        if (face.method_10166() == class_2350.class_2351.field_11051) {
            matrices.method_22907(class_7833.field_40718.rotationDegrees(slope > 0 ? 45.0F : -45.0F));
        } else {
            matrices.method_22907(class_7833.field_40714.rotationDegrees(slope > 0 ? -45.0F : 45.0F));
        }
        matrices.method_22904(-0.5D, -0.5D, -0.5D);
        renderBox(diagonalBoxForFace(face, tangentMin, tangentMax, STATION_BLUE_MIN_Y, STATION_PANEL_MAX_Y), PANEL_BLUE, matrices, consumer, sprite, light, overlay);
        renderBox(diagonalBoxForFace(face, tangentMin, tangentMax, STATION_SEPARATOR_MIN_Y, STATION_BLUE_MIN_Y), SEPARATOR_WHITE, matrices, consumer, sprite, light, overlay);
        renderBox(diagonalBoxForFace(face, tangentMin, tangentMax, STATION_PANEL_MIN_Y, STATION_SEPARATOR_MIN_Y), lineColor, matrices, consumer, sprite, light, overlay);
        matrices.method_22909();
    }

    /**
     * Draws the station panel three blocks wide (x or z from -1 to 2) on the wall behind the
     * sign's facing. Its bands are the same three as the line strip.
     */
    private void renderStationPanel(class_2350 facing, int lineColor, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        class_4588 consumer = vertexConsumers.getBuffer(class_1921.method_23577());
        class_1058 sprite = class_310.method_1551()
                .method_1549(class_1723.field_21668)
                .apply(WHITE_TEXTURE);
        renderBox(boxFor(facing, true, STATION_BLUE_MIN_Y, STATION_PANEL_MAX_Y), PANEL_BLUE, matrices, consumer, sprite, light, overlay);
        renderBox(boxFor(facing, true, STATION_SEPARATOR_MIN_Y, STATION_BLUE_MIN_Y), SEPARATOR_WHITE, matrices, consumer, sprite, light, overlay);
        renderBox(boxFor(facing, true, STATION_PANEL_MIN_Y, STATION_SEPARATOR_MIN_Y), lineColor, matrices, consumer, sprite, light, overlay);
    }

    /**
     * The Cercanías panel is one red box, three blocks wide and one block tall.
     */
    private void renderCercaniasPanel(class_2350 facing, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        class_4588 consumer = vertexConsumers.getBuffer(class_1921.method_23577());
        class_1058 sprite = class_310.method_1551()
                .method_1549(class_1723.field_21668)
                .apply(WHITE_TEXTURE);

        renderBox(boxFor(facing, true, STATION_PANEL_MIN_Y, STATION_PANEL_MAX_Y), CERCANIAS_RED, matrices, consumer, sprite, light, overlay);
    }

    /**
     * The facing points away from the wall, so its opposite is the mounted face.
     */
    private class_238 boxFor(class_2350 facing, boolean wide, double minY, double maxY) {
        return boxForFace(facing.method_10153(), wide, minY, maxY);
    }

    /**
     * Axis-aligned slab against the given wall, 0.045 thick. With "wide", the slab spans three
     * blocks (-1 to 2) along the tangent. Without it, the slab spans one block (0 to 1).
     */
    private class_238 boxForFace(class_2350 face, boolean wide, double minY, double maxY) {
        double thickness = 0.045D;
        double min = wide ? -1.0D : 0.0D;
        double max = wide ? 2.0D : 1.0D;
        return switch (face) {
            case field_11035 -> new class_238(min, minY, 1.0D - thickness, max, maxY, 1.0D);
            case field_11034 -> new class_238(1.0D - thickness, minY, min, 1.0D, maxY, max);
            case field_11039 -> new class_238(0.0D, minY, min, thickness, maxY, max);
            default -> new class_238(min, minY, 0.0D, max, maxY, thickness);
        };
    }

    /**
     * Like boxForFace, but with any tangent range, so that half strips and overhanging diagonal
     * strips can be built.
     */
    private class_238 diagonalBoxForFace(class_2350 face, double tangentMin, double tangentMax, double minY, double maxY) {
        double thickness = 0.045D;
        return switch (face) {
            case field_11035 -> new class_238(tangentMin, minY, 1.0D - thickness, tangentMax, maxY, 1.0D);
            case field_11034 -> new class_238(1.0D - thickness, minY, tangentMin, 1.0D, maxY, tangentMax);
            case field_11039 -> new class_238(0.0D, minY, tangentMin, thickness, maxY, tangentMax);
            default -> new class_238(tangentMin, minY, 0.0D, tangentMax, maxY, thickness);
        };
    }

    /**
     * Plain closed box with all six faces drawn.
     */
    private void renderBox(class_238 box, int color, class_4587 matrices, class_4588 consumer, class_1058 sprite, int light, int overlay) {
        renderBox(box, false, false, false, false, color, matrices, consumer, sprite, light, overlay);
    }

    /**
     * Turns join flags into omitted box faces along the tangent axis. On z-axis walls, negative
     * and positive map to the min-x and max-x faces. On x-axis walls, they map to the min-z and
     * max-z faces.
     */
    private void renderConnectedBox(class_238 box, class_2350 mountedFace, boolean joinedNegative, boolean joinedPositive, int color, class_4587 matrices, class_4588 consumer, class_1058 sprite, int light, int overlay) {
        boolean tangentX = mountedFace.method_10166() == class_2350.class_2351.field_11051;
        renderBox(box,
                tangentX && joinedNegative,
                tangentX && joinedPositive,
                !tangentX && joinedNegative,
                !tangentX && joinedPositive,
                color, matrices, consumer, sprite, light, overlay);
    }

    /**
     * Emits up to six quads, each with an axis-aligned normal. The max-z, min-z, max-x and min-x
     * faces can be omitted. The top and bottom faces are always drawn.
     */
    private void renderBox(class_238 box, boolean omitWest, boolean omitEast, boolean omitNorth, boolean omitSouth, int color, class_4587 matrices, class_4588 consumer, class_1058 sprite, int light, int overlay) {
        Matrix4f matrix = matrices.method_23760().method_23761();
        Matrix3f normal = matrices.method_23760().method_23762();
        float r = red(color);
        float g = green(color);
        float b = blue(color);
        float u0 = sprite.method_4594();
        float u1 = sprite.method_4577();
        float v0 = sprite.method_4593();
        float v1 = sprite.method_4575();

        // Max-z face, normal +z. The later blocks follow the same pattern for min-z, max-x and
        // min-x.
        if (!omitSouth) quad(consumer, matrix, normal,
                box.field_1323, box.field_1322, box.field_1324,
                box.field_1320, box.field_1322, box.field_1324,
                box.field_1320, box.field_1325, box.field_1324,
                box.field_1323, box.field_1325, box.field_1324,
                0, 0, 1, r, g, b, u0, u1, v0, v1, light, overlay);
        if (!omitNorth) quad(consumer, matrix, normal,
                box.field_1320, box.field_1322, box.field_1321,
                box.field_1323, box.field_1322, box.field_1321,
                box.field_1323, box.field_1325, box.field_1321,
                box.field_1320, box.field_1325, box.field_1321,
                0, 0, -1, r, g, b, u0, u1, v0, v1, light, overlay);
        if (!omitEast) quad(consumer, matrix, normal,
                box.field_1320, box.field_1322, box.field_1324,
                box.field_1320, box.field_1322, box.field_1321,
                box.field_1320, box.field_1325, box.field_1321,
                box.field_1320, box.field_1325, box.field_1324,
                1, 0, 0, r, g, b, u0, u1, v0, v1, light, overlay);
        if (!omitWest) quad(consumer, matrix, normal,
                box.field_1323, box.field_1322, box.field_1321,
                box.field_1323, box.field_1322, box.field_1324,
                box.field_1323, box.field_1325, box.field_1324,
                box.field_1323, box.field_1325, box.field_1321,
                -1, 0, 0, r, g, b, u0, u1, v0, v1, light, overlay);
        // Top (max-y) and bottom (min-y) faces are never omitted, since strips are only joined
        // sideways.
        quad(consumer, matrix, normal,
                box.field_1323, box.field_1325, box.field_1324,
                box.field_1320, box.field_1325, box.field_1324,
                box.field_1320, box.field_1325, box.field_1321,
                box.field_1323, box.field_1325, box.field_1321,
                0, 1, 0, r, g, b, u0, u1, v0, v1, light, overlay);
        quad(consumer, matrix, normal,
                box.field_1323, box.field_1322, box.field_1321,
                box.field_1320, box.field_1322, box.field_1321,
                box.field_1320, box.field_1322, box.field_1324,
                box.field_1323, box.field_1322, box.field_1324,
                0, -1, 0, r, g, b, u0, u1, v0, v1, light, overlay);
    }

    /**
     * Emits four vertices in the order given and stretches the whole sprite across them: the first
     * corner gets (u0, v1) and the fourth gets (u0, v0).
     */
    private void quad(class_4588 consumer, Matrix4f matrix, Matrix3f normal,
                      double x1, double y1, double z1,
                      double x2, double y2, double z2,
                      double x3, double y3, double z3,
                      double x4, double y4, double z4,
                      int nx, int ny, int nz,
                      float r, float g, float b,
                      float u0, float u1, float v0, float v1,
                      int light, int overlay) {
        vertex(consumer, matrix, normal, x1, y1, z1, r, g, b, u0, v1, light, overlay, nx, ny, nz);
        vertex(consumer, matrix, normal, x2, y2, z2, r, g, b, u1, v1, light, overlay, nx, ny, nz);
        vertex(consumer, matrix, normal, x3, y3, z3, r, g, b, u1, v0, light, overlay, nx, ny, nz);
        vertex(consumer, matrix, normal, x4, y4, z4, r, g, b, u0, v0, light, overlay, nx, ny, nz);
    }

    /**
     * Writes one fully opaque vertex. Position and normal are transformed by the current pose, and
     * vertex data is supplied in the order position, colour, texture, overlay, light, normal, then
     * the call that ends the vertex.
     */
    private void vertex(class_4588 consumer, Matrix4f matrix, Matrix3f normal,
                        double x, double y, double z, float r, float g, float b,
                        float u, float v, int light, int overlay,
                        int nx, int ny, int nz) {
        consumer.method_22918(matrix, (float) x, (float) y, (float) z)
                .method_22915(r, g, b, 1.0F)
                .method_22913(u, v)
                .method_22922(overlay)
                .method_22916(light)
                .method_23763(normal, nx, ny, nz)
                .method_1344();
    }

    /**
     * Draws the formatted station name and, if a platform is set, a platform label below it, onto
     * the plane just in front of the station panel.
     */
    private void renderStationText(MetroSignBlockEntity entity, class_2350 facing, class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_327 textRenderer = class_310.method_1551().field_1772;
        String station = MetroText.formatStationName(entity.getStationId());
        int platformNumber = entity.getPlatform();

        matrices.method_22903();
        // The push here and the pop at the end keep the text transform from leaking into later
        // rendering.
        orientStationTextPlane(matrices, facing.method_10153());

        // The name is at most 2.55 blocks wide, leaving margin on the three-block panel, and is
        // shrunk below the preferred scale only when it would overflow.
        float primaryScale = fitScale(textRenderer, station, 2.55F, 0.02910375F);
        drawCenteredLabel(textRenderer, station, primaryScale, STATION_NAME_CENTER_X, STATION_NAME_CENTER_Y, matrices, vertexConsumers, light);
        // A platform of zero or below shows no label.
        if (platformNumber > 0) {
            String platform = "Andén " + platformNumber;
            drawCenteredLabel(textRenderer, platform, fitScale(textRenderer, platform, 1.15F, 0.01149225F), STATION_PLATFORM_CENTER_X, STATION_PLATFORM_CENTER_Y, matrices, vertexConsumers, light);
        }
        matrices.method_22909();
    }

    /**
     * The Cercanías name is centred at half the panel height (0.5) on the text plane, and uses a
     * smaller preferred scale than the station panel.
     */
    private void renderCercaniasText(MetroSignBlockEntity entity, class_2350 facing, class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_327 textRenderer = class_310.method_1551().field_1772;
        String station = MetroText.formatStationName(entity.getStationId());

        matrices.method_22903();
        orientStationTextPlane(matrices, facing.method_10153());
        float scale = fitScale(textRenderer, station, 2.55F, 0.024F);
        drawCenteredLabel(textRenderer, station, scale, STATION_PLATFORM_CENTER_X, STATION_PANEL_MAX_Y / 2.0D, matrices, vertexConsumers, light);
        matrices.method_22909();
    }

    /**
     * Moves the origin to the block centre at floor height, then to 0.051 from the mounted wall.
     * That is 0.006 in front of the 0.045-thick panel, so the glyphs sit on top of the panel
     * surface. The rotation turns the text to face away from the wall. A wall at z = 0 needs no
     * rotation.
     */
    private void orientStationTextPlane(class_4587 matrices, class_2350 mountedFace) {
        double inset = 0.051D;
        matrices.method_22904(0.5D, 0.0D, 0.5D);
        switch (mountedFace) {
            case field_11035 -> {
                matrices.method_22904(0.0D, 0.0D, 0.5D - inset);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
            }
            case field_11034 -> {
                matrices.method_22904(0.5D - inset, 0.0D, 0.0D);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(-90.0F));
            }
            case field_11039 -> {
                matrices.method_22904(-0.5D + inset, 0.0D, 0.0D);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(90.0F));
            }
            default -> matrices.method_22904(0.0D, 0.0D, -0.5D + inset);
        }
    }

    /**
     * Returns the largest scale, up to the preferred one, at which the text stays within
     * maxWorldWidth. For example, a 100-unit-wide name gives min(0.0291, 2.55/100) = 0.0255, while
     * a 60-unit name keeps 0.0291.
     */
    private float fitScale(class_327 textRenderer, String text, float maxWorldWidth, float preferredScale) {
        float width = Math.max(1.0F, textWidth(textRenderer, text));
        return Math.min(preferredScale, maxWorldWidth / width);
    }

    /**
     * Draws text centred on (centerX, centerY) one code point at a time in the sign font. Drawing
     * each glyph separately lets the custom tracking and word spacing apply. The advance rules
     * must match textWidth, or the centring drifts.
     */
    private void drawCenteredLabel(class_327 textRenderer, String text, float scale, double centerX, double centerY, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        matrices.method_22904(centerX, centerY, 0.0D);
        // The y scale is negative because font coordinates grow downward, while world y grows
        // upward.
        matrices.method_22905(scale, -scale, scale);
        // Starting at minus half the measured width centres the label horizontally. Because
        // textWidth never returns less than 1, even an empty string starts at -0.5.
        float x = -textWidth(textRenderer, text) / 2.0F;
        // half of the font's 9-pixel line height
        float y = -9 / 2.0F;
        // The offset advances by charCount, so supplementary characters are read as one code point
        // and never split.
        int offset = 0;
        while (offset < text.length()) {
            int codePoint = text.codePointAt(offset);
            offset += Character.charCount(codePoint);
            // Whitespace draws nothing, advances 7 units, and suppresses tracking on the glyph
            // before it.
            if (Character.isWhitespace(codePoint)) {
                x += STATION_WORD_SPACE;
                continue;
            }

            class_2561 glyph = fontComponent(new String(Character.toChars(codePoint)));
            textRenderer.method_30882(glyph, x, y, TEXT_WHITE, false, matrices.method_23760().method_23761(), vertexConsumers, class_327.class_6415.field_33995, 0, light);
            x += textRenderer.method_27525(glyph);
            // Tracking is applied only between two adjacent non-whitespace glyphs. In "AB C", only
            // A-B is tightened.
            if (offset < text.length() && !Character.isWhitespace(text.codePointAt(offset))) {
                x += STATION_LETTER_TRACKING;
            }
        }
        matrices.method_22909();
    }

    /**
     * Sums the same advances that drawCenteredLabel uses. For "AB C", that is wA - 2 + wB + 7 +
     * wC, where each w is a glyph width in the sign font.
     */
    private float textWidth(class_327 textRenderer, String text) {
        float width = 0.0F;
        int offset = 0;
        while (offset < text.length()) {
            int codePoint = text.codePointAt(offset);
            offset += Character.charCount(codePoint);
            if (Character.isWhitespace(codePoint)) {
                width += STATION_WORD_SPACE;
                continue;
            }
            width += textRenderer.method_27525(fontComponent(new String(Character.toChars(codePoint))));
            if (offset < text.length() && !Character.isWhitespace(text.codePointAt(offset))) {
                width += STATION_LETTER_TRACKING;
            }
        }
        // The floor of 1 keeps fitScale from dividing by zero for empty or all-negative totals.
        return Math.max(1.0F, width);
    }

    /**
     * Wraps the text in a literal component styled with the sign font, so both measuring and
     * drawing use that font's glyph widths.
     */
    private class_2561 fontComponent(String text) {
        return class_2561.method_43470(text).method_27694(style -> style.method_27704(METRO_SIGN_FONT));
    }

    /**
     * Parses a "#RRGGBB" string into a packed RGB int, returning the fallback for null or for any
     * other form, including shorthand or alpha.
     */
    private static int parseColor(String hex, int fallback) {
        if (hex == null || !hex.matches("#[0-9a-fA-F]{6}")) {
            return fallback;
        }
        // The regex guarantees six hex digits, so parseInt cannot fail or overflow here.
        return Integer.parseInt(hex.substring(1), 16);
    }

    /**
     * Extracts one 8-bit channel as a 0 to 1 float. For PANEL_BLUE 0x151e8a, red is 21/255 ≈
     * 0.082, green is 30/255 ≈ 0.118 and blue is 138/255 ≈ 0.541.
     */
    private static float red(int color) {
        return ((color >> 16) & 0xff) / 255.0F;
    }

    private static float green(int color) {
        return ((color >> 8) & 0xff) / 255.0F;
    }

    private static float blue(int color) {
        return (color & 0xff) / 255.0F;
    }
}
