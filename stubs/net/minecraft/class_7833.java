// Stand-in for net.minecraft.class_7833 (RotationAxis): rotations about the x, y and z axes.
package net.minecraft;

import org.joml.Quaternionf;

public interface class_7833 {
    /** POSITIVE_X. */
    public static final class_7833 field_40714 = rad -> new Quaternionf().rotationX(rad);
    /** POSITIVE_Y. */
    public static final class_7833 field_40716 = rad -> new Quaternionf().rotationY(rad);
    /** POSITIVE_Z. */
    public static final class_7833 field_40718 = rad -> new Quaternionf().rotationZ(rad);

    Quaternionf rotation(float rad);

    default Quaternionf rotationDegrees(float deg) { return rotation((float) Math.toRadians(deg)); }
}
