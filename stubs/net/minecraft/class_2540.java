// Stand-in for net.minecraft.class_2540 (PacketByteBuf): a growable byte array with separate reader and
// writer indexes. Reading past the written bytes throws IndexOutOfBoundsException.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {
    /** The longest string readString() accepts, in chars. */
    public static final int DEFAULT_MAX_STRING_LENGTH = 32767;

    private byte[] bytes;
    private int readerIndex;
    private int writerIndex;

    public class_2540() { this.bytes = new byte[64]; }

    private class_2540(byte[] content) {
        this.bytes = content;
        this.writerIndex = content.length;
    }

    // ---- plain bytes -----------------------------------------------------------------------

    public class_2540 writeByte(int value) {
        ensure(1);
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        need(1);
        return bytes[readerIndex++];
    }

    public class_2540 writeBytes(byte[] data) {
        ensure(data.length);
        System.arraycopy(data, 0, bytes, writerIndex, data.length);
        writerIndex += data.length;
        return this;
    }

    public byte[] readBytes(int length) {
        need(length);
        byte[] out = Arrays.copyOfRange(bytes, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }

    public class_2540 writeShort(int value) {
        writeByte(value >>> 8);
        return writeByte(value);
    }

    public short readShort() { return (short) (((readByte() & 0xFF) << 8) | (readByte() & 0xFF)); }

    /** Big-endian 4-byte int. */
    public class_2540 writeInt(int value) {
        writeShort(value >>> 16);
        return writeShort(value);
    }

    public int readInt() { return ((readShort() & 0xFFFF) << 16) | (readShort() & 0xFFFF); }

    /** Big-endian 8-byte long. */
    public class_2540 writeLong(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public long readLong() { return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL); }

    public class_2540 writeFloat(float value) { return writeInt(Float.floatToIntBits(value)); }

    public float readFloat() { return Float.intBitsToFloat(readInt()); }

    public class_2540 writeDouble(double value) { return writeLong(Double.doubleToLongBits(value)); }

    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public class_2540 writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    // ---- the packet types ------------------------------------------------------------------

    /** writeVarInt: 7 bits a byte, low bits first, the high bit marking that more follow. */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt */
    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeVarLong */
    public class_2540 method_10791(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    /** readVarLong */
    public long method_10792() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeString: the UTF-8 byte count as a VarInt, then the bytes; at most 32767 chars. */
    public class_2540 method_10814(String value) {
        if (value.length() > DEFAULT_MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + DEFAULT_MAX_STRING_LENGTH + ")");
        }
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        method_10804(utf8.length);
        return writeBytes(utf8);
    }

    /** readString (at most 32767 chars) */
    public String method_19772() { return method_10800(DEFAULT_MAX_STRING_LENGTH); }

    /** readString(maxLength): throws IllegalStateException for a longer string. */
    public String method_10800(int maxLength) {
        int length = method_10816();
        // Minecraft throws Netty's DecoderException for a bad string length; this stub throws
        // IllegalStateException instead.
        if (length < 0 || length > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is not valid: " + length);
        }
        String value = new String(readBytes(length), StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    /** writeBlockPos: x, y and z as three ints. */
    public class_2540 method_10807(class_2338 pos) {
        // Writes three 4-byte ints (12 bytes), unlike Minecraft, which packs the position into a
        // single long with writeLong. method_10811 therefore reads back only this stub's own
        // layout.
        writeInt(pos.method_10263());
        writeInt(pos.method_10264());
        return writeInt(pos.method_10260());
    }

    /** readBlockPos */
    public class_2338 method_10811() {
        int x = readInt();
        int y = readInt();
        return new class_2338(x, y, readInt());
    }

    /** writeNbt: a compound (or null) in a plain binary form that method_10798 reads back exactly. */
    public class_2540 method_10794(class_2487 compound) {
        if (compound == null) return writeByte(0);
        writeByte(class_2520.COMPOUND_TYPE);
        writeElement(compound);
        return this;
    }

    /** readNbt: the compound written by method_10794, or null. */
    public class_2487 method_10798() {
        byte type = readByte();
        if (type == 0) return null;
        if (type != class_2520.COMPOUND_TYPE) throw new IllegalStateException("Not a compound: type " + type);
        return (class_2487) readElement(type);
    }

    /**
     * This is not Minecraft's NBT binary format. Here keys and strings carry a VarInt UTF-8 byte
     * length, where Minecraft uses an unsigned-short length with modified UTF-8. List and
     * long-array sizes are VarInts here, where Minecraft writes 4-byte ints. These bytes cannot be
     * exchanged with the real game.
     */
    private void writeElement(class_2520 element) {
        if (element instanceof class_2487 compound) {
            for (String key : compound.getKeys()) {
                class_2520 value = compound.get(key);
                writeByte(value.getType());
                method_10814(key);
                writeElement(value);
            }
            writeByte(0);
        } else if (element instanceof class_2499 list) {
            writeByte(list.getElementType());
            method_10804(list.size());
            for (class_2520 value : list) writeElement(value);
        } else if (element instanceof class_2501 array) {
            long[] values = array.getLongArray();
            method_10804(values.length);
            for (long v : values) writeLong(v);
        } else if (element instanceof class_2520.Scalar s) {
            switch (s.getType()) {
                case class_2520.BYTE_TYPE -> writeByte(s.number().byteValue());
                case class_2520.SHORT_TYPE -> writeShort(s.number().shortValue());
                case class_2520.INT_TYPE -> writeInt(s.number().intValue());
                case class_2520.LONG_TYPE -> writeLong(s.number().longValue());
                case class_2520.FLOAT_TYPE -> writeFloat(s.number().floatValue());
                case class_2520.DOUBLE_TYPE -> writeDouble(s.number().doubleValue());
                default -> method_10814(s.string());
            }
        } else {
            throw new IllegalArgumentException("Cannot write NBT element " + element);
        }
    }

    private class_2520 readElement(byte type) {
        switch (type) {
            case class_2520.COMPOUND_TYPE -> {
                class_2487 compound = new class_2487();
                for (byte t = readByte(); t != 0; t = readByte()) {
                    String key = method_19772();
                    compound.method_10566(key, readElement(t));
                }
                return compound;
            }
            case class_2520.LIST_TYPE -> {
                byte elementType = readByte();
                int size = method_10816();
                class_2499 list = new class_2499();
                for (int i = 0; i < size; i++) list.add(readElement(elementType));
                return list;
            }
            case class_2520.LONG_ARRAY_TYPE -> {
                long[] values = new long[method_10816()];
                for (int i = 0; i < values.length; i++) values[i] = readLong();
                return new class_2501(values);
            }
            case class_2520.BYTE_TYPE -> { return class_2520.Scalar.ofByte(readByte()); }
            case class_2520.SHORT_TYPE -> { return class_2520.Scalar.ofShort(readShort()); }
            case class_2520.INT_TYPE -> { return class_2520.Scalar.ofInt(readInt()); }
            case class_2520.LONG_TYPE -> { return class_2520.Scalar.ofLong(readLong()); }
            case class_2520.FLOAT_TYPE -> { return class_2520.Scalar.ofFloat(readFloat()); }
            case class_2520.DOUBLE_TYPE -> { return class_2520.Scalar.ofDouble(readDouble()); }
            case class_2520.STRING_TYPE -> { return class_2520.Scalar.ofString(method_19772()); }
            default -> throw new IllegalStateException("Unknown NBT type " + type);
        }
    }

    // ---- indexes ---------------------------------------------------------------------------

    /** The bytes written and not yet read. */
    public int readableBytes() { return writerIndex - readerIndex; }

    public boolean isReadable() { return writerIndex > readerIndex; }

    public int readerIndex() { return readerIndex; }

    public int writerIndex() { return writerIndex; }

    /** A fresh buffer holding this buffer's unread bytes; this buffer is left as it is. */
    public class_2540 copy() { return new class_2540(Arrays.copyOfRange(bytes, readerIndex, writerIndex)); }

    private void ensure(int extra) {
        if (writerIndex + extra > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + extra));
        }
    }

    private void need(int count) {
        if (count < 0 || readerIndex + count > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + count
                    + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }

    @Override
    public String toString() {
        return "PacketByteBuf(ridx: " + readerIndex + ", widx: " + writerIndex + ")";
    }
}
