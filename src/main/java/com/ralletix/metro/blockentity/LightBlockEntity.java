/*
 * Keeps the server-side state of a light block that belongs to a station and group, follows that
 * group's on, intensity and enabled values, and copies them into its block state. Lights that
 * touch through face or vertical-diagonal offsets form linked components: each non-root light
 * stores a copySource parent and a copyDepth, and serverTick repairs, inherits or resets these
 * links before it refreshes the hanging-cable length, the connected-shape join flags and the group
 * state. Intensities above 15 also place invisible light blocks in nearby air; these positions are
 * claimed through AuxiliaryLightData and refreshed lazily through AuxiliaryLightRefreshQueue.
 * Changes are saved to NBT, pushed to clients with block updates and reported to BlockTracker.
 */
package com.ralletix.metro.blockentity;

import com.ralletix.metro.block.BaseLightBlock;
import com.ralletix.metro.group.GroupData;
import com.ralletix.metro.group.GroupManager;
import com.ralletix.metro.light.AuxiliaryLightData;
import com.ralletix.metro.light.AuxiliaryLightRefreshQueue;
import com.ralletix.metro.registry.ModBlockEntities;
import com.ralletix.metro.util.VerticalCableSupport;
import com.ralletix.metro.web.BlockTracker;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_6089;

public class LightBlockEntity extends class_2586 {
    /**
     * Ticks between scans for a cable support above a hanger light; serverTick counts the cooldown
     * down by one per tick.
     */
    private static final int CABLE_RECHECK_TICKS = 20;
    /**
     * Period of the staggered rebuild of a root's component; see shouldRepairRootComponent.
     */
    private static final int ROOT_TOPOLOGY_RECHECK_TICKS = 20;
    /**
     * Upper bound for the Manhattan radius of auxiliary light placement, whatever the intensity.
     */
    private static final int MAX_AUX_LIGHT_RADIUS = 32;
    /**
     * Six face neighbours plus the eight positions one block up or down in a cardinal direction.
     * Horizontal diagonals are not included, so lights that touch only at a horizontal corner are
     * not linked. The link walks, component fills and locality checks in this class use these
     * offsets.
     */
    private static final List<class_2338> EXTENDED_NEIGHBOR_OFFSETS = createExtendedNeighborOffsets();

    private String stationId = "";
    private String groupId = "";
    private boolean on = false;
    private int intensity = GroupManager.DEFAULT_LIGHT_INTENSITY;
    private boolean enabled = true;
    private int style = 0;
    /**
     * Parent light in the link tree; null marks a root or an unlinked light.
     */
    private class_2338 copySource = null;
    /**
     * Number of links to the root: 0 for a root, and at least 1 for any light given a copySource
     * by the setters.
     */
    private int copyDepth = 0;
    /**
     * Ticks left before the pending values are applied; while this is positive, serverTick only
     * counts down and does not read the group.
     */
    private int pendingDelay = 0;
    private Boolean pendingOn = null;
    private Integer pendingIntensity = null;
    private Boolean pendingEnabled = null;
    /**
     * Blocks between this light and the cable support above it; 0 when no cable is shown.
     */
    private int cableLength = 0;
    private int cableCheckCooldown = 0;
    /**
     * Connection flags computed by refreshJoinState and copied into the block state by
     * updateVisualStateFromData.
     */
    private boolean joinNorth = false;
    private boolean joinEast = false;
    private boolean joinSouth = false;
    private boolean joinWest = false;
    private boolean useConnectedVariant = false;
    private boolean joinCorner = false;
    private boolean joinCross = false; // +
    private boolean joinDiagV = false; // ◣◤ etc.
    private boolean joinDiagVUp = true; // true: upward (peak up), false: downward (valley down)
    private int joinDiagVRot = 0; // blockstate variant rotation y index (0/90/180/270)
    private int cornerRotation = 0; // 0..3 rotation for rounded rectangle corner
    /**
     * Positions this light has claimed for auxiliary light blocks, as last passed to
     * syncAuxiliaryLights.
     */
    private final Set<class_2338> auxiliaryLights = new HashSet<>();
    /**
     * Positions read from the older AuxiliaryLights NBT list; cleanupLegacyAuxiliaryLights removes
     * them unless some light still claims them.
     */
    private final Set<class_2338> legacyAuxiliaryLights = new HashSet<>();
    /**
     * False until the first refresh after a load or a clear. While it is false, serverTick keeps
     * requesting a refresh, and the first refresh forces a lighting recheck.
     */
    private boolean auxiliaryLightsInitialized = false;
    /**
     * Set while a refresh request is queued, so repeated changes enqueue this light at most once.
     */
    private boolean auxiliaryLightsDirty = false;
    /**
     * Countdown, reset to 40 on every NBT load, before the legacy positions are checked against
     * the current claims.
     */
    private int legacyAuxiliaryCleanupDelay = 40;

