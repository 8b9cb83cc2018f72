// Stand-in for net.minecraft.class_265 (VoxelShape): a shape kept as a plain list of boxes (block-local units).
package net.minecraft;

import java.util.*;

public abstract class class_265 {
    private final List<class_238> boxes;

    protected class_265(List<class_238> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** getBoundingBoxes */
    public List<class_238> method_1090() { return boxes; }

    /** getBoundingBox: the box enclosing every part; throws for an empty shape. */
    public class_238 method_1107() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape");
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (class_238 b : boxes) {
            minX = Math.min(minX, b.field_1323); minY = Math.min(minY, b.field_1322); minZ = Math.min(minZ, b.field_1321);
            maxX = Math.max(maxX, b.field_1320); maxY = Math.max(maxY, b.field_1325); maxZ = Math.max(maxZ, b.field_1324);
        }
        return new class_238(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** isEmpty */
    public boolean method_1110() { return boxes.isEmpty(); }

    /** The same shape moved by (x, y, z), e.g. to world coordinates. */
    public class_265 offset(double x, double y, double z) {
        List<class_238> moved = new ArrayList<>();
        for (class_238 b : boxes) moved.add(b.method_989(x, y, z));
        return class_259.of(moved);
    }

    @Override
    public String toString() {
        return "Shape" + boxes;
    }
}
