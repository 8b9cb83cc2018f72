/*
 * A fare gate that opens when a player walks into its lane from the entry side. Entry is detected
 * two ways: by method_9548 when a player touches the block, and by a per-tick scan of a thin
 * trigger box in serverTick. Both paths test the step with FareGateApproach and then call tryOpen.
 * tryOpen charges through FareManager, marks the player and the open time on the block entity,
 * sets OPEN and LIT, and plays sounds. serverTick clears OPEN and LIT when the block entity's
 * tickOpen or tickSignal returns true. All shapes are written for a north-facing gate and rotated
 * to FACING.
 */
package com.ralletix.metro.block;

import com.ralletix.metro.blockentity.FareGateBlockEntity;
import com.ralletix.metro.fare.FareManager;
import com.ralletix.metro.registry.ModBlockEntities;
import com.ralletix.metro.registry.ModSounds;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

public class FareGateBlock extends class_2237 {
    /**
     * Squared radius for playGateSound, a distance of 5 from the block centre. Offsets 3, 4, 0
     * give exactly 25 and still hear the gate.
     */
    private static final double GATE_SOUND_RADIUS_SQR = 25.0;
    public static final class_2753 FACING = class_2741.field_12481;
    public static final class_2746 OPEN = class_2741.field_12537;
    public static final class_2746 LIT = class_2741.field_12548;

    /**
     * North-facing boxes in 0..16 units. The body runs from z -4.5 to 20.1 and the closed door
     * starts at x -5, so the gate reaches into neighbouring blocks. The collision variants are 32
     * high, while the outline boxes stop at 14.
     */
    private static final class_265 BODY_NORTH = class_2248.method_9541(11.75, 0, -4.5, 16, 14, 20.1);
    private static final class_265 CLOSED_DOOR_NORTH = class_2248.method_9541(-5, 4, 7, 11.75, 14, 9);
    private static final class_265 BODY_COLLISION_NORTH = class_2248.method_9541(11.75, 0, -4.5, 16, 32, 20.1);
    private static final class_265 CLOSED_DOOR_COLLISION_NORTH = class_2248.method_9541(-5, 0, 7, 11.75, 32, 9);
    /**
     * When open, the door shrinks to two thin slivers at x 0..0.5 and 11.5..12, leaving the lane
     * between them clear.
     */
    private static final class_265 OPEN_DOORS_NORTH = class_259.method_1084(
        class_2248.method_9541(11.5, 4, 3.5, 12, 14, 9),
        class_2248.method_9541(0, 4, 3.5, 0.5, 14, 9)
    );
    private static final class_265 CLOSED_NORTH = class_259.method_1084(BODY_NORTH, CLOSED_DOOR_NORTH);
    private static final class_265 CLOSED_COLLISION_NORTH = class_259.method_1084(BODY_COLLISION_NORTH, CLOSED_DOOR_COLLISION_NORTH);
    private static final class_265 OPEN_NORTH = class_259.method_1084(BODY_NORTH, OPEN_DOORS_NORTH);

    public FareGateBlock(final class_4970.class_2251 properties) {
        super(properties);
        this.method_9590(this.field_10647.method_11664()
            .method_11657(FACING, class_2350.field_11043)
            .method_11657(OPEN, false)
            .method_11657(LIT, false));
    }

    @Override
    public class_1269 method_9534(final class_2680 state, final class_1937 level, final class_2338 pos, final class_1657 player, final class_1268 hand, final class_3965 hit) {
        // Clicks return field_5811 without acting; the gate opens only through method_9548 and
        // serverTick.
        return class_1269.field_5811;
    }

    @Override
    public void method_9548(final class_2680 state, final class_1937 level, final class_2338 pos, final class_1297 entity) {
        // Ignored when level.field_9236 is true, when the gate is already open, or for entities
        // that are not class_3222.
        if (level.field_9236 || state.method_11654(OPEN) || !(entity instanceof class_3222 player)) {
            return;
        }

        if (isEnteringFromAllowedSide(state, pos, player)) {
            tryOpen(level, pos, state, player, false);
        }
    }

    @Override
    public class_2680 method_9605(final class_1750 ctx) {
        // FACING is set opposite to the context direction, and the gate starts closed and unlit.
        return this.method_9564()
            .method_11657(FACING, ctx.method_8042().method_10153())
            .method_11657(OPEN, false)
            .method_11657(LIT, false);
    }

    @Override
    public class_265 method_9530(final class_2680 state, final class_1922 world, final class_2338 pos, final class_3726 context) {
        return shapeFor(state);
    }