    public LightBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.LIGHT_BLOCK_ENTITY, pos, state);
    }

    /**
     * Getters map null to "", so callers can test isEmpty and equals without null checks.
     */
    public String getStationId() { return stationId != null ? stationId : ""; }
    public String getGroupId() { return groupId != null ? groupId : ""; }
    public boolean isOn() { return on; }
    public int getIntensity() { return intensity; }
    public boolean isEnabled() { return enabled; }
    public class_2338 getCopySource() { return copySource; }
    public int getStyle() { return style; }
    public int getCableLength() { return cableLength; }

    /**
     * Drops every claim of this light and removes the orphaned light blocks at once. Does nothing
     * on the client or when no world is attached.
     */
    public void cleanupAuxiliaryLightsNow() {
        if (field_11863 != null && !field_11863.field_9236) {
            clearAuxiliaryLights(field_11863);
        }
    }

    /**
     * Depth is raised to at least 1 because depth 0 marks a root. Zeroing the cooldown makes the
     * next tick rescan for a cable, since hanger slots depend on depth.
     */
    public void setCopySource(class_2338 source, int depth) {
        this.copySource = source;
        this.copyDepth = Math.max(1, depth);
        this.cableCheckCooldown = 0;
    }

    public int getCopyDepth() { return copyDepth; }

    /**
     * Makes this light a root of the given group: the parent link and depth are cleared, then the
     * block state, clients, tracker and auxiliary lights are refreshed. Null ids become empty,
     * which leaves the light unconfigured.
     */
    public void setStationAndGroup(String stationId, String groupId) {
        this.stationId = stationId != null ? stationId : "";
        this.groupId = groupId != null ? groupId : "";
        this.copySource = null;
        this.copyDepth = 0;
        this.cableCheckCooldown = 0;
        updateVisualStateFromData();
        setChangedAndSync();
        trackState();
        markAuxiliaryLightsDirty();
    }

    /**
     * Style is clamped to 0..MAX_STYLE; style 1 enables hanger cables and style 2 blocks joining
     * in canJoinWith. An unchanged value returns before any update.
     */
    public void setStyle(int style) {
        int clamped = Math.max(0, Math.min(BaseLightBlock.MAX_STYLE, style));
        if (this.style == clamped) {
            return;
        }
        this.style = clamped;
        this.cableCheckCooldown = 0;
        updateVisualStateFromData();
        setChangedAndSync();
        trackState();
        markAuxiliaryLightsDirty();
    }

    /**
     * Makes the same updates as setStationAndGroup but records source as the parent, so
     * ensureLinkIntegrity keeps following it to the root.
     */
    public void setStationFromNeighbor(String stationId, String groupId, class_2338 source, int depth) {
        this.stationId = stationId != null ? stationId : "";
        this.groupId = groupId != null ? groupId : "";
        this.copySource = source;
        this.copyDepth = Math.max(1, depth);
        this.cableCheckCooldown = 0;
        updateVisualStateFromData();
        setChangedAndSync();
        trackState();
        markAuxiliaryLightsDirty();
    }

    /**
     * Walks from the root of this light's link chain through every light entity reachable by the
     * extended offsets, whatever its group, and sets the clamped style on each. Returns false when
     * no root is found (a broken chain or more than 256 links); otherwise it returns whether any
     * light changed.
     */
    public boolean applyStyleToConnected(class_1937 level, int style) {
        int clamped = Math.max(0, Math.min(BaseLightBlock.MAX_STYLE, style));
        class_2338 root = findRoot(level, this.field_11867);
        if (root == null) {
            return false;
        }
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        Set<class_2338> visited = new HashSet<>();
        queue.add(root);
        visited.add(root);
        boolean changed = false;
        while (!queue.isEmpty()) {
            class_2338 current = queue.poll();
            class_2586 be = level.method_8321(current);
            if (be instanceof LightBlockEntity lbe) {
                if (lbe.getStyle() != clamped) {
                    lbe.setStyle(clamped);
                    changed = true;
                }
                for (class_2338 offset : EXTENDED_NEIGHBOR_OFFSETS) {
                    class_2338 next = current.method_10081(offset);
                    // visited.add runs before the entity check, so each position that holds no
                    // light is examined only once.
                    if (visited.add(next) && level.method_8321(next) instanceof LightBlockEntity) {
                        queue.add(next);
                    }
                }
            }
        }
        return changed;
    }

    private static List<class_2338> createExtendedNeighborOffsets() {
        return List.of(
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
    }

    /**
     * Intensity is clamped by GroupManager before the comparison. The auxiliary lights are
     * re-queued only when one of the three inputs to their radius changed. The block state,
     * clients and tracker are refreshed on every call.
     */
    public void applyStateFromGroup(boolean on, int intensity, boolean enabled) {
        int nextIntensity = clampIntensity(intensity);
        boolean auxiliaryStateChanged = this.on != on || this.intensity != nextIntensity || this.enabled != enabled;
        this.on = on;
        this.intensity = nextIntensity;
        this.enabled = enabled;
        updateVisualStateFromData();
        setChangedAndSync();
        trackState();
        if (auxiliaryStateChanged) {
            markAuxiliaryLightsDirty();
        }
    }

    /**
     * Runs only on the server. A light missing either id shows UNCONFIGURED, otherwise ON or OFF
     * from the on flag. All join flags and the clamped style are written with it using flag 3,
     * which notifies neighbours and clients. Nothing happens when the block at this position is no
     * longer a BaseLightBlock.
     */
    private void updateVisualStateFromData() {
        if (field_11863 == null || field_11863.field_9236) return;
        boolean configured = !getStationId().isEmpty() && !getGroupId().isEmpty();
        BaseLightBlock.VisualState visualState;
        if (!configured) {
            visualState = BaseLightBlock.VisualState.UNCONFIGURED;
        } else if (on) {
            visualState = BaseLightBlock.VisualState.ON;
        } else {
            visualState = BaseLightBlock.VisualState.OFF;
        }

        class_2680 state = field_11863.method_8320(field_11867);
        if (state.method_26204() instanceof BaseLightBlock) {
            // 若自适应为 + / ◻，则忽略直线转向，避免朝向冲突与外观闪烁
            class_2350 desiredFacing = resolveFacingForConnections(
                    state.method_11654(BaseLightBlock.FACING),
                    joinNorth, joinEast, joinSouth, joinWest,
                    joinCross, joinCorner
            );

            state = state
                    .method_11657(BaseLightBlock.VISUAL_STATE, visualState)
                    .method_11657(BaseLightBlock.FACING, desiredFacing)
                    .method_11657(BaseLightBlock.STYLE, Math.max(0, Math.min(BaseLightBlock.MAX_STYLE, style)))
                    .method_11657(BaseLightBlock.JOIN_NORTH, joinNorth)
                    .method_11657(BaseLightBlock.JOIN_EAST, joinEast)
                    .method_11657(BaseLightBlock.JOIN_SOUTH, joinSouth)
                    .method_11657(BaseLightBlock.JOIN_WEST, joinWest)
                    .method_11657(BaseLightBlock.JOIN_CORNER, joinCorner)
                    .method_11657(BaseLightBlock.JOIN_CROSS, joinCross)
                    .method_11657(BaseLightBlock.JOIN_DIAGV, joinDiagV)
                    .method_11657(BaseLightBlock.JOIN_DIAGV_UP, joinDiagVUp)
                    .method_11657(BaseLightBlock.JOIN_DIAGV_ROT, joinDiagVRot);
            field_11863.method_8652(field_11867, state, 3);
        }
    }

    /**
     * Straight runs turn the block: joins only on east or west give EAST, joins only on north or
     * south give NORTH. Cross or corner shapes, mixed axes and no joins keep the current facing.
     * For example, north plus south gives NORTH, while north plus east is a corner and keeps the
     * current facing.
     */
    private class_2350 resolveFacingForConnections(
            class_2350 current,
            boolean north,
            boolean east,
            boolean south,
            boolean west,
            boolean cross,
            boolean corner
    ) {
        if (cross || corner) {
            return current;
        }
        boolean hasZ = north || south;
        boolean hasX = east || west;
        if (hasX && !hasZ) {
            return class_2350.field_11034;
        }
        if (hasZ && !hasX) {
            return class_2350.field_11043;
        }
        return current;
    }

    /**
     * True only for style 1 lights at every fourth place in the chain: copyDepth 3, 7 and 11 map
     * to the indices 4, 8 and 12.
     */
    private boolean shouldRenderHangerSlot() {
        if (style != 1) {
            return false;
        }
        int oneBasedIndex = copyDepth + 1; // component index starts from 1
        return oneBasedIndex % 4 == 0;
    }

    /**
     * Non-hanger lights force a length of 0 and reset the cooldown. Hanger lights rescan the
     * column above when the cooldown reaches 0, then wait CABLE_RECHECK_TICKS ticks and reuse the
     * old length meanwhile. The block state, clients and tracker are touched only when the length
     * changes.
     */
    private void refreshCableLength(class_1937 level) {
        int desiredLength = 0;
        if (shouldRenderHangerSlot()) {
            if (cableCheckCooldown <= 0) {
                desiredLength = findNearestSolidAbove(level);
                cableCheckCooldown = CABLE_RECHECK_TICKS;
            } else {
                cableCheckCooldown--;
                desiredLength = cableLength;
            }
        } else {
            cableCheckCooldown = 0;
        }

        if (desiredLength != cableLength) {
            cableLength = desiredLength;
            updateVisualStateFromData();
            setChangedAndSync();
            trackState();
        }
    }

    /**
     * Scans upward from one block above and returns the distance to the first position that
     * VerticalCableSupport accepts, or 0 if there is none within the limit. The limit is the
     * smaller of MAX_CABLE_LENGTH and the room below the world's top Y. For example, a light at
     * y=318 with a top Y of 320 scans only dy=1.
     */
    private int findNearestSolidAbove(class_1937 level) {
        int max = Math.min(BaseLightBlock.MAX_CABLE_LENGTH, level.method_31600() - field_11867.method_10264() - 1);
        for (int dy = 1; dy <= max; dy++) {
            class_2338 scan = field_11867.method_10086(dy);
            if (VerticalCableSupport.isCableSupport(level, scan)) {
                return dy;
            }
        }
        return 0;
    }

    /**
     * Works out the desired shape from the neighbours and stores it only if some flag differs, so
     * an unchanged shape causes no block update. Cardinal joins come from canJoinWith, and a
     * vertical diagonal comes from the first matching candidate. A cross needs all four sides; a
     * corner needs three sides, or two adjacent ones, with no cross and no diagonal.
     */
    private void refreshJoinState(class_1937 level) {
        boolean desiredNorth = canJoinWith(level, field_11867.method_10095());
        boolean desiredEast = canJoinWith(level, field_11867.method_10078());
        boolean desiredSouth = canJoinWith(level, field_11867.method_10072());
        boolean desiredWest = canJoinWith(level, field_11867.method_10067());
        int joinCount = 0;
        if (desiredNorth) joinCount++;
        if (desiredEast) joinCount++;
        if (desiredSouth) joinCount++;
        if (desiredWest) joinCount++;

        boolean desiredDiagV = false;
        boolean desiredDiagVUp = true;
        int desiredDiagVRot = 0;
        // Indices 0..3 point one block up towards north, east, south and west; indices 4..7 point
        // the same ways one block down.
        class_2338[] diagCandidates = new class_2338[] {
                new class_2338(0, 1, -1), new class_2338(1, 1, 0), new class_2338(0, 1, 1), new class_2338(-1, 1, 0),
                new class_2338(0, -1, -1), new class_2338(1, -1, 0), new class_2338(0, -1, 1), new class_2338(-1, -1, 0)
        };
        // The first candidate accepted by LightJoinRules wins, and the break keeps later
        // candidates from overriding it.
        for (int i = 0; i < diagCandidates.length; i++) {
            class_2338 target = field_11867.method_10081(diagCandidates[i]);
            boolean geometricUp = i < 4;
            if (LightJoinRules.shouldEnableDiagonal(
                    joinCount,
                    canJoinWith(level, target),
                    isTailCompatibleWithDiagonal(i, desiredNorth, desiredEast, desiredSouth, desiredWest),
                    geometricUp
            )) {
                desiredDiagV = true;
                desiredDiagVUp = LightJoinRules.diagonalUpFromIndex(i);
                desiredDiagVRot = LightJoinRules.diagonalRotationFromIndex(i);
                break;
            }
        }

        boolean desiredCross = desiredNorth && desiredEast && desiredSouth && desiredWest;
        boolean desiredConnectedVariant = desiredNorth || desiredEast || desiredSouth || desiredWest || desiredDiagV;
        boolean twoAdjacentCorner = (desiredNorth && desiredEast && !desiredSouth && !desiredWest)
                || (!desiredNorth && desiredEast && desiredSouth && !desiredWest)
                || (!desiredNorth && !desiredEast && desiredSouth && desiredWest)
                || (desiredNorth && !desiredEast && !desiredSouth && desiredWest);
        boolean desiredCorner = !desiredDiagV && !desiredCross && (joinCount == 3 || twoAdjacentCorner);
        int desiredCornerRot = 0;
        // Rotation comes from the first missing side in the order south, west, north.
        // North+east+south (west missing) gives 1, east+south+west gives 2, and north+west gives 0
        // because south is missing.
        if (desiredCorner) {
            if (!desiredSouth) desiredCornerRot = 0;
            else if (!desiredWest) desiredCornerRot = 1;
            else if (!desiredNorth) desiredCornerRot = 2;
            else desiredCornerRot = 3;
        }

        if (desiredNorth == joinNorth && desiredEast == joinEast && desiredSouth == joinSouth && desiredWest == joinWest
                && desiredConnectedVariant == useConnectedVariant
                && desiredCorner == joinCorner && desiredCross == joinCross
                && desiredDiagV == joinDiagV && desiredDiagVUp == joinDiagVUp
                && desiredDiagVRot == joinDiagVRot
                && desiredCornerRot == cornerRotation) {
            return;
        }

        this.joinNorth = desiredNorth;
        this.joinEast = desiredEast;
        this.joinSouth = desiredSouth;
        this.joinWest = desiredWest;
        this.useConnectedVariant = desiredConnectedVariant;
        this.joinCorner = desiredCorner;
        this.joinCross = desiredCross;
        this.joinDiagV = desiredDiagV;
        this.joinDiagVUp = desiredDiagVUp;
        this.joinDiagVRot = desiredDiagVRot;
        this.cornerRotation = desiredCornerRot;
        updateVisualStateFromData();
        setChangedAndSync();
    }

    /**
     * Style 2 on either light refuses the join. Two configured lights join only when their station
     * and group match; if either lacks an id, they may join. Positions without a light entity are
     * never joined.
     */
    private boolean canJoinWith(class_1937 level, class_2338 pos) {
        if (style == 2) {
            return false;
        }
        class_2586 be = level.method_8321(pos);
        if (be instanceof LightBlockEntity other) {
            if (other.getStyle() == 2) {
                return false;
            }
            boolean thisConfigured = !getStationId().isEmpty() && !getGroupId().isEmpty();
            boolean otherConfigured = !other.getStationId().isEmpty() && !other.getGroupId().isEmpty();
            if (thisConfigured && otherConfigured) {
                return getStationId().equals(other.getStationId()) && getGroupId().equals(other.getGroupId());
            }
            // 任一方未编号时，允许连接
            return true;
        }
        return false;
    }

    /**
     * A diagonal needs a flat join on the opposite side. A diagonal towards north, up or down
     * (index 0 or 4), needs a south join; one towards east needs a west join, and so on.
     */
    private boolean isTailCompatibleWithDiagonal(int diagIndex, boolean north, boolean east, boolean south, boolean west) {
        return switch (diagIndex % 4) {
            case 0 -> south;
            case 1 -> west;
            case 2 -> north;
            case 3 -> east;
            default -> false;
        };
    }

    /**
     * Returns 0 when the light is disabled, off or at intensity 15 or below. Above that, the
     * radius is 1 + floor(ln(1 + (intensity - 15)) / ln 1.6), clamped to 1..32. Intensity 16: ln 2
     * / ln 1.6 ≈ 1.47, so the radius is 2. Intensity 20: ln 6 / ln 1.6 ≈ 3.81, so the radius is 4.
     */
    private int auxiliaryRadiusForIntensity() {
        if (!enabled || !on || intensity <= 15) {
            return 0;
        }
        long extra = intensity - 15L;
        double scaled = Math.log1p(extra) / Math.log(1.6);
        int radius = 1 + (int) Math.floor(scaled);
        return Math.max(1, Math.min(MAX_AUX_LIGHT_RADIUS, radius));
    }

    public void markAuxiliaryLightsDirty() {
        // Client worlds and lights that are already queued return at once.
        if (auxiliaryLightsDirty || !(field_11863 instanceof class_3218 serverLevel)) {
            return;
        }
        auxiliaryLightsDirty = true;
        AuxiliaryLightRefreshQueue.enqueue(serverLevel, field_11867);
    }

    /**
     * Recomputes the target set and applies it only when it differs from the current claims or
     * this is the first refresh since a load or clear. On the first refresh, the lighting engine
     * is also asked to recheck every loaded target, including ones that already held a light
     * block.
     */
    public void refreshAuxiliaryLightsNow(class_3218 level) {
        boolean wasInitialized = auxiliaryLightsInitialized;
        auxiliaryLightsDirty = false;
        auxiliaryLightsInitialized = true;

        int radius = auxiliaryRadiusForIntensity();
        Set<class_2338> desired = radius <= 0
                ? Collections.emptySet()
                : buildAuxiliaryLightTargets(level, radius);

        if (!wasInitialized || !desired.equals(auxiliaryLights)) {
            syncAuxiliaryLights(level, desired);
            if (!wasInitialized) {
                for (class_2338 pos : desired) {
                    if (level.method_22340(pos)) {
                        level.method_14178().method_17293().method_15513(pos);
                    }
                }
            }
        }
    }

    /**
     * Breadth-first fill that starts from the six faces of this light and passes only through
     * positions able to host a light, bounded by Manhattan distance. Targets therefore never lie
     * behind a solid block. Radius 1 gives only the hostable face neighbours; radius 2 adds
     * hostable blocks one step further out.
     */
    private Set<class_2338> buildAuxiliaryLightTargets(class_1937 level, int radius) {
        Set<class_2338> targets = new HashSet<>();
        ArrayDeque<class_2338> pending = new ArrayDeque<>();
        Set<class_2338> visited = new HashSet<>();

        for (class_2350 direction : class_2350.values()) {
            class_2338 neighbour = field_11867.method_10093(direction);
            // For the seeds, the host check runs first, so a blocked face is not marked visited.
            // Inside the loop, visited.add runs first, so each blocked position is tested only
            // once.
            if (canHostAuxiliaryLight(level, neighbour) && visited.add(neighbour)) {
                pending.add(neighbour);
            }
        }

        while (!pending.isEmpty()) {
            class_2338 target = pending.removeFirst();
            int distance = Math.abs(target.method_10263() - field_11867.method_10263())
                    + Math.abs(target.method_10264() - field_11867.method_10264())
                    + Math.abs(target.method_10260() - field_11867.method_10260());
            if (distance > radius) {
                continue;
            }

            targets.add(target);
            // Targets at exactly the radius are kept but not expanded, since their neighbours
            // would be out of range.
            if (distance == radius) {
                continue;
            }

            for (class_2350 direction : class_2350.values()) {
                class_2338 neighbour = target.method_10093(direction);
                if (visited.add(neighbour) && canHostAuxiliaryLight(level, neighbour)) {
                    pending.add(neighbour);
                }
            }
        }

        return targets;
    }

    /**
     * On a server world, positions in unloaded chunks are rejected before their state is read. Air
     * and existing light blocks qualify.
     */
    private boolean canHostAuxiliaryLight(class_1937 level, class_2338 pos) {
        if (level instanceof class_3218 serverLevel && !serverLevel.method_22340(pos)) {
            return false;
        }
        class_2680 state = level.method_8320(pos);
        return state.method_26215() || state.method_27852(class_2246.field_31037);
    }

    /**
     * AuxiliaryLightData records claims per light and reports the positions newly claimed and the
     * positions left with no claim. New positions get a level-15 light block, orphaned ones are
     * set back to air if they still hold a light block, and each placement or removal triggers a
     * lighting recheck. The local set is then overwritten with desired.
     */
    private void syncAuxiliaryLights(class_1937 level, Set<class_2338> desired) {
        if (!(level instanceof class_3218 serverLevel)) {
            return;
        }

        AuxiliaryLightData.ClaimChanges changes = AuxiliaryLightData.get(serverLevel)
                .replaceClaims(field_11867, desired);

        for (class_2338 pos : changes.added()) {
            class_2680 state = level.method_8320(pos);
            // Skips anything that is not air, including an existing light block, so only air is
            // replaced.
            if (!state.method_27852(class_2246.field_31037) && !state.method_26215() || state.method_27852(class_2246.field_31037)) {
                continue;
            }
            class_2680 light = class_2246.field_31037.method_9564()
                    .method_11657(class_6089.field_31187, 15);
            level.method_8652(pos, light, 3);
            serverLevel.method_14178().method_17293().method_15513(pos);
        }

        for (class_2338 pos : changes.orphaned()) {
            if (level.method_8320(pos).method_27852(class_2246.field_31037)) {
                level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                serverLevel.method_14178().method_17293().method_15513(pos);
            }
        }

        auxiliaryLights.clear();
        auxiliaryLights.addAll(desired);
    }

    /**
     * Releases all claims of this light and removes the light blocks that no other claim holds. It
     * also forgets both local sets and flags, so the next refresh runs as a first refresh.
     */
    private void clearAuxiliaryLights(class_1937 level) {
        if (level == null || level.field_9236) {
            return;
        }
        if (level instanceof class_3218 serverLevel) {
            AuxiliaryLightData.ClaimChanges changes = AuxiliaryLightData.get(serverLevel)
                    .replaceClaims(field_11867, Collections.emptySet());
            for (class_2338 pos : changes.orphaned()) {
                if (level.method_8320(pos).method_27852(class_2246.field_31037)) {
                    level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                    serverLevel.method_14178().method_17293().method_15513(pos);
                }
            }
        }
        auxiliaryLights.clear();
        legacyAuxiliaryLights.clear();
        auxiliaryLightsDirty = false;
        auxiliaryLightsInitialized = false;
    }

    /**
     * method_5431 marks the entity for saving. On the server, an update with identical old and new
     * state and flag 3 then resends the entity data to clients.
     */
    private void setChangedAndSync() {
        method_5431();
        if (field_11863 != null && !field_11863.field_9236) {
            class_2680 state = method_11010();
            field_11863.method_8413(field_11867, state, state, 3);
        }
    }

    @Override
    protected void method_11007(class_2487 tag) {
        // Auxiliary positions are not written; they are rebuilt from the world and
        // AuxiliaryLightData after a load. CopySource is stored as a packed long only when set,
        // and PendingDelay only when positive.
        super.method_11007(tag);
        tag.method_10582("StationId", stationId);
        tag.method_10582("GroupId", groupId);
        tag.method_10556("On", on);
        tag.method_10569("Intensity", intensity);
        tag.method_10556("Enabled", enabled);
        tag.method_10569("Style", style);
        tag.method_10569("CableLength", cableLength);
        if (copySource != null) {
            tag.method_10544("CopySource", copySource.method_10063());
        }
        tag.method_10569("CopyDepth", copyDepth);
        if (pendingDelay > 0) {
            tag.method_10569("PendingDelay", pendingDelay);
        }
    }

    @Override
    public void method_11014(class_2487 tag) {
        // Values are clamped to their valid ranges, and a missing Style, CableLength, CopyDepth or
        // PendingDelay defaults to 0. The older AuxiliaryLights list goes into the legacy set for
        // delayed cleanup. State is pushed back into the world only when a server world is already
        // attached.
        super.method_11014(tag);
        stationId = tag.method_10558("StationId");
        groupId = tag.method_10558("GroupId");
        on = tag.method_10577("On");
        intensity = clampIntensity(tag.method_10550("Intensity"));
        enabled = tag.method_10577("Enabled");
        style = tag.method_10545("Style") ? Math.max(0, Math.min(BaseLightBlock.MAX_STYLE, tag.method_10550("Style"))) : 0;
        cableLength = tag.method_10545("CableLength") ? Math.max(0, Math.min(BaseLightBlock.MAX_CABLE_LENGTH, tag.method_10550("CableLength"))) : 0;
        cableCheckCooldown = 0;
        copySource = tag.method_10545("CopySource") ? class_2338.method_10092(tag.method_10537("CopySource")) : null;
        copyDepth = tag.method_10545("CopyDepth") ? tag.method_10550("CopyDepth") : 0;
        pendingDelay = tag.method_10545("PendingDelay") ? tag.method_10550("PendingDelay") : 0;
        auxiliaryLights.clear();
        legacyAuxiliaryLights.clear();
        if (tag.method_10545("AuxiliaryLights")) {
            for (long raw : tag.method_10565("AuxiliaryLights")) {
                legacyAuxiliaryLights.add(class_2338.method_10092(raw));
            }
        }
        legacyAuxiliaryCleanupDelay = 40;
        auxiliaryLightsInitialized = false;
        auxiliaryLightsDirty = false;
        if (field_11863 != null && !field_11863.field_9236) {
            updateVisualStateFromData();
            trackState();
            markAuxiliaryLightsDirty();
        }
    }

    @Override
    public class_2487 method_16887() {
        // Initial chunk data carries the full saved NBT, so clients get every field, including ids
        // and style.
        class_2487 tag = new class_2487();
        method_11007(tag);
        return tag;
    }

    public void handleUpdateTag(class_2487 tag) {
        method_11014(tag);
    }

    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }

    @Override
    public void method_11012() {
        if (field_11863 != null && !field_11863.field_9236) {
            clearAuxiliaryLights(field_11863);
        }
        super.method_11012();
        if (field_11863 != null && !field_11863.field_9236) {
            BlockTracker.remove(this);
        }
    }

    private void trackState() {
        if (field_11863 != null && !field_11863.field_9236) {
            BlockTracker.updateLight(this);
        }
    }

    /**
     * Step order matters: links are fixed first because station, group and copyDepth feed the
     * cable check (hanger slots depend on depth) and the join rules, which compare ids.
     */
    public void serverTick() {
        class_1937 level = method_10997();
        if (level == null || level.field_9236) {
            return;
        }

        ensureLinkIntegrity(level);
        refreshCableLength(level);
        refreshJoinState(level);
        cleanupLegacyAuxiliaryLights(level);
        if (!auxiliaryLightsInitialized) {
            markAuxiliaryLightsDirty();
        }

        // Unconfigured lights look for a linked neighbour on every tick and skip group syncing.
        if (stationId.isEmpty() || groupId.isEmpty()) {
            tryInheritFromNeighbor(level);
            // 保持可见状态与持久状态一致
            if (level.method_8320(field_11867).method_11654(BaseLightBlock.VISUAL_STATE) != BaseLightBlock.VisualState.UNCONFIGURED) {
                updateVisualStateFromData();
            }
            BlockTracker.updateLight(this);
            return;
        }

        // A group unknown to GroupManager leaves the light unchanged for this tick.
        GroupData data = GroupManager.getGroup(stationId, groupId);
        if (data == null) {
            return;
        }

        // While a delayed change is pending, the group is not re-read; the stored values are
        // applied when the counter reaches 0.
        if (pendingDelay > 0) {
            pendingDelay--;
            if (pendingDelay <= 0 && pendingOn != null && pendingIntensity != null && pendingEnabled != null) {
                applyStateFromGroup(pendingOn, pendingIntensity, pendingEnabled);
                pendingOn = null;
                pendingIntensity = null;
                pendingEnabled = null;
            }
            return;
        }

        // A disabled group forces the light off, whatever its on flag says.
        boolean desiredOn = data.isEnabled() && data.isOn();
        int desiredIntensity = clampIntensity(data.getIntensity());
        boolean desiredEnabled = data.isEnabled();

        if (desiredOn != on || desiredIntensity != intensity || desiredEnabled != enabled) {
            int delay = computeWaveDelay();
            if (delay <= 0) {
                applyStateFromGroup(desiredOn, desiredIntensity, desiredEnabled);
            } else {
                pendingOn = desiredOn;
                pendingIntensity = desiredIntensity;
                pendingEnabled = desiredEnabled;
                pendingDelay = delay;
            }
        }
    }

    /**
     * Runs once per load, after the delay. Legacy positions that still hold a light block and are
     * claimed by no light are cleared, and then the set is emptied. With a delay of 40, the
     * post-decrement makes the cleanup happen on the 41st call.
     */
    private void cleanupLegacyAuxiliaryLights(class_1937 level) {
        if (legacyAuxiliaryLights.isEmpty() || !(level instanceof class_3218 serverLevel)) {
            return;
        }
        if (legacyAuxiliaryCleanupDelay-- > 0) {
            return;
        }
        AuxiliaryLightData data = AuxiliaryLightData.get(serverLevel);
        for (class_2338 pos : legacyAuxiliaryLights) {
            if (!data.isClaimed(pos) && level.method_8320(pos).method_27852(class_2246.field_31037)) {
                level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                serverLevel.method_14178().method_17293().method_15513(pos);
            }
        }
        legacyAuxiliaryLights.clear();
    }

    private int clampIntensity(int value) {
        return GroupManager.clampLightIntensity(value);
    }

    /**
     * Tries every extended neighbour and follows its link chain to a configured root; the
     * neighbour with the shallowest root wins, and ties go to the first offset. Depth starts at 1
     * for the neighbour itself, so touching a root gives depth 1 and touching a depth-1 light
     * gives 2. When there is no candidate, any leftover link or ids are reset.
     */
    private void tryInheritFromNeighbor(class_1937 level) {
        class_2338 chosenPos = null;
        String chosenStation = "";
        String chosenGroup = "";
        int bestDepth = Integer.MAX_VALUE;
        for (class_2338 offset : EXTENDED_NEIGHBOR_OFFSETS) {
            class_2338 neighborPos = field_11867.method_10081(offset);
            RootInfo info = resolveRoot(level, neighborPos, 1);
            if (!info.valid || info.depth >= bestDepth) {
                continue;
            }
            bestDepth = info.depth;
            chosenPos = neighborPos;
            chosenStation = info.station;
            chosenGroup = info.group;
        }
        if (chosenPos != null) {
            setStationFromNeighbor(chosenStation, chosenGroup, chosenPos, bestDepth);
        } else if (copySource != null || !stationId.isEmpty() || !groupId.isEmpty()) {
            resetLinkedState();
        }
    }

    private int computeWaveDelay() {
        // 当前不使用延迟
        return 0;
    }

    /**
     * Handles three cases. A root (no copySource) may rebuild its component and otherwise pins its
     * depth to 0. A parent outside the extended offsets triggers a rebuild or drops the link. A
     * local parent is followed to its root, and depth, station and group are copied from there; a
     * chain that no longer reaches a configured root is rebuilt if possible, otherwise the light
     * is fully reset.
     */
    private void ensureLinkIntegrity(class_1937 level) {
        if (copySource == null) {
            if (shouldRepairRootComponent(level) && repairStackedLinks(level)) {
                return;
            }
            if (copyDepth != 0) {
                copyDepth = 0;
                cableCheckCooldown = 0;
                updateVisualStateFromData();
                setChangedAndSync();
                trackState();
            }
            return;
        }

        if (!isLocalCopySource(copySource)) {
            if (repairStackedLinks(level)) {
                return;
            }
            copySource = null;
            if (copyDepth != 0) {
                copyDepth = 0;
                cableCheckCooldown = 0;
                updateVisualStateFromData();
                setChangedAndSync();
                trackState();
            }
            return;
        }

        RootInfo info = resolveRoot(level, copySource, 1);
        if (!info.valid) {
            if (repairStackedLinks(level)) {
                return;
            }
            resetLinkedState();
            return;
        }

        int previousDepth = copyDepth;
        copyDepth = info.depth;
        boolean changed = false;
        if (previousDepth != copyDepth) {
            cableCheckCooldown = 0;
            changed = true;
        }
        if (!info.station.equals(stationId) || !info.group.equals(groupId)) {
            stationId = info.station;
            groupId = info.group;
            changed = true;
        }

        if (changed) {
            updateVisualStateFromData();
            setChangedAndSync();
            trackState();
        }
    }

    /**
     * Repair runs at once when a same-group neighbour is also a root or has an invalid parent.
     * Otherwise, a root with same-group neighbours rebuilds once every 20 ticks, when (world time
     * + packed position) mod 20 is 0. This spreads the rebuilds of different roots across ticks.
     */
    private boolean shouldRepairRootComponent(class_1937 level) {
        if (level == null || level.field_9236 || stationId.isEmpty() || groupId.isEmpty()) {
            return false;
        }
        if (hasCompetingRootNeighbor(level) || hasBrokenNeighborLink(level)) {
            return true;
        }
        if (!hasSameGroupNeighbor(level)) {
            return false;
        }
        long mod = Math.floorMod(level.method_8510() + field_11867.method_10063(), ROOT_TOPOLOGY_RECHECK_TICKS);
        return mod == 0L;
    }

    /**
     * The same-group test needs both lights to be configured.
     */
    private boolean hasSameGroupNeighbor(class_1937 level) {
        for (class_2338 offset : EXTENDED_NEIGHBOR_OFFSETS) {
            class_2586 neighborBe = level.method_8321(field_11867.method_10081(offset));
            if (neighborBe instanceof LightBlockEntity neighbor && isSameConfiguredGroup(neighbor)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasCompetingRootNeighbor(class_1937 level) {
        for (class_2338 offset : EXTENDED_NEIGHBOR_OFFSETS) {
            class_2586 neighborBe = level.method_8321(field_11867.method_10081(offset));
            if (neighborBe instanceof LightBlockEntity neighbor
                    && isSameConfiguredGroup(neighbor)
                    && neighbor.copySource == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * A neighbour's link counts as broken when its parent is not adjacent to it, or is no longer a
     * light of the same configured group.
     */
    private boolean hasBrokenNeighborLink(class_1937 level) {
        for (class_2338 offset : EXTENDED_NEIGHBOR_OFFSETS) {
            class_2586 neighborBe = level.method_8321(field_11867.method_10081(offset));
            if (!(neighborBe instanceof LightBlockEntity neighbor)
                    || !isSameConfiguredGroup(neighbor)
                    || neighbor.copySource == null) {
                continue;
            }
            if (!neighbor.isLocalCopySource(neighbor.copySource)) {
                return true;
            }
            class_2586 parentBe = level.method_8321(neighbor.copySource);
            if (!(parentBe instanceof LightBlockEntity parent) || !neighbor.isSameConfiguredGroup(parent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the ids, link, on flag, style, cable, straight and diagonal join flags and any
     * pending change. It also releases the auxiliary claims and removes the light from the
     * tracker.
     */
    private void resetLinkedState() {
        stationId = "";
        groupId = "";
        copySource = null;
        copyDepth = 0;
        on = false;
        style = 0;
        cableLength = 0;
        cableCheckCooldown = 0;
        joinNorth = false;
        joinEast = false;
        joinSouth = false;
        joinWest = false;
        useConnectedVariant = false;
        joinDiagV = false;
        joinDiagVUp = true;
        joinDiagVRot = 0;
        pendingDelay = 0;
        pendingOn = null;
        pendingIntensity = null;
        pendingEnabled = null;
        if (field_11863 != null && !field_11863.field_9236) {
            clearAuxiliaryLights(field_11863);
        }
        updateVisualStateFromData();
        setChangedAndSync();
        if (field_11863 != null && !field_11863.field_9236) {
            BlockTracker.remove(this);
        }
    }

    /**
     * Follows copySource links for at most 256 steps. A missing light entity or an unconfigured
     * light along the way, or running out of steps (as in a cycle), makes the result invalid.
     * Reaching a light with no parent returns its ids and the depth counted from depthStart.
     */
    private RootInfo resolveRoot(class_1937 level, class_2338 start, int depthStart) {
        class_2338 cursor = start;
        int depth = depthStart;
        for (int steps = 0; steps < 256 && cursor != null; steps++) {
            class_2586 be = level.method_8321(cursor);
            if (!(be instanceof LightBlockEntity other)) {
                return RootInfo.invalid();
            }
            String st = other.getStationId();
            String gp = other.getGroupId();
            if (st.isEmpty() || gp.isEmpty()) {
                return RootInfo.invalid();
            }
            if (other.copySource == null) {
                return new RootInfo(true, depth, st, gp);
            }
            cursor = other.copySource;
            depth++;
        }
        return RootInfo.invalid();
    }

    /**
     * True only when the source differs from this position by one of EXTENDED_NEIGHBOR_OFFSETS; a
     * zero offset (a self-link) is rejected.
     */
    private boolean isLocalCopySource(class_2338 source) {
        if (source == null) {
            return false;
        }
        class_2338 delta = source.method_10059(field_11867);
        if (delta.method_10263() == 0 && delta.method_10264() == 0 && delta.method_10260() == 0) {
            return false;
        }
        for (class_2338 offset : EXTENDED_NEIGHBOR_OFFSETS) {
            if (offset.equals(delta)) {
                return true;
            }
        }
        return false;
    }

    private boolean isSameConfiguredGroup(LightBlockEntity other) {
        if (other == null) {
            return false;
        }
        boolean thisConfigured = !stationId.isEmpty() && !groupId.isEmpty();
        boolean otherConfigured = !other.stationId.isEmpty() && !other.groupId.isEmpty();
        if (thisConfigured && otherConfigured) {
            return stationId.equals(other.stationId) && groupId.equals(other.groupId);
        }
        return false;
    }

    /**
     * Rebuilds the link tree of the whole same-group component around this light and returns
     * whether any light changed. Callers use a true result to skip their own fallback. The
     * component is a flood fill over the extended offsets through lights that share this light's
     * configured ids.
     */
    private boolean repairStackedLinks(class_1937 level) {
        if (level == null || level.field_9236 || stationId.isEmpty() || groupId.isEmpty()) {
            return false;
        }

        Set<class_2338> component = new HashSet<>();
        ArrayDeque<class_2338> scan = new ArrayDeque<>();
        scan.add(field_11867);
        component.add(field_11867);

        while (!scan.isEmpty()) {
            class_2338 current = scan.poll();
            for (class_2338 offset : EXTENDED_NEIGHBOR_OFFSETS) {
                class_2338 next = current.method_10081(offset);
                if (component.contains(next)) {
                    continue;
                }
                class_2586 nextBe = level.method_8321(next);
                if (nextBe instanceof LightBlockEntity light && isSameConfiguredGroup(light)) {
                    component.add(next);
                    scan.add(next);
                }
            }
        }

        if (component.isEmpty()) {
            return false;
        }

        // The root is the lowest existing root by y, then x, then z, or the lowest position if
        // there is none. This makes every light in the component pick the same root.
        class_2338 root = null;
        for (class_2338 pos : component) {
            class_2586 be = level.method_8321(pos);
            if (be instanceof LightBlockEntity light
                    && light.copySource == null
                    && (root == null || comparePos(pos, root) < 0)) {
                root = pos;
            }
        }

        if (root == null) {
            for (class_2338 pos : component) {
                if (root == null || comparePos(pos, root) < 0) {
                    root = pos;
                }
            }
        }

        if (root == null) {
            return false;
        }

        // Breadth-first order means each light's parent is one hop closer to the root, so depths
        // are shortest hop counts and the links cannot form a cycle.
        Map<class_2338, class_2338> parent = new HashMap<>();
        Map<class_2338, Integer> depth = new HashMap<>();
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        Set<class_2338> visited = new HashSet<>();
        queue.add(root);
        visited.add(root);
        parent.put(root, null);
        depth.put(root, 0);

        while (!queue.isEmpty()) {
            class_2338 current = queue.poll();
            int currentDepth = depth.getOrDefault(current, 0);
            for (class_2338 offset : EXTENDED_NEIGHBOR_OFFSETS) {
                class_2338 next = current.method_10081(offset);
                if (!component.contains(next) || !visited.add(next)) {
                    continue;
                }
                parent.put(next, current);
                depth.put(next, currentDepth + 1);
                queue.add(next);
            }
        }

        boolean changed = false;
        for (class_2338 pos : visited) {
            class_2586 be = level.method_8321(pos);
            if (!(be instanceof LightBlockEntity light)) {
                continue;
            }
            class_2338 desiredParent = parent.get(pos);
            int desiredDepth = depth.getOrDefault(pos, 0);
            boolean blockChanged = false;

            if (desiredParent == null) {
                if (light.copySource != null) {
                    light.copySource = null;
                    blockChanged = true;
                }
                if (light.copyDepth != 0) {
                    light.copyDepth = 0;
                    blockChanged = true;
                }
            } else {
                if (!desiredParent.equals(light.copySource)) {
                    light.copySource = desiredParent;
                    blockChanged = true;
                }
                if (light.copyDepth != desiredDepth) {
                    light.copyDepth = desiredDepth;
                    blockChanged = true;
                }
            }

            // Only lights whose link or depth changed get a cable recheck, a block update, a
            // client sync and a tracker update.
            if (blockChanged) {
                light.cableCheckCooldown = 0;
                light.updateVisualStateFromData();
                light.setChangedAndSync();
                light.trackState();
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Orders positions by y first, then x, then z; for example, (5,1,0) comes before (0,2,0).
     */
    private static int comparePos(class_2338 a, class_2338 b) {
        if (a.method_10264() != b.method_10264()) {
            return Integer.compare(a.method_10264(), b.method_10264());
        }
        if (a.method_10263() != b.method_10263()) {
            return Integer.compare(a.method_10263(), b.method_10263());
        }
        return Integer.compare(a.method_10260(), b.method_10260());
    }

    /**
     * Unlike resolveRoot, this does not check station or group. It returns the first light with no
     * parent, or null at a position without a light or after 256 steps.
     */
    public static class_2338 findRoot(class_1937 level, class_2338 start) {
        class_2338 cursor = start;
        int steps = 0;
        while (steps < 256 && cursor != null) {
            class_2586 be = level.method_8321(cursor);
            if (!(be instanceof LightBlockEntity lbe)) {
                return null;
            }
            if (lbe.copySource == null) {
                return cursor;
            }
            cursor = lbe.copySource;
            steps++;
        }
        return null;
    }

    @Override
    public class_2596 method_38235() {
        return getUpdatePacket();
    }

    /**
     * Result of resolveRoot; invalid() carries depth 0 and empty ids.
     */
    private record RootInfo(boolean valid, int depth, String station, String group) {
        static RootInfo invalid() {
            return new RootInfo(false, 0, "", "");
        }
    }
}
