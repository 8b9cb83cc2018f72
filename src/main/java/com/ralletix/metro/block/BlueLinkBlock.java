/*
 * Keeps a thin strip block, lying in the top sixteenth of its space, joined to copies of itself.
 * Whenever one is placed, removed or sees a neighbour change, computeJoinState reads which
 * surrounding positions hold the same block and writes the result into the shared BaseLightBlock
 * properties. Straight, corner and cross joins come from the four horizontal neighbours. At most
 * one sloped diagonal join is taken from the eight positions one block up or down. refreshAround
 * reruns that computation for the block and its extended neighbours, and the outline and collision
 * shapes are then chosen from the stored flags and facing.
 */
package com.ralletix.metro.block;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2769;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class BlueLinkBlock extends class_2248 {
    /**
     * Shapes are in sixteenths of a block: every piece is a one-unit layer at the top (y 15 to
     * 16), nine units wide between 3.5 and 12.5 across the strip.
     */
    private static final class_265 NORTH_SOUTH_SHAPE = class_2248.method_9541(3.5, 15.0, 0.0, 12.5, 16.0, 16.0);
    private static final class_265 EAST_WEST_SHAPE = class_2248.method_9541(0.0, 15.0, 3.5, 16.0, 16.0, 12.5);
    private static final class_265 CENTER_SHAPE = class_2248.method_9541(3.5, 15.0, 3.5, 12.5, 16.0, 12.5);
    /**
     * Each arm fills the 3.5-unit margin between CENTER_SHAPE and one edge, so the centre plus two
     * opposite arms equals a straight strip.
     */
    private static final class_265 NORTH_ARM_SHAPE = class_2248.method_9541(3.5, 15.0, 0.0, 12.5, 16.0, 3.5);
    private static final class_265 SOUTH_ARM_SHAPE = class_2248.method_9541(3.5, 15.0, 12.5, 12.5, 16.0, 16.0);
    private static final class_265 EAST_ARM_SHAPE = class_2248.method_9541(12.5, 15.0, 3.5, 16.0, 16.0, 12.5);
    private static final class_265 WEST_ARM_SHAPE = class_2248.method_9541(0.0, 15.0, 3.5, 3.5, 16.0, 12.5);
    /**
     * Union of both straight strips, used when all four sides join.
     */
    private static final class_265 CROSS_SHAPE = class_259.method_1084(NORTH_SOUTH_SHAPE, EAST_WEST_SHAPE);
    // Cardinal neighbours, the blocks above and below, and the diagonal up/down positions
    private static final List<class_2338> EXTENDED_NEIGHBOR_OFFSETS = List.of(
            new class_2338(1, 0, 0),
            new class_2338(-1, 0, 0),
            new class_2338(0, 0, 1),
            new class_2338(0, 0, -1),
            new class_2338(0, 1, 0),
            new class_2338(0, -1, 0),
            new class_2338(0, 1, -1),
            new class_2338(1, 1, 0),
            new class_2338(0, 1, 1),
            new class_2338(-1, 1, 0),
            new class_2338(0, -1, -1),
            new class_2338(1, -1, 0),
            new class_2338(0, -1, 1),
            new class_2338(-1, -1, 0)
    );

    public BlueLinkBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state faces north with no joins, and JOIN_DIAGV_UP starts true, the same
        // value computeJoinState writes when no diagonal qualifies.
        this.method_9590(this.field_10647.method_11664().method_11657(BaseLightBlock.FACING, class_2350.field_11043).method_11657(BaseLightBlock.JOIN_NORTH, false).method_11657(BaseLightBlock.JOIN_EAST, false).method_11657(BaseLightBlock.JOIN_SOUTH, false).method_11657(BaseLightBlock.JOIN_WEST, false).method_11657(BaseLightBlock.JOIN_CORNER, false).method_11657(BaseLightBlock.JOIN_CROSS, false).method_11657(BaseLightBlock.JOIN_DIAGV, false).method_11657(BaseLightBlock.JOIN_DIAGV_UP, true).method_11657(BaseLightBlock.JOIN_DIAGV_ROT, 0));
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Every property set in the constructor or in computeJoinState must be registered here,
        // because setting an unregistered property on a state throws.
        builder.method_11667(BaseLightBlock.FACING, BaseLightBlock.JOIN_NORTH, BaseLightBlock.JOIN_EAST, BaseLightBlock.JOIN_SOUTH, BaseLightBlock.JOIN_WEST, BaseLightBlock.JOIN_CORNER, BaseLightBlock.JOIN_CROSS, BaseLightBlock.JOIN_DIAGV, BaseLightBlock.JOIN_DIAGV_UP, BaseLightBlock.JOIN_DIAGV_ROT);
    }

    @Nullable
    public class_2680 method_9605(class_1750 context) {
        // The strip faces back toward the placer, and the join flags are filled in at once so a
        // block placed beside others is already connected; computeJoinState replaces FACING only
        // when joins lie along a single axis.
        class_2350 facing = context.method_8042().method_10153();
        class_2680 base = this.method_9564().method_11657(BaseLightBlock.FACING, facing);
        class_1937 level = context.method_8045();
        class_2338 pos = context.method_8037();
        return this.computeJoinState(level, pos, base);
    }

    public class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // Only FACING turns here; the side join flags keep their old values until the next
        // recompute.
        return state.method_11657(BaseLightBlock.FACING, rotation.method_10503(state.method_11654(BaseLightBlock.FACING)));
    }

    public class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // Mirroring is expressed as the rotation that takes the current facing to its mirrored
        // one, so it goes through the same path as method_9598.
        return state.method_26186(mirror.method_10345(state.method_11654(BaseLightBlock.FACING)));
    }

    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 level, class_2338 currentPos, class_2338 neighborPos) {
        // Recomputing needs a full world for canJoinWith's lookups and runs only on the server;
        // otherwise the state is returned unchanged. It re-reads every side, not only the one that
        // changed.
        if (level instanceof class_1937 world) {
            if (!world.field_9236) {
                return this.computeJoinState(world, currentPos, state);
            }
        }

        return state;
    }

    @Override
    public void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean isMoving) {
        super.method_9615(state, level, pos, oldState, isMoving);
        if (!level.field_9236) {
            // A property-only change of this same block, such as refreshAround rewriting join
            // flags, skips the refresh so one rewrite does not start another full round.
            if (!oldState.method_27852(this)) {
                // Face neighbours also hear of this through method_9559, but the diagonal
                // positions are not face-adjacent and are recomputed only here.
                this.refreshAround(level, pos);
            }

        }
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean isMoving) {
        // Runs only when the block becomes a different block, not when just its properties change.
        if (!state.method_27852(newState.method_26204())) {
            if (!level.field_9236) {
                this.refreshAround(level, pos);
            }
        }

        super.method_9536(state, level, pos, newState, isMoving);
    }

    private void refreshAround(class_1937 level, class_2338 origin) {
        // A set, so each position is visited once; the fourteen distinct offsets plus the origin
        // give fifteen positions.
        Set<class_2338> targets = new HashSet<>();
        targets.add(origin);

        for (class_2338 offset : EXTENDED_NEIGHBOR_OFFSETS) {
            targets.add(origin.method_10081(offset));
        }

        for (class_2338 target : targets) {
            class_2680 current = level.method_8320(target);
            if (current.method_27852(this)) {
                class_2680 updated = this.computeJoinState(level, target, current);
                // Block states are shared canonical instances, so reference inequality means some
                // property really changed, and writing only then avoids needless updates. Flag 3
                // notifies neighbours and sends the change to clients.
                if (updated != current) {
                    level.method_8652(target, updated, 3);
                }
            }
        }

    }

    private class_2680 computeJoinState(class_1937 level, class_2338 pos, class_2680 state) {
        // Each cardinal join is simply whether the horizontal neighbour on that side holds this
        // same block.
        boolean desiredNorth = this.canJoinWith(level, pos.method_10095());
        boolean desiredEast = this.canJoinWith(level, pos.method_10078());
        boolean desiredSouth = this.canJoinWith(level, pos.method_10072());
        boolean desiredWest = this.canJoinWith(level, pos.method_10067());
        int joinCount = 0;
        if (desiredNorth) {
            ++joinCount;
        }

        if (desiredEast) {
            ++joinCount;
        }

        if (desiredSouth) {
            ++joinCount;
        }

        if (desiredWest) {
            ++joinCount;
        }

        boolean desiredDiagV = false;
        boolean desiredDiagVUp = true;
        int desiredDiagVRot = 0;
        // First four candidates lie one block up, the last four one block down
        class_2338[] diagCandidates = new class_2338[]{new class_2338(0, 1, -1), new class_2338(1, 1, 0), new class_2338(0, 1, 1), new class_2338(-1, 1, 0), new class_2338(0, -1, -1), new class_2338(1, -1, 0), new class_2338(0, -1, 1), new class_2338(-1, -1, 0)};

        // The first qualifying candidate wins, so for a lone strip an upper position beats a lower
        // one. For example, strips at both (0,1,-1) and (0,-1,1) give index 0 and rotation 3.
        for(int i = 0; i < diagCandidates.length; ++i) {
            class_2338 target = pos.method_10081(diagCandidates[i]);
            boolean geometricUp = i < 4;
            // Example: only the south neighbour joins, so joinCount is 1, and a strip sits at
            // (0,-1,-1), index 4. It is below, and 4 % 4 is 0, which needs the south join, so the
            // diagonal is enabled with rotation 1. The same strip at (0,1,-1), index 0, is
            // rejected because it is above.
            if (this.shouldEnableDiagonal(joinCount, this.canJoinWith(level, target), this.isTailCompatibleWithDiagonal(i, desiredNorth, desiredEast, desiredSouth, desiredWest), geometricUp)) {
                desiredDiagV = true;
                desiredDiagVUp = this.diagonalUpFromIndex(i);
                desiredDiagVRot = this.diagonalRotationFromIndex(i);
                break;
            }
        }

        // Diagonals need at most one cardinal join, so a cross and a diagonal never occur
        // together.
        boolean desiredCross = desiredNorth && desiredEast && desiredSouth && desiredWest;
        boolean twoAdjacentCorner = desiredNorth && desiredEast && !desiredSouth && !desiredWest || !desiredNorth && desiredEast && desiredSouth && !desiredWest || !desiredNorth && !desiredEast && desiredSouth && desiredWest || desiredNorth && !desiredEast && !desiredSouth && desiredWest;
        // A corner covers every T shape (three joins) and every L shape (two adjacent joins); two
        // opposite joins stay a straight strip.
        boolean desiredCorner = !desiredDiagV && !desiredCross && (joinCount == 3 || twoAdjacentCorner);
        int desiredCornerRot = 0;
        if (desiredCorner) {
            if (!desiredSouth) {
                desiredCornerRot = 0;
            } else if (!desiredWest) {
                desiredCornerRot = 1;
            } else if (!desiredNorth) {
                desiredCornerRot = 2;
            } else {
                desiredCornerRot = 3;
            }
        }

        class_2350 resolvedFacing = this.resolveFacingForConnections(state.method_11654(BaseLightBlock.FACING), desiredNorth, desiredEast, desiredSouth, desiredWest, desiredCross, desiredCorner);
        // Only FACING and the join properties are replaced; any other property of the incoming
        // state is kept.
        return state.method_11657(BaseLightBlock.FACING, resolvedFacing).method_11657(BaseLightBlock.JOIN_NORTH, desiredNorth).method_11657(BaseLightBlock.JOIN_EAST, desiredEast).method_11657(BaseLightBlock.JOIN_SOUTH, desiredSouth).method_11657(BaseLightBlock.JOIN_WEST, desiredWest).method_11657(BaseLightBlock.JOIN_CORNER, desiredCorner).method_11657(BaseLightBlock.JOIN_CROSS, desiredCross).method_11657(BaseLightBlock.JOIN_DIAGV, desiredDiagV).method_11657(BaseLightBlock.JOIN_DIAGV_UP, desiredDiagVUp).method_11657(BaseLightBlock.JOIN_DIAGV_ROT, desiredDiagVRot);
    }

    private boolean canJoinWith(class_1937 level, class_2338 pos) {
        // Only another instance of this very block counts as joinable.
        return level.method_8320(pos).method_27852(this);
    }

    private boolean isTailCompatibleWithDiagonal(int diagIndex, boolean north, boolean east, boolean south, boolean west) {
        boolean compatible;
        // Each diagonal direction needs the cardinal join on the opposite side, so the slope
        // continues the existing run. North candidates (index 0 or 4) need south, east needs west,
        // south needs north and west needs east.
        switch (diagIndex % 4) {
            case 0:
                compatible = south;
                break;
            case 1:
                compatible = west;
                break;
            case 2:
                compatible = north;
                break;
            case 3:
                compatible = east;
                break;
            default:
                compatible = false;
        }

        return compatible;
    }

    private boolean shouldEnableDiagonal(int cardinalJoinCount, boolean targetJoinable, boolean tailCompatible, boolean geometricUp) {
        // Without a joinable target the answer is no. A lone strip takes any diagonal, a strip
        // with one cardinal join takes only a downward diagonal that extends that join, and two or
        // more cardinal joins never take one.
        if (!targetJoinable) {
            return false;
        } else if (cardinalJoinCount == 0) {
            return true;
        } else if (cardinalJoinCount == 1) {
            return !geometricUp && tailCompatible;
        } else {
            return false;
        }
    }

    private boolean diagonalUpFromIndex(int index) {
        return true;
    }

    private int diagonalRotationFromIndex(int index) {
        int rotation;
        // Each upper candidate is paired with the lower one on the opposite side, since both lie
        // on the same incline through this block. Indices 0 (up-north) and 6 (down-south) give 3,
        // 1 and 7 give 0, 2 and 4 give 1, and 3 and 5 give 2. floorMod maps any index into 0..7.
        switch (Math.floorMod(index, 8)) {
            case 0:
            case 6:
                rotation = 3;
                break;
            case 1:
            case 7:
                rotation = 0;
                break;
            case 2:
            case 4:
                rotation = 1;
                break;
            case 3:
            case 5:
                rotation = 2;
                break;
            default:
                rotation = 0;
        }

        return rotation;
    }

    private class_2350 resolveFacingForConnections(class_2350 current, boolean north, boolean east, boolean south, boolean west, boolean cross, boolean corner) {
        // Straight runs snap FACING to their axis: east/west joins alone give EAST, and
        // north/south joins alone give NORTH. Corners and crosses keep their facing. Given the
        // corner rule, the final fallback is reached only with no cardinal joins, so a lone strip
        // or one with only a diagonal keeps its facing.
        if (!cross && !corner) {
            boolean hasZ = north || south;
            boolean hasX = east || west;
            if (hasX && !hasZ) {
                return class_2350.field_11034;
            } else {
                return hasZ && !hasX ? class_2350.field_11043 : current;
            }
        } else {
            return current;
        }
    }

    private static class_265 shapeFor(class_2350 facing) {
        class_265 shape;
        // Any facing other than east or west falls to the north-south strip.
        switch (facing) {
            case field_11034:
            case field_11039:
                shape = EAST_WEST_SHAPE;
                break;
            case field_11043:
            case field_11035:
                shape = NORTH_SOUTH_SHAPE;
                break;
            default:
                shape = NORTH_SOUTH_SHAPE;
        }

        return shape;
    }

    public class_265 method_9530(class_2680 state, class_1922 worldIn, class_2338 pos, class_3726 context) {
        // Cross takes precedence over corner, and corner shapes follow the joined sides; straight
        // and diagonal states use the strip along FACING.
        if (state.method_11654(BaseLightBlock.JOIN_CROSS)) {
            return CROSS_SHAPE;
        } else {
            return state.method_11654(BaseLightBlock.JOIN_CORNER) ? shapeForJoinedSides(state) : shapeFor(state.method_11654(BaseLightBlock.FACING));
        }
    }

    public class_265 method_9549(class_2680 state, class_1922 worldIn, class_2338 pos, class_3726 context) {
        // The collision shape matches the outline shape case for case.
        if (state.method_11654(BaseLightBlock.JOIN_CROSS)) {
            return CROSS_SHAPE;
        } else {
            return state.method_11654(BaseLightBlock.JOIN_CORNER) ? shapeForJoinedSides(state) : shapeFor(state.method_11654(BaseLightBlock.FACING));
        }
    }

    private static class_265 shapeForJoinedSides(class_2680 state) {
        // Starts from the centre square and adds one arm per joined side; for example, north and
        // east joined give an L made of the centre plus two arms.
        class_265 result = CENTER_SHAPE;
        if (state.method_11654(BaseLightBlock.JOIN_NORTH)) {
            result = class_259.method_1084(result, NORTH_ARM_SHAPE);
        }

        if (state.method_11654(BaseLightBlock.JOIN_SOUTH)) {
            result = class_259.method_1084(result, SOUTH_ARM_SHAPE);
        }

        if (state.method_11654(BaseLightBlock.JOIN_EAST)) {
            result = class_259.method_1084(result, EAST_ARM_SHAPE);
        }

        if (state.method_11654(BaseLightBlock.JOIN_WEST)) {
            result = class_259.method_1084(result, WEST_ARM_SHAPE);
        }

        return result;
    }
}
