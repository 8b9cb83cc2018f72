// Stand-in for net.minecraft.class_243 (Vec3d): an immutable double vector.
package net.minecraft;

public class class_243 {
    public static final class_243 ZERO = new class_243(0, 0, 0);

    /** x */
    public final double field_1352;
    /** y */
    public final double field_1351;
    /** z */
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    /** ofCenter: the centre of the block at vec. */
    public static class_243 method_24953(class_2382 vec) {
        return new class_243(vec.method_10263() + 0.5, vec.method_10264() + 0.5, vec.method_10260() + 0.5);
    }

    public class_243 method_1019(class_243 vec) {
        return method_1031(vec.field_1352, vec.field_1351, vec.field_1350);
    }

    public class_243 method_1031(double x, double y, double z) {
        return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
    }

    public class_243 method_1020(class_243 vec) {
        return method_1031(-vec.field_1352, -vec.field_1351, -vec.field_1350);
    }

    public class_243 method_1021(double value) {
        return new class_243(field_1352 * value, field_1351 * value, field_1350 * value);
    }

    /** normalize: unit length, or zero for a (nearly) zero vector. */
    public class_243 method_1029() {
        double length = length();
        return length < 1.0E-4 ? ZERO : new class_243(field_1352 / length, field_1351 / length, field_1350 / length);
    }

    public double length() {
        return Math.sqrt(field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350);
    }

    public double distanceTo(class_243 other) {
        return method_1020(other).length();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof class_243 v)) return false;
        // Compares with ==, so 0.0 and -0.0 count as equal and a NaN component never matches.
        // Minecraft's Vec3d compares each component with Double.compare, which does the opposite
        // in both cases.
        return field_1352 == v.field_1352 && field_1351 == v.field_1351 && field_1350 == v.field_1350;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(field_1352, field_1351, field_1350);
    }

    @Override
    public String toString() {
        return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")";
    }
}
