/*
 * Holds static rules for joining lights diagonally: whether a diagonal join is enabled, and which
 * rotation a diagonal piece gets from a direction index.
 */
package com.ralletix.metro.blockentity;

final class LightJoinRules {
    private LightJoinRules() {
    }

    /**
     * The target must be joinable. With no cardinal joins, the diagonal is always enabled. With
     * exactly one, it is enabled only when the piece is not geometric-up and the tail is
     * compatible. With two or more, it is never enabled.
     */
    static boolean shouldEnableDiagonal(int cardinalJoinCount, boolean targetJoinable,
                                        boolean tailCompatible, boolean geometricUp) {
        if (!targetJoinable) return false;
        if (cardinalJoinCount == 0) return true;
        if (cardinalJoinCount == 1) {
            return !geometricUp && tailCompatible;
        }
        return false;
    }

    static boolean diagonalUpFromIndex(int index) {
        return true;
    }

    static int diagonalRotationFromIndex(int index) {
        // floorMod maps any index, including a negative one, into 0..7 (for example -1 becomes 7,
        // giving rotation 0), and the eight indexes share four rotations in pairs.
        return switch (Math.floorMod(index, 8)) {
            case 0, 6 -> 3;
            case 1, 7 -> 0;
            case 2, 4 -> 1;
            case 3, 5 -> 2;
            default -> 0;
        };
    }
}