    @Override
    public class_265 method_9549(final class_2680 state, final class_1922 world, final class_2338 pos, final class_3726 context) {
        // When open, only the tall body collides, so the lane is passable. When closed, the
        // 32-high door panel blocks it as well.
        return rotateNorthShape(
            state.method_11654(OPEN) ? BODY_COLLISION_NORTH : CLOSED_COLLISION_NORTH,
            state.method_11654(FACING)
        );
    }

    private static class_265 shapeFor(final class_2680 state) {
        return rotateNorthShape(state.method_11654(OPEN) ? OPEN_NORTH : CLOSED_NORTH, state.method_11654(FACING));
    }

    // Shapes are defined for a north-facing gate and rotated box by box
    private static class_265 rotateNorthShape(final class_265 source, final class_2350 facing) {
        // Each box is rotated on its own and unioned onto an empty shape. Every case maps bounds
        // through 1.0 minus a bound or keeps them, so boxes that stick out of the block turn about
        // the same centre. The default case leaves field_11043 and any other direction unrotated.
        class_265 result = class_259.method_1073();
        for (final class_238 box : source.method_1090()) {
            final class_238 rotated = switch (facing) {
                case field_11034 -> new class_238(1.0 - box.field_1324, box.field_1322, box.field_1323, 1.0 - box.field_1321, box.field_1325, box.field_1320);
                case field_11035 -> new class_238(1.0 - box.field_1320, box.field_1322, 1.0 - box.field_1324, 1.0 - box.field_1323, box.field_1325, 1.0 - box.field_1321);
                case field_11039 -> new class_238(box.field_1321, box.field_1322, 1.0 - box.field_1320, box.field_1324, box.field_1325, 1.0 - box.field_1323);
                default -> box;
            };
            result = class_259.method_1084(result, class_259.method_1078(rotated));
        }
        return result;
    }

    @Nullable
    @Override
    public class_2586 method_10123(final class_2338 pos, final class_2680 state) {
        return new FareGateBlockEntity(pos, state);
    }

