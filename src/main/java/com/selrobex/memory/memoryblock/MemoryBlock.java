/*
 * Keeps a block's data in a heap byte array wrapped by a ByteBuffer set to the requested byte
 * order, so every typed get and put is an absolute ByteBuffer access at the offset cast to int.
 * The public-facing constructor builds the header as a second block of 40 bytes with the same byte
 * order. Within this document, blocks are made by MemoryContext.allocateBlock. The copy methods
 * move bytes between this array and byte arrays, other blocks or native addresses.
 */
package com.selrobex.memory.memoryblock;

import com.selrobex.memory.accessor.MemoryAccessor;
import com.selrobex.memory.accessor.impl.SystemMemoryAccessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A fixed-size block of memory with a small header of its own. Data offsets run from 0 to the
 * block size less one; the header is separate storage of HEADER_BYTES_COUNT bytes. Multi-byte
 * values use the byte order the block was made with.
 */
public final class MemoryBlock implements MemoryAccessor {
    /**
     * Size of every block header.
     */
    public static final int HEADER_BYTES_COUNT = 40;

    /**
     * Absolute gets and puts never move the buffer's position, so calls do not disturb each other;
     * an offset past the end throws IndexOutOfBoundsException.
     */
    private final ByteBuffer mData;
    private final MemoryBlock mHeader;

    /**
     * Package-private, so blocks can only be made by code in this package, such as
     * MemoryContext.allocateBlock.
     */
    MemoryBlock(final int theBlockSize, final boolean theUseBigEndian) {
        this(theBlockSize, theUseBigEndian, new MemoryBlock(HEADER_BYTES_COUNT, theUseBigEndian, null));
    }

    /**
     * theHeader is null only for a header block, which stops the headers after one level; a header
     * block's getHeader therefore returns null.
     */
    private MemoryBlock(final int theBlockSize, final boolean theUseBigEndian, final MemoryBlock theHeader) {
        mData = ByteBuffer.wrap(new byte[theBlockSize]).order(theUseBigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        mHeader = theHeader;
    }

    public MemoryAccessor getHeader() {
        return mHeader;
    }

    public byte getByte(final long theOffset) {
        return mData.get((int) theOffset);
    }

    public void putByte(final long theOffset, final byte theValue) {
        mData.put((int) theOffset, theValue);
    }

    public short getShort(final long theOffset) {
        return mData.getShort((int) theOffset);
    }

    public void putShort(final long theOffset, final short theValue) {
        mData.putShort((int) theOffset, theValue);
    }

    @Override
    public int getInt(final long theOffset) {
        return mData.getInt((int) theOffset);
    }

    @Override
    public void putInt(final long theOffset, final int theValue) {
        mData.putInt((int) theOffset, theValue);
    }

    /**
     * A long at offset o takes bytes o to o + 7, so the last full long in a 1024-byte block starts
     * at 1016.
     */
    public long getLong(final long theOffset) {
        return mData.getLong((int) theOffset);
    }

    @Override
    public void putLong(final long theOffset, final long theValue) {
        mData.putLong((int) theOffset, theValue);
    }

    public float getFloat(final long theOffset) {
        return mData.getFloat((int) theOffset);
    }

    public void putFloat(final long theOffset, final float theValue) {
        mData.putFloat((int) theOffset, theValue);
    }

    public double getDouble(final long theOffset) {
        return mData.getDouble((int) theOffset);
    }

    public void putDouble(final long theOffset, final double theValue) {
        mData.putDouble((int) theOffset, theValue);
    }

    @Override
    public void setMemory(final long theOffset, final long theBytesCount, final byte theValue) {
        // Fills from theOffset up to, but not including, theOffset + theBytesCount; a count of
        // zero changes nothing.
        Arrays.fill(mData.array(), (int) theOffset, (int) (theOffset + theBytesCount), theValue);
    }

    public void copyToByteArray(final long theSourceOffset, final byte[] theTarget, final int theTargetOffset, final int theLength) {
        System.arraycopy(mData.array(), (int) theSourceOffset, theTarget, theTargetOffset, theLength);
    }

    public void copyFromByteArray(final byte[] theSource, final int theSourceOffset, final long theTargetOffset, final int theLength) {
        System.arraycopy(theSource, theSourceOffset, mData.array(), (int) theTargetOffset, theLength);
    }

    /**
     * Copies theLength bytes from theSourceOffset on to the native address theTargetAddress.
     */
    public void copyToNativeMemory(final long theSourceOffset, final long theTargetAddress, final int theLength) {
        // Copies straight from the backing array to the native address; this method does not check
        // that theLength bytes are valid at theTargetAddress.
        SystemMemoryAccessor.NATIVE_MEMORY.copyFromByteArray(mData.array(), (int) theSourceOffset, theTargetAddress, theLength);
    }

    /**
     * Copies theLength bytes of theSource from theSourceOffset on into this block at theTargetOffset.
     */
    public void copyFromMemoryBlock(final MemoryBlock theSource, final int theSourceOffset, final int theTargetOffset, final int theLength) {
        // Reads the source's backing array directly; when theSource is this block,
        // System.arraycopy still copies overlapping ranges as if through a temporary copy.
        System.arraycopy(theSource.mData.array(), theSourceOffset, mData.array(), theTargetOffset, theLength);
    }
}
