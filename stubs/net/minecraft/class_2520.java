// Stand-in for net.minecraft.class_2520 (NbtElement): one NBT value with its numeric type id.
package net.minecraft;

import java.util.Objects;

public interface class_2520 {
    byte BYTE_TYPE = 1;
    byte SHORT_TYPE = 2;
    byte INT_TYPE = 3;
    byte LONG_TYPE = 4;
    byte FLOAT_TYPE = 5;
    byte DOUBLE_TYPE = 6;
    byte BYTE_ARRAY_TYPE = 7;
    byte STRING_TYPE = 8;
    byte LIST_TYPE = 9;
    byte COMPOUND_TYPE = 10;
    byte INT_ARRAY_TYPE = 11;
    byte LONG_ARRAY_TYPE = 12;

    /** The numeric type id (see the constants above). */
    byte getType();

    /** A deep copy. */
    class_2520 copy();

    /** A number (byte, short, int, long, float, double) or a string: the leaf values. */
    final class Scalar implements class_2520 {
        private final byte type;
        private final Object value;

        private Scalar(byte type, Object value) {
            this.type = type;
            this.value = value;
        }

        public static Scalar ofByte(byte v) { return new Scalar(BYTE_TYPE, v); }
        public static Scalar ofShort(short v) { return new Scalar(SHORT_TYPE, v); }
        public static Scalar ofInt(int v) { return new Scalar(INT_TYPE, v); }
        public static Scalar ofLong(long v) { return new Scalar(LONG_TYPE, v); }
        public static Scalar ofFloat(float v) { return new Scalar(FLOAT_TYPE, v); }
        public static Scalar ofDouble(double v) { return new Scalar(DOUBLE_TYPE, v); }
        public static Scalar ofString(String v) { return new Scalar(STRING_TYPE, Objects.requireNonNull(v)); }

        @Override
        public byte getType() { return type; }

        @Override
        public Scalar copy() { return this; }

        public boolean isNumber() { return value instanceof Number; }

        /** The number (0 for a string). */
        public Number number() { return value instanceof Number n ? n : 0; }

        /** The string ("" for a number). */
        public String string() { return value instanceof String s ? s : ""; }

        @Override
        public boolean equals(Object o) { return o instanceof Scalar s && type == s.type && value.equals(s.value); }

        @Override
        public int hashCode() { return Objects.hash(type, value); }

        /** SNBT form: 1b, 2s, 3, 4L, 5.0f, 6.0d, "text". */
        @Override
        public String toString() {
            return switch (type) {
                case BYTE_TYPE -> value + "b";
                case SHORT_TYPE -> value + "s";
                case LONG_TYPE -> value + "L";
                case FLOAT_TYPE -> value + "f";
                case DOUBLE_TYPE -> value + "d";
                case STRING_TYPE -> quote((String) value);
                default -> String.valueOf(value);
            };
        }

        /** A double-quoted string with \ and " escaped. */
        public static String quote(String s) {
            return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
    }
}
