// Stand-in for the host type net.minecraft.class_7833: only the members the mod uses.
package net.minecraft;

import org.joml.Quaternionf;

public interface class_7833 {
    public static final class_7833 field_40714 = null;
    public static final class_7833 field_40716 = null;
    public static final class_7833 field_40718 = null;
    Quaternionf rotation(float rad);
    default Quaternionf rotationDegrees(float deg) { return null; }
}
