package com.selrobex.memory.accessor.impl;

import sun.misc.Unsafe;

import java.lang.reflect.Field;

/**
 * Copies between the Java heap and native memory given by absolute addresses.
 */
public final class SystemMemoryAccessor {
    /**
     * Accesses the native memory of this process.
     */
    public static final SystemMemoryAccessor NATIVE_MEMORY = new SystemMemoryAccessor(unsafe());

    private final Unsafe mUnsafe;

    private SystemMemoryAccessor(final Unsafe theUnsafe) {
        mUnsafe = theUnsafe;
    }

    /**
     * Copies theLength bytes of theSource from theSourceOffset on to the native address
     * theTargetAddress.
     */
    public void copyFromByteArray(final byte[] theSource, final int theSourceOffset, final long theTargetAddress, final int theLength) {
        mUnsafe.copyMemory(theSource, Unsafe.ARRAY_BYTE_BASE_OFFSET + theSourceOffset, null, theTargetAddress, theLength);
    }

    private static Unsafe unsafe() {
        try {
            final Field aField = Unsafe.class.getDeclaredField("theUnsafe");
            aField.setAccessible(true);
            return (Unsafe) aField.get(null);
        } catch (final ReflectiveOperationException theE) {
            throw new IllegalStateException("native memory access is not available", theE);
        }
    }
}
