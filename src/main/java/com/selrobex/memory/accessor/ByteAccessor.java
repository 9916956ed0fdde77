package com.selrobex.memory.accessor;

/**
 * Byte access to a target of type T at a byte offset.
 */
public interface ByteAccessor<T> {
    /**
     * Accesses the bytes of a byte array.
     */
    ByteAccessor<byte[]> BYTE_ARRAY_BYTE_ACCESSOR = new ByteAccessor<>() {
        @Override
        public byte getByte(final byte[] theTarget, final long theOffset) {
            return theTarget[(int) theOffset];
        }

        @Override
        public void putByte(final byte[] theTarget, final long theOffset, final byte theValue) {
            theTarget[(int) theOffset] = theValue;
        }
    };

    byte getByte(T theTarget, long theOffset);

    void putByte(T theTarget, long theOffset, byte theValue);
}
