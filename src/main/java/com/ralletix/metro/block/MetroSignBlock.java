/*
 * Defines a wall-mounted sign block whose outline and collision shapes depend on its kind, on
 * settings in its block entity and on neighbouring signs. A Cercanias-styled sign gets a
 * three-block-wide panel. A line strip builds its shape from the faces it is mounted on. It adds
 * half panels toward neighbouring strips on the same face, and 45-degree arms toward strips one
 * block up or down diagonally. The public static helpers read only the world, so the same logic
 * can be run for a neighbour's position. On placement, the server copies the item stack's data
 * into the block entity.
 */
package com.ralletix.metro.block;

import com.ralletix.metro.blockentity.MetroSignBlockEntity;
import com.ralletix.metro.item.MetroSignBlockItem;
import com.ralletix.metro.sign.MetroSignKind;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class MetroSignBlock extends class_2248 implements class_2343 {
    public static final class_2753 FACING = class_2741.field_12481;

    /**
     * Coordinates are in sixteenths of a block. Each panel fills the full face and is one
     * sixteenth deep, so NORTH_SHAPE covers z 0 to 1 against the cell's low-z side.
     */
    private static final class_265 NORTH_SHAPE = class_2248.method_9541(0, 0, 0, 16, 16, 1);
    private static final class_265 SOUTH_SHAPE = class_2248.method_9541(0, 0, 15, 16, 16, 16);
    private static final class_265 WEST_SHAPE = class_2248.method_9541(0, 0, 0, 1, 16, 16);
    private static final class_265 EAST_SHAPE = class_2248.method_9541(15, 0, 0, 16, 16, 16);

    /**
     * Wide variants run from -16 to 32 along the wall: this block plus one full block on either
     * side, giving a three-block panel centred on this position.
     */
    private static final class_265 WIDE_NORTH_SHAPE = class_2248.method_9541(-16, 0, 0, 32, 16, 1);
    private static final class_265 WIDE_SOUTH_SHAPE = class_2248.method_9541(-16, 0, 15, 32, 16, 16);
    private static final class_265 WIDE_WEST_SHAPE = class_2248.method_9541(0, 0, -16, 1, 16, 32);
    private static final class_265 WIDE_EAST_SHAPE = class_2248.method_9541(15, 0, -16, 16, 16, 32);

    /**
     * Set once at construction. It chooses the shape branch, and neighbours read it to recognise a
     * line strip.
     */
    private final MetroSignKind kind;

    public MetroSignBlock(MetroSignKind kind, class_4970.class_2251 properties) {
        super(properties);
        this.kind = kind;
        // Default facing only; placement normally sets FACING from the context.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    public MetroSignKind getKind() {
        return kind;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        // The sign takes the opposite of the horizontal direction that the placement context
        // reports.
        return method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Override
    public class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    public class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // Mirroring is turned into a rotation for the current facing and applied through the
        // state's rotate path.
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Cercanias styling is checked first, so it overrides the line-strip layout and a styled
        // strip also gets the wide panel.
        if (isCercaniasVariant(level, pos)) {
            return shapeFor(state.method_11654(FACING), true);
        }
        if (kind == MetroSignKind.LINE_STRIP) {
            return lineStripShapeFor(level, pos, state);
        }
        // Any kind reaching this line is not a line strip, so the second argument is true and the
        // wide panel is used.
        return shapeFor(state.method_11654(FACING), kind != MetroSignKind.LINE_STRIP);
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Collision repeats the outline selection above exactly; a change to one should be made in
        // the other too.
        if (isCercaniasVariant(level, pos)) {
            return shapeFor(state.method_11654(FACING), true);
        }
        if (kind == MetroSignKind.LINE_STRIP) {
            return lineStripShapeFor(level, pos, state);
        }
        return shapeFor(state.method_11654(FACING), kind != MetroSignKind.LINE_STRIP);
    }

    /**
     * Unions one contribution per mounted face, so a strip attached to two walls gets a piece on
     * each.
     */
    private static class_265 lineStripShapeFor(class_1922 level, class_2338 pos, class_2680 state) {
        class_265 shape = class_259.method_1073();
        for (class_2350 face : getMountedFaces(level, pos, state)) {
            // The tangent is chosen from the mounted face's axis. Its opposite gives the other
            // side, and both sides are probed for strips one block up and one block down.
            class_2350 positiveTangent = face.method_10166() == class_2350.class_2351.field_11051 ?
                    class_2350.field_11034 : class_2350.field_11035;
            class_2350 negativeTangent = positiveTangent.method_10153();
            boolean diagonalPositiveUp = hasVerticalDiagonalConnection(level, pos, face, positiveTangent, 1);
            boolean diagonalPositiveDown = hasVerticalDiagonalConnection(level, pos, face, positiveTangent, -1);
            boolean diagonalNegativeUp = hasVerticalDiagonalConnection(level, pos, face, negativeTangent, 1);
            boolean diagonalNegativeDown = hasVerticalDiagonalConnection(level, pos, face, negativeTangent, -1);
            boolean hasDiagonal = diagonalPositiveUp
                    || diagonalPositiveDown
                    || diagonalNegativeUp
                    || diagonalNegativeDown;

            // With no diagonal neighbour, the whole thin panel on this face is used, whatever the
            // horizontal neighbours are.
            if (!hasDiagonal) {
                shape = class_259.method_1084(shape, shapeForFace(face, false));
                continue;
            }

            // Once any diagonal exists, the full panel is replaced. Each half appears only if a
            // strip on the same face joins on that side. Example: a joining strip on the positive
            // side plus a strip diagonally up on the negative side give the positive half and the
            // up-negative arm.
            if (canJoinLineSign(level, pos, face, positiveTangent)) {
                shape = class_259.method_1084(shape, horizontalHalfShape(face, true));
            }
            if (canJoinLineSign(level, pos, face, negativeTangent)) {
                shape = class_259.method_1084(shape, horizontalHalfShape(face, false));
            }
            if (diagonalPositiveUp) {
                shape = class_259.method_1084(shape, verticalDiagonalArmShape(face, 1, 1));
            }
            if (diagonalPositiveDown) {
                shape = class_259.method_1084(shape, verticalDiagonalArmShape(face, 1, -1));
            }
            if (diagonalNegativeUp) {
                shape = class_259.method_1084(shape, verticalDiagonalArmShape(face, -1, 1));
            }
            if (diagonalNegativeDown) {
                shape = class_259.method_1084(shape, verticalDiagonalArmShape(face, -1, -1));
            }
        }
        // Falls back to the plain panel behind FACING if the union is empty.
        return shape.method_1110() ? shapeFor(state.method_11654(FACING), false) : shape;
    }

    /**
     * CERCANIAS_STATION is always styled. LINE_STRIP and STATION_INFO are styled only when their
     * block entity reports the Cercanias style, and every other kind never is.
     */
    private boolean isCercaniasVariant(class_1922 level, class_2338 pos) {
        return kind == MetroSignKind.CERCANIAS_STATION
                || ((kind == MetroSignKind.LINE_STRIP || kind == MetroSignKind.STATION_INFO)
                && level.method_8321(pos) instanceof MetroSignBlockEntity entity
                && entity.isCercaniasStyle());
    }

    /**
     * The same constant maps to opposite panels here and in shapeForFace. For example, field_11035
     * gives a NORTH shape here but a SOUTH shape there, because this method takes the facing while
     * that one takes the face the sign is mounted on.
     */
    private static class_265 shapeFor(class_2350 facing, boolean wide) {
        if (wide) {
            return switch (facing) {
                case field_11035 -> WIDE_NORTH_SHAPE;
                case field_11034 -> WIDE_WEST_SHAPE;
                case field_11039 -> WIDE_EAST_SHAPE;
                default -> WIDE_SOUTH_SHAPE;
            };
        }
        return switch (facing) {
            case field_11035 -> NORTH_SHAPE;
            case field_11034 -> WEST_SHAPE;
            case field_11039 -> EAST_SHAPE;
            default -> SOUTH_SHAPE;
        };
    }

    /**
     * Returns the faces this sign is attached to, and the list is never empty. If the block entity
     * has auto corner join off, the list holds only the face opposite FACING. Otherwise it holds
     * each iterated direction whose neighbour passes the side test facing back at this sign, in
     * iteration order. If no neighbour passes, it falls back to the face opposite FACING.
     */
    public static List<class_2350> getMountedFaces(class_1922 level, class_2338 pos, class_2680 state) {
        List<class_2350> faces = new ArrayList<>(2);
        // If the block entity is missing or of another type, the code goes on to neighbour
        // detection.
        if (level.method_8321(pos) instanceof MetroSignBlockEntity entity
                && !entity.isAutoCornerJoin()) {
            faces.add(state.method_11654(FACING).method_10153());
            return faces;
        }
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2680 neighbor = level.method_8320(pos.method_10093(direction));
            if (neighbor.method_26206(level, pos.method_10093(direction), direction.method_10153())) {
                faces.add(direction);
            }
        }
        if (faces.isEmpty()) {
            faces.add(state.method_11654(FACING).method_10153());
        }
        return faces;
    }

    public static boolean canJoinLineSign(class_1922 level, class_2338 pos, class_2350 mountedFace,
                                          class_2350 neighborDirection) {
        // A neighbour along the mounted face's axis lies into or out of the wall, so only sideways
        // neighbours can join.
        if (neighborDirection.method_10166() == mountedFace.method_10166()) {
            return false;
        }
        class_2338 neighborPos = pos.method_10093(neighborDirection);
        class_2680 neighborState = level.method_8320(neighborPos);
        if (!(neighborState.method_26204() instanceof MetroSignBlock neighbor)
                || neighbor.getKind() != MetroSignKind.LINE_STRIP) {
            return false;
        }
        // The neighbour must itself be a line strip mounted on this same face; a strip mounted
        // only on other faces does not join. This recurses one level into the neighbour's own
        // mounted-face scan.
        return getMountedFaces(level, neighborPos, neighborState).contains(mountedFace);
    }

    public static boolean hasVerticalDiagonalConnection(class_1922 level, class_2338 pos,
                                                         class_2350 mountedFace, class_2350 tangentDirection,
                                                         int verticalStep) {
        // Example: a tangent one step sideways with verticalStep -1 checks the block diagonally
        // below on that side.
        class_2338 target = pos.method_10093(tangentDirection).method_10069(0, verticalStep, 0);
        return isLineSignOnFace(level, target, mountedFace);
    }

    public static boolean isLineSign(class_1922 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        return state.method_26204() instanceof MetroSignBlock sign
                && sign.getKind() == MetroSignKind.LINE_STRIP;
    }

    public static boolean isLineSignOnFace(class_1922 level, class_2338 pos, class_2350 mountedFace) {
        if (!isLineSign(level, pos)) {
            return false;
        }
        return getMountedFaces(level, pos, level.method_8320(pos)).contains(mountedFace);
    }

    /**
     * Builds a full-height slab 1/16 deep against the mounted face. It spans tangent 0.5 to 1 when
     * positive and 0 to 0.5 otherwise, in block units.
     */
    private static class_265 horizontalHalfShape(class_2350 mountedFace, boolean positive) {
        double thickness = 1.0 / 16.0;
        double min = positive ? 0.5 : 0.0;
        double max = positive ? 1.0 : 0.5;
        return switch (mountedFace) {
            case field_11035 -> class_259.method_1078(new class_238(min, 0, 1.0 - thickness, max, 1, 1));
            case field_11034 -> class_259.method_1078(new class_238(1.0 - thickness, 0, min, 1, 1, max));
            case field_11039 -> class_259.method_1078(new class_238(0, 0, min, thickness, 1, max));
            default -> class_259.method_1078(new class_238(min, 0, 0, max, 1, thickness));
        };
    }

    // Approximates a 45-degree arm from the centre towards a corner with a chain of small boxes.
    private static class_265 verticalDiagonalArmShape(class_2350 mountedFace, int tangentSign, int verticalSign) {
        class_265 result = class_259.method_1073();
        int segments = 8;
        // halfBand is about 0.354. It pads each segment's box on every side in both tangent and
        // height, which makes the arm about 0.77 wide overall.
        double halfBand = Math.sqrt(0.5) / 2.0;
        double thickness = 1.0 / 16.0;
        for (int i = 0; i < segments; i++) {
            double fraction0 = i / (double) segments;
            double fraction1 = (i + 1) / (double) segments;
            // Segment i covers the fraction i/8 to (i+1)/8 of the path from the centre (0.5, 0.5)
            // to the corner. With both signs 1, segment 0 spans 0.5 to 0.5625 and its box runs
            // from about 0.146 to 0.917 on both axes. Segment 7 ends at about 1.354, past the cell
            // edge.
            double tangent0 = 0.5 + tangentSign * 0.5 * fraction0;
            double tangent1 = 0.5 + tangentSign * 0.5 * fraction1;
            double y0 = 0.5 + verticalSign * 0.5 * fraction0;
            double y1 = 0.5 + verticalSign * 0.5 * fraction1;
            double tangentMin = Math.min(tangent0, tangent1) - halfBand;
            double tangentMax = Math.max(tangent0, tangent1) + halfBand;
            double yMin = Math.min(y0, y1) - halfBand;
            double yMax = Math.max(y0, y1) + halfBand;
            // Depth is 1/16 against the mounted face, as in horizontalHalfShape.
            class_238 box = switch (mountedFace) {
                case field_11035 -> new class_238(tangentMin, yMin, 1.0 - thickness, tangentMax, yMax, 1.0);
                case field_11034 -> new class_238(1.0 - thickness, yMin, tangentMin, 1.0, yMax, tangentMax);
                case field_11039 -> new class_238(0.0, yMin, tangentMin, thickness, yMax, tangentMax);
                default -> new class_238(tangentMin, yMin, 0.0, tangentMax, yMax, thickness);
            };
            result = class_259.method_1084(result, class_259.method_1078(box));
        }
        return result;
    }

    /**
     * Takes the face the sign is mounted on and returns the panel named for that side.
     */
    private static class_265 shapeForFace(class_2350 face, boolean wide) {
        if (wide) {
            return switch (face) {
                case field_11035 -> WIDE_SOUTH_SHAPE;
                case field_11034 -> WIDE_EAST_SHAPE;
                case field_11039 -> WIDE_WEST_SHAPE;
                default -> WIDE_NORTH_SHAPE;
            };
        }
        return switch (face) {
            case field_11035 -> SOUTH_SHAPE;
            case field_11034 -> EAST_SHAPE;
            case field_11039 -> WEST_SHAPE;
            default -> NORTH_SHAPE;
        };
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);
        // Runs only on the server and only when the block entity exists. It copies the placing
        // stack's data onto the entity after the default placement handling.
        if (!level.field_9236 && level.method_8321(pos) instanceof MetroSignBlockEntity entity) {
            MetroSignBlockItem.applyToBlockEntity(stack, entity);
        }
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new MetroSignBlockEntity(pos, state);
    }
}
