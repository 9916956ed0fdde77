/*
 * Turns shorts, ints, longs, floats and doubles into bytes and back through any ByteAccessor, so
 * the same code serves byte arrays and other targets alike. Each public method fixes a width and
 * hands the value, widened to a long, to one private write or read loop. Floats and doubles travel
 * as their raw int or long bits. Byte i of a value, counted from the least significant one, lives
 * at theOffset + i for little endian and at theOffset + width - 1 - i for big endian.
 */
package com.selrobex.memory.accessor.impl;

import com.selrobex.memory.accessor.ByteAccessor;

/**
 * Encodes and decodes multi-byte values byte by byte, most significant byte first when big endian
 * is asked for and least significant first otherwise. Floats and doubles go through their raw bits.
 */
public final class ByteOrderUtil {

    /**
     * Only static methods, so no instance is ever made.
     */
    private ByteOrderUtil() {
    }

    public static <T> void writeShort(final ByteAccessor<T> theAccessor, final T theTarget, final long theOffset,
                                      final short theValue, final boolean theUseBigEndian) {
        // The short is sign-extended to a long here, but only its low two bytes are written, so
        // the extra sign bits never reach the target.
        write(theAccessor, theTarget, theOffset, theValue, Short.BYTES, theUseBigEndian);
    }

    public static <T> void writeInt(final ByteAccessor<T> theAccessor, final T theTarget, final long theOffset,
                                    final int theValue, final boolean theUseBigEndian) {
        write(theAccessor, theTarget, theOffset, theValue, Integer.BYTES, theUseBigEndian);
    }

    public static <T> void writeLong(final ByteAccessor<T> theAccessor, final T theTarget, final long theOffset,
                                     final long theValue, final boolean theUseBigEndian) {
        write(theAccessor, theTarget, theOffset, theValue, Long.BYTES, theUseBigEndian);
    }

    public static <T> void writeFloat(final ByteAccessor<T> theAccessor, final T theTarget, final long theOffset,
                                      final float theValue, final boolean theUseBigEndian) {
        // Raw bits keep a NaN's exact bit pattern, which Float.floatToIntBits would fold into one
        // canonical NaN.
        write(theAccessor, theTarget, theOffset, Float.floatToRawIntBits(theValue), Float.BYTES, theUseBigEndian);
    }

    public static <T> void writeDouble(final ByteAccessor<T> theAccessor, final T theTarget, final long theOffset,
                                       final double theValue, final boolean theUseBigEndian) {
        write(theAccessor, theTarget, theOffset, Double.doubleToRawLongBits(theValue), Double.BYTES, theUseBigEndian);
    }

    public static <T> short readShort(final ByteAccessor<T> theAccessor, final T theSource, final long theOffset,
                                      final boolean theUseBigEndian) {
        // The cast keeps the low 16 bits, so bytes read as 0xFF80 come back as the short -128.
        return (short) read(theAccessor, theSource, theOffset, Short.BYTES, theUseBigEndian);
    }

    public static <T> int readInt(final ByteAccessor<T> theAccessor, final T theSource, final long theOffset,
                                  final boolean theUseBigEndian) {
        return (int) read(theAccessor, theSource, theOffset, Integer.BYTES, theUseBigEndian);
    }

    public static <T> long readLong(final ByteAccessor<T> theAccessor, final T theSource, final long theOffset,
                                    final boolean theUseBigEndian) {
        return read(theAccessor, theSource, theOffset, Long.BYTES, theUseBigEndian);
    }

    public static <T> float readFloat(final ByteAccessor<T> theAccessor, final T theSource, final long theOffset,
                                      final boolean theUseBigEndian) {
        return Float.intBitsToFloat((int) read(theAccessor, theSource, theOffset, Float.BYTES, theUseBigEndian));
    }

    public static <T> double readDouble(final ByteAccessor<T> theAccessor, final T theSource, final long theOffset,
                                        final boolean theUseBigEndian) {
        return Double.longBitsToDouble(read(theAccessor, theSource, theOffset, Double.BYTES, theUseBigEndian));
    }

    /**
     * Example: writeInt of 0x01020304 at offset 0 with big endian puts byte 0x04 (i = 0) at offset
     * 3 and byte 0x01 (i = 3) at offset 0; with little endian, 0x04 goes to offset 0.
     */
    private static <T> void write(final ByteAccessor<T> theAccessor, final T theTarget, final long theOffset,
                                  final long theValue, final int theBytesCount, final boolean theUseBigEndian) {
        for (int i = 0; i < theBytesCount; i++) {
            // Byte i of the value counted from the least significant one.
            final long aOffset = theUseBigEndian ? theOffset + theBytesCount - 1 - i : theOffset + i;
            // i << 3 is the bit shift for byte i, and the byte cast keeps only those eight bits.
            theAccessor.putByte(theTarget, aOffset, (byte) (theValue >>> (i << 3)));
        }
    }

    private static <T> long read(final ByteAccessor<T> theAccessor, final T theSource, final long theOffset,
                                 final int theBytesCount, final boolean theUseBigEndian) {
        long aResult = 0L;
        // The loop visits the same offsets that write uses, so read undoes write for an equal
        // width and byte order.
        for (int i = 0; i < theBytesCount; i++) {
            final long aOffset = theUseBigEndian ? theOffset + theBytesCount - 1 - i : theOffset + i;
            // Masking with 0xFFL stops a negative byte from sign-extending; without it, byte 0x80
            // would set every higher bit of the result instead of only 0x80 << (i << 3).
            aResult |= (theAccessor.getByte(theSource, aOffset) & 0xFFL) << (i << 3);
        }
        return aResult;
    }
}
