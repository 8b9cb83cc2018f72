/*
 * Decides whether a player's step counts as entering a gate. Both positions are turned into the
 * frame of a north-facing gate. The current position must then lie in the lane and on the entry
 * side, and the step must move toward smaller z.
 */
package com.ralletix.metro.block;

final class FareGateApproach {
    static final double LANE_MIN_X = 0.02;
    static final double LANE_MAX_X = 0.72;

    private static final double ENTRY_PLANE_Z = 0.5;
    private static final double ENTRY_MAX_Z = 1.05;
    private static final double MIN_FORWARD_STEP = 0.0001;

    private FareGateApproach() {
    }

    static boolean isValidApproach(
        final int quarterTurns,
        final double x,
        final double z,
        final double previousX,
        final double previousZ
    ) {
        final LocalPoint current = toNorthLocal(quarterTurns, x, z);
        final LocalPoint previous = toNorthLocal(quarterTurns, previousX, previousZ);

        final boolean centeredInLane = current.x() >= LANE_MIN_X && current.x() <= LANE_MAX_X;
        final boolean onEntrySide = current.z() >= ENTRY_PLANE_Z && current.z() <= ENTRY_MAX_Z;
        // For example, previous z 0.9 and current z 0.8 give 0.1, which passes; standing still
        // gives 0 and fails.
        final boolean movingIntoGate = previous.z() - current.z() > MIN_FORWARD_STEP;

        return centeredInLane && onEntrySide && movingIntoGate;
    }

    // Maps block-local coordinates into the frame of a gate facing north
    private static LocalPoint toNorthLocal(final int quarterTurns, final double x, final double z) {
        // floorMod keeps negative counts in 0..3, so -1 is handled as 3.
        return switch (Math.floorMod(quarterTurns, 4)) {
            case 1 -> new LocalPoint(z, 1.0 - x);
            case 2 -> new LocalPoint(1.0 - x, 1.0 - z);
            case 3 -> new LocalPoint(1.0 - z, x);
            default -> new LocalPoint(x, z);
        };
    }

    private record LocalPoint(double x, double z) {
    }
}