    @Override
    public class_2464 method_9604(final class_2680 state) {
        return class_2464.field_11458;
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(
        final class_1937 level,
        final class_2680 state,
        final class_2591<T> type
    ) {
        return method_31618(type, ModBlockEntities.FARE_GATE_BLOCK_ENTITY, level.field_9236 ? null : (lvl, pos, st, be) -> FareGateBlock.serverTick(lvl, pos, st, (FareGateBlockEntity) be));
    }

    private static void serverTick(final class_1937 level, final class_2338 pos, class_2680 state, final FareGateBlockEntity be) {
        be.tickCooldowns();

        // Cleared properties are collected in state and written with one update before the scan.
        boolean changed = false;
        // Closing plays field_14819 at volume 0.55 and pitch 1.35. OPEN and LIT are cleared
        // independently, each when its own block entity method returns true.
        if (be.tickOpen() && state.method_11654(OPEN)) {
            state = state.method_11657(OPEN, false);
            changed = true;
            playGateSound(level, pos, class_3417.field_14819, 0.55F, 1.35F);
        }
        if (be.tickSignal() && state.method_11654(LIT)) {
            state = state.method_11657(LIT, false);
            changed = true;
        }
        if (changed) {
            level.method_8652(pos, state, 3);
        }

        // This reads the updated local state, so a gate closed earlier in this tick is scanned at
        // once. Only the first player who passes isEnteringFromAllowedSide is tried, and the loop
        // stops even if canUse then rejects that player inside tryOpen.
        if (!state.method_11654(OPEN)) {
            final class_238 trigger = contactTrigger(pos, state.method_11654(FACING));
            for (final class_3222 player : level.method_18467(class_3222.class, trigger)) {
                if (!isEnteringFromAllowedSide(state, pos, player)) {
                    continue;
                }
                tryOpen(level, pos, state, player, false);
                break;
            }
        }
    }

    private static class_238 contactTrigger(final class_2338 pos, final class_2350 facing) {
        // A slab 0.16 deep around z 0.5, 1.8 high and as wide as the lane, rotated to FACING and
        // moved to world coordinates. isValidApproach also requires a local z of at least 0.5, so
        // only the entry half of the slab can pass.
        final class_238 northTrigger = new class_238(FareGateApproach.LANE_MIN_X, 0.0, 0.42, FareGateApproach.LANE_MAX_X, 1.8, 0.58);
        return rotateNorthBox(northTrigger, facing).method_989(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    private static boolean isEnteringFromAllowedSide(
        final class_2680 state,
        final class_2338 pos,
        final class_3222 player
    ) {
        final class_2350 facing = state.method_11654(FACING);
        // Positions are made block-local by subtracting the block coordinates. The field_6014 and
        // field_5969 pair is passed as the previous position, so the step runs from that pair to
        // the current position.
        return FareGateApproach.isValidApproach(
            rotationIndex(facing),
            player.method_23317() - pos.method_10263(),
            player.method_23321() - pos.method_10260(),
            player.field_6014 - pos.method_10263(),
            player.field_5969 - pos.method_10260()
        );
    }

    private static class_238 rotateNorthBox(final class_238 box, final class_2350 facing) {
        // The same per-facing mapping as rotateNorthShape, applied to a single box.
        return switch (facing) {
            case field_11034 -> new class_238(1.0 - box.field_1324, box.field_1322, box.field_1323, 1.0 - box.field_1321, box.field_1325, box.field_1320);
            case field_11035 -> new class_238(1.0 - box.field_1320, box.field_1322, 1.0 - box.field_1324, 1.0 - box.field_1323, box.field_1325, 1.0 - box.field_1321);
            case field_11039 -> new class_238(box.field_1321, box.field_1322, 1.0 - box.field_1320, box.field_1324, box.field_1325, 1.0 - box.field_1323);
            default -> box;
        };
    }

    private static int rotationIndex(final class_2350 facing) {
        // This gives the quarter-turn count that FareGateApproach uses for the same facing, so the
        // trigger box and the approach test share one frame.
        return switch (facing) {
            case field_11034 -> 1;
            case field_11035 -> 2;
            case field_11039 -> 3;
            default -> 0;
        };
    }

    private static void tryOpen(
        final class_1937 level,
        final class_2338 pos,
        final class_2680 state,
        final class_3222 player,
        final boolean forceMessage
    ) {
        final class_2586 blockEntity = level.method_8321(pos);
        // The method returns without charging when there is no FareGateBlockEntity or canUse
        // rejects this player's UUID. markUsed below records the player right after useGate, so
        // repeat calls meet canUse first.
        if (!(blockEntity instanceof FareGateBlockEntity gate) || !gate.canUse(player.method_5667())) {
            return;
        }

        // The gate opens and lights whatever useGate returns. result only chooses the card sound
        // pitch, 1.12 when charged and 0.88 otherwise, and the message.
        final FareManager.GateUseResult result = FareManager.useGate(player, pos);
        gate.markUsed(player.method_5667(), 35);
        gate.openFor(32);

        final class_2680 next = state.method_11657(OPEN, true).method_11657(LIT, true);
        level.method_8652(pos, next, 3);
        playGateSound(level, pos, ModSounds.CARD_ACCEPT, 1.0F, result.charged() ? 1.12F : 0.88F);
        playGateSound(level, pos, class_3417.field_14567, 0.45F, 1.6F);

        // A charged use shows the balance. With forceMessage false, an uncharged use shows the
        // free-pass message only when the balance is 0.
        if (result.charged()) {
            player.method_7353(class_2561.method_43469("message.metromadrid.fare_gate.charged", result.balance()), true);
        } else if (forceMessage || result.balance() == 0L) {
            player.method_7353(class_2561.method_43471("message.metromadrid.fare_gate.free_pass"), true);
        }
    }

    // Plays the sound only to server players within the gate's sound radius
    private static void playGateSound(
        final class_1937 level,
        final class_2338 pos,
        final class_3414 sound,
        final float volume,
        final float pitch
    ) {
        // Distance is measured from the block centre to the listener. For example, a listener at
        // offset (3, 4, 1) gives 26 and is skipped.
        final double x = pos.method_10263() + 0.5;
        final double y = pos.method_10264() + 0.5;
        final double z = pos.method_10260() + 0.5;
        for (final class_1657 candidate : level.method_18456()) {
            if (!(candidate instanceof class_3222 listener)) {
                continue;
            }
            final double dx = listener.method_23317() - x;
            final double dy = listener.method_23318() - y;
            final double dz = listener.method_23321() - z;
            if (dx * dx + dy * dy + dz * dz <= GATE_SOUND_RADIUS_SQR) {
                listener.method_17356(sound, class_3419.field_15245, volume, pitch);
            }
        }
    }

    @Override
    protected void method_9515(final class_2689.class_2690<class_2248, class_2680> builder) {
        // These three properties are all the ones the constructor and the state updates set.
        builder.method_11667(FACING, OPEN, LIT);
    }

}
