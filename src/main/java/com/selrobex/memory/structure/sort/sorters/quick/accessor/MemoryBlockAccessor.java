/*
 * Keeps the same accessor contract as the byte reader-writer variant, but works over one memory
 * block's absolute getters and copies. No position is kept and no IOException is involved. The
 * block must be bound by gotoSource first.
 */
package com.selrobex.memory.structure.sort.sorters.quick.accessor;

import com.selrobex.memory.memoryblock.MemoryBlock;

/**
 * Source accessor over the slots of one memory block.
 */
public final class MemoryBlockAccessor implements SourceAccessor<MemoryBlock> {
    private final int mSlotSize;
    private final byte[] mBuffer;
    private MemoryBlock mMemoryBlock;

    public MemoryBlockAccessor(final int theSlotSize) {
        mSlotSize = theSlotSize;
        mBuffer = new byte[theSlotSize];
    }

    @Override
    public void gotoSource(final MemoryBlock theSource) {
        mMemoryBlock = theSource;
    }

    @Override
    public long readLong(final long theAddress) {
        return mMemoryBlock.getLong(theAddress);
    }

    @Override
    public int readInt(final long theAddress) {
        return mMemoryBlock.getInt(theAddress);
    }

    @Override
    public void swap(final long theLeftAddress, final long theRightAddress) {
        mMemoryBlock.copyToByteArray(theLeftAddress, mBuffer, 0, mSlotSize);
        // Runs after the left slot has been saved to the buffer. The int casts mean both addresses
        // must fit in an int for this copy.
        mMemoryBlock.copyFromMemoryBlock(mMemoryBlock, (int) theRightAddress, (int) theLeftAddress, mSlotSize);
        mMemoryBlock.copyFromByteArray(mBuffer, 0, theRightAddress, mSlotSize);
    }
}
