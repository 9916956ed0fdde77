package com.selrobex.memory.accessor;

/**
 * Reads and writes values at byte offsets of one piece of memory, such as a memory block or its
 * header.
 */
public interface MemoryAccessor {
    int getInt(long theOffset);

    void putInt(long theOffset, int theValue);

    void putLong(long theOffset, long theValue);

    /**
     * Sets theBytesCount bytes from theOffset on to theValue.
     */
    void setMemory(long theOffset, long theBytesCount, byte theValue);
}
