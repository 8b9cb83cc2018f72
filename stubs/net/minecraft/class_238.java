// Stand-in for net.minecraft.class_238 (Box): an axis-aligned box, min corner inclusive, max exclusive.
package net.minecraft;

public class class_238 {
    /** minX */
    public final double field_1323;
    /** minY */
    public final double field_1322;
    /** minZ */
    public final double field_1321;
    /** maxX */
    public final double field_1320;
    /** maxY */
    public final double field_1325;
    /** maxZ */
    public final double field_1324;

    /** Any two opposite corners. */
    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    /** The unit cube of a block position. */
    public class_238(class_2338 pos) {
        this(pos.method_10263(), pos.method_10264(), pos.method_10260(),
                pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1);
    }

    /** contains(Vec3d) */
    public boolean method_1006(class_243 pos) {
        return contains(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public boolean contains(double x, double y, double z) {
        return x >= field_1323 && x < field_1320
                && y >= field_1322 && y < field_1325
                && z >= field_1321 && z < field_1324;
    }

    /** offset */
    public class_238 method_989(double x, double y, double z) {
        return new class_238(field_1323 + x, field_1322 + y, field_1321 + z,
                field_1320 + x, field_1325 + y, field_1324 + z);
    }

    /** expand on every side by value. */
    public class_238 method_1014(double value) {
        return method_1009(value, value, value);
    }

    /** expand: grows each axis on both sides. */
    public class_238 method_1009(double x, double y, double z) {
        return new class_238(field_1323 - x, field_1322 - y, field_1321 - z,
                field_1320 + x, field_1325 + y, field_1324 + z);
    }

    /** stretch: grows each axis only towards the sign of the amount. */
    public class_238 method_1012(double x, double y, double z) {
        double minX = field_1323, minY = field_1322, minZ = field_1321;
        double maxX = field_1320, maxY = field_1325, maxZ = field_1324;
        if (x < 0) minX += x; else maxX += x;
        if (y < 0) minY += y; else maxY += y;
        if (z < 0) minZ += z; else maxZ += z;
        return new class_238(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** True when the two boxes overlap with positive volume. */
    public boolean intersects(class_238 other) {
        return field_1323 < other.field_1320 && field_1320 > other.field_1323
                && field_1322 < other.field_1325 && field_1325 > other.field_1322
                && field_1321 < other.field_1324 && field_1324 > other.field_1321;
    }

    public class_243 center() {
        return new class_243((field_1323 + field_1320) / 2, (field_1322 + field_1325) / 2, (field_1321 + field_1324) / 2);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof class_238 b)) return false;
        // Compares with ==, so 0.0 and -0.0 count as equal and a NaN bound never matches.
        // Minecraft's Box compares each bound with Double.compare, which does the opposite in both
        // cases.
        return field_1323 == b.field_1323 && field_1322 == b.field_1322 && field_1321 == b.field_1321
                && field_1320 == b.field_1320 && field_1325 == b.field_1325 && field_1324 == b.field_1324;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(field_1323, field_1322, field_1321, field_1320, field_1325, field_1324);
    }

    @Override
    public String toString() {
        // Minecraft's Box prints "AABB[" with each corner in its own brackets. This stub prints
        // "Box[" with an arrow inside one bracket, so text built from it differs.
        return "Box[" + field_1323 + ", " + field_1322 + ", " + field_1321 + " -> "
                + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
    }
}
