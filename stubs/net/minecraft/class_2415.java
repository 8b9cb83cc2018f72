// Stand-in for net.minecraft.class_2415 (BlockMirror).
package net.minecraft;

public enum class_2415 {
    NONE,
    /** Flips north and south. */
    LEFT_RIGHT,
    /** Flips east and west. */
    FRONT_BACK;

    /** getRotation: the turn that takes this direction to its mirror image (180° on the flipped axis, else none). */
    public class_2470 method_10345(class_2350 direction) {
        class_2350.class_2351 axis = direction.method_10166();
        if (this == LEFT_RIGHT && axis == class_2350.class_2351.field_11051) return class_2470.CLOCKWISE_180;
        if (this == FRONT_BACK && axis == class_2350.class_2351.field_11048) return class_2470.CLOCKWISE_180;
        return class_2470.NONE;
    }

    /** The mirror image of a direction. */
    public class_2350 apply(class_2350 direction) {
        return method_10345(direction).method_10503(direction);
    }
}
