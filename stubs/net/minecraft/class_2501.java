// Stand-in for net.minecraft.class_2501 (NbtLongArray): an array of longs.
package net.minecraft;

import java.util.Arrays;

public class class_2501 implements class_2520 {
    private long[] value;

    /**
     * Clones the array both here and in getLongArray, unlike Minecraft's NbtLongArray, which keeps
     * and returns the caller's array itself.
     */
    public class_2501(long[] value) { this.value = value.clone(); }

    /** A copy of the longs. */
    public long[] getLongArray() { return value.clone(); }

    @Override
    public byte getType() { return LONG_ARRAY_TYPE; }

    @Override
    public class_2501 copy() { return new class_2501(value); }

    @Override
    public boolean equals(Object o) { return o instanceof class_2501 a && Arrays.equals(value, a.value); }

    @Override
    public int hashCode() { return Arrays.hashCode(value); }

    /** SNBT form: [L;1L,2L]. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[L;");
        for (int i = 0; i < value.length; i++) {
            if (i > 0) out.append(',');
            out.append(value[i]).append('L');
        }
        return out.append(']').toString();
    }
}
