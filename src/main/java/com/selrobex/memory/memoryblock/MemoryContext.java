package com.selrobex.memory.memoryblock;

/**
 * The block size, the byte order and the memory limit that every block chain of a structure
 * shares. The block size is a power of two, so a local address splits into a block index
 * (address shifted right by the bit position) and an offset (address masked with the block size
 * mask). The available memory falls as blocks are taken and rises as they are freed.
 */
public final class MemoryContext {
    private final int mBlockSize;
    private final int mBlockSizeMask;
    private final int mBlockSizeBitPosition;
    private final boolean mUseBigEndian;
    private final long mMemoryLimit;
    private long mUsedMemory;

    /**
     * @param theBlockSize   data bytes of each block, a power of two
     * @param theUseBigEndian whether multi-byte values are stored most significant byte first
     * @param theMemoryLimit bytes that all blocks of this context may take together
     */
    public MemoryContext(final int theBlockSize, final boolean theUseBigEndian, final long theMemoryLimit) {
        mBlockSize = theBlockSize;
        mBlockSizeMask = theBlockSize - 1;
        mBlockSizeBitPosition = Integer.numberOfTrailingZeros(theBlockSize);
        mUseBigEndian = theUseBigEndian;
        mMemoryLimit = theMemoryLimit;
    }

    public int getBlockSize() {
        return mBlockSize;
    }

    public int getBlockSizeMask() {
        return mBlockSizeMask;
    }

    public int getBlockSizeBitPosition() {
        return mBlockSizeBitPosition;
    }

    public boolean isUseBigEndian() {
        return mUseBigEndian;
    }

    /**
     * Returns the bytes still free under the memory limit. One limit covers every kind of memory.
     */
    public long getAvailableMemory(final MemoryTypeUsageStrategy theMemoryTypeUsageStrategy) {
        return mMemoryLimit - mUsedMemory;
    }

    /**
     * Takes a new block, or returns null when it would not fit under the memory limit.
     */
    MemoryBlock allocateBlock() {
        if (mMemoryLimit - mUsedMemory < mBlockSize) {
            return null;
        }
        mUsedMemory += mBlockSize;
        return new MemoryBlock(mBlockSize, mUseBigEndian);
    }

    /**
     * Gives a block's memory back.
     */
    void freeBlock() {
        mUsedMemory -= mBlockSize;
    }
}
