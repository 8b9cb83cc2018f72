// Stand-in for net.minecraft.class_2758 (IntProperty): values min..max.
package net.minecraft;

import java.util.*;

public class class_2758 extends class_2769<Integer> {
    private final int min;
    private final int max;

    protected class_2758(String name, int min, int max) {
        super(name, Integer.class, range(name, min, max));
        this.min = min;
        this.max = max;
    }

    private static List<Integer> range(String name, int min, int max) {
        if (min < 0 || max <= min) {
            throw new IllegalArgumentException("Bad range for property " + name + ": " + min + ".." + max);
        }
        List<Integer> values = new ArrayList<>();
        for (int i = min; i <= max; i++) values.add(i);
        return values;
    }

    /** of */
    public static class_2758 method_11867(String name, int min, int max) {
        return new class_2758(name, min, max);
    }

    public int min() { return min; }

    public int max() { return max; }
}
