// Stand-in for net.minecraft.class_2470 (BlockRotation): quarter turns about the vertical axis.
package net.minecraft;

public enum class_2470 {
    NONE(0),
    CLOCKWISE_90(1),
    CLOCKWISE_180(2),
    COUNTERCLOCKWISE_90(3);

    private final int quarters;

    class_2470(int quarters) {
        this.quarters = quarters;
    }

    /** rotate: turns a horizontal direction clockwise (seen from above); up/down are unchanged. */
    public class_2350 method_10503(class_2350 direction) {
        class_2350 result = direction;
        for (int i = 0; i < quarters; i++) result = result.rotateClockwise();
        return result;
    }

    /** This rotation followed by another. */
    public class_2470 then(class_2470 other) {
        return values()[(quarters + other.quarters) & 3];
    }
}
