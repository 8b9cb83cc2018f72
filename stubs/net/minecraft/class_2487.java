// Stand-in for net.minecraft.class_2487 (NbtCompound): NBT elements by key, in insertion order.
// Typed getters give 0 / "" / false / an empty array or list when the key is missing or of another type.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() { }

    /** put: stores element, returns the element it replaced (or null). */
    public class_2520 method_10566(String key, class_2520 element) {
        return entries.put(Objects.requireNonNull(key), Objects.requireNonNull(element));
    }

    /** putInt */
    public void method_10569(String key, int value) { method_10566(key, Scalar.ofInt(value)); }

    /** putLong */
    public void method_10544(String key, long value) { method_10566(key, Scalar.ofLong(value)); }

    /** putBoolean (a byte 1 or 0) */
    public void method_10556(String key, boolean value) { method_10566(key, Scalar.ofByte((byte) (value ? 1 : 0))); }

    /** putString */
    public void method_10582(String key, String value) { method_10566(key, Scalar.ofString(value)); }

    /** putLongArray */
    public void method_10564(String key, long[] value) { method_10566(key, new class_2501(value)); }

    /** Internal: putByte, putShort, putFloat, putDouble. */
    public void putByte(String key, byte value) { method_10566(key, Scalar.ofByte(value)); }
    public void putShort(String key, short value) { method_10566(key, Scalar.ofShort(value)); }
    public void putFloat(String key, float value) { method_10566(key, Scalar.ofFloat(value)); }
    public void putDouble(String key, double value) { method_10566(key, Scalar.ofDouble(value)); }

    /** getInt: any number narrowed to int. */
    public int method_10550(String key) { return number(key).intValue(); }

    /** getLong */
    public long method_10537(String key) { return number(key).longValue(); }

    /** getBoolean: a non-zero byte. */
    public boolean method_10577(String key) { return number(key).byteValue() != 0; }

    /** getString */
    public String method_10558(String key) {
        return entries.get(key) instanceof Scalar s && s.getType() == STRING_TYPE ? s.string() : "";
    }

    /** getLongArray (the stored array, or an empty one) */
    public long[] method_10565(String key) {
        return entries.get(key) instanceof class_2501 a ? a.getLongArray() : new long[0];
    }

    /** getList: the stored list if its elements have the given type id (or it is empty), else a new empty list. */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.getElementType() == type)) return list;
        return new class_2499();
    }

    /** contains */
    public boolean method_10545(String key) { return entries.containsKey(key); }

    /** contains with a type id; 99 matches any number. */
    public boolean method_10573(String key, int type) {
        class_2520 element = entries.get(key);
        if (element == null) return false;
        if (type == 99) return element instanceof Scalar s && s.isNumber();
        return element.getType() == type;
    }

    /** Internal: the element under key, or null. */
    public class_2520 get(String key) { return entries.get(key); }

    /** Internal: the stored compound, or an empty one. */
    public class_2487 getCompound(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public byte getByte(String key) { return number(key).byteValue(); }
    public short getShort(String key) { return number(key).shortValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }

    /** Internal: removes key. */
    public void remove(String key) { entries.remove(key); }

    /** Internal: the keys, in insertion order. */
    public Set<String> getKeys() { return Collections.unmodifiableSet(entries.keySet()); }

    public int getSize() { return entries.size(); }

    public boolean isEmpty() { return entries.isEmpty(); }

    private Number number(String key) {
        return entries.get(key) instanceof Scalar s && s.isNumber() ? s.number() : 0;
    }

    @Override
    public byte getType() { return COMPOUND_TYPE; }

    /** A deep copy. */
    @Override
    public class_2487 copy() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof class_2487 c && entries.equals(c.entries); }

    @Override
    public int hashCode() { return entries.hashCode(); }

    /** SNBT form: {a:1,b:"x",c:[L;1L]}; keys that are not plain words are quoted. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
            if (!first) out.append(',');
            first = false;
            String key = entry.getKey();
            out.append(key.matches("[A-Za-z0-9._+-]+") ? key : Scalar.quote(key)).append(':').append(entry.getValue());
        }
        return out.append('}').toString();
    }
}
