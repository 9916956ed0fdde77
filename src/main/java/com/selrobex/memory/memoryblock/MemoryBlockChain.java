package com.selrobex.memory.memoryblock;

import com.selrobex.memory.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of memory blocks with a cursor on the current block. obtainNext() moves the
 * cursor on and takes a new block from the memory context once it passes the last one; reset()
 * moves the cursor before the first block and keeps the blocks. A data chain also counts the
 * elements written into it.
 */
public final class MemoryBlockChain {
    private final MemoryContext mMemoryContext;
    private final List<MemoryBlock> mMemoryBlocks = new ArrayList<>();
    private int mCurrentBlock = Utilities.DUMMY_INDEX;
    private long mTotalElementsCount;
    private File mSpilledFile;

    MemoryBlockChain(final MemoryContext theMemoryContext) {
        mMemoryContext = theMemoryContext;
    }

    public int size() {
        return mMemoryBlocks.size();
    }

    public MemoryBlock get(final int theIndex) {
        return mMemoryBlocks.get(theIndex);
    }

    /**
     * Moves to the next block, appending a new one past the end.
     *
     * @return false, with nothing changed, when no block fits under the memory limit
     */
    public boolean obtainNext() {
        if (mCurrentBlock + 1 >= mMemoryBlocks.size()) {
            final MemoryBlock aMemoryBlock = mMemoryContext.allocateBlock();
            if (aMemoryBlock == null) {
                return false;
            }
            mMemoryBlocks.add(aMemoryBlock);
            mCurrentBlock = mMemoryBlocks.size() - 1;
            return true;
        }
        mCurrentBlock++;
        return true;
    }

    public void setCurrentBlock(final int theIndex) {
        mCurrentBlock = theIndex;
    }

    /**
     * Moves the cursor before the first block. The blocks and the element count stay.
     */
    public void reset() {
        mCurrentBlock = Utilities.DUMMY_INDEX;
    }

    /**
     * Frees every block and forgets the elements.
     */
    public void dispose() {
        trim(mMemoryBlocks.size());
        mTotalElementsCount = 0;
    }

    public File getSpilledFile() {
        return mSpilledFile;
    }

    public void setSpilledFile(final File theSpilledFile) {
        mSpilledFile = theSpilledFile;
    }

    /**
     * Nothing in this build spills a chain to disk, so no element is ever counted as spilled.
     */
    public long getTotalSpilledElementsCount() {
        return 0L;
    }

    /**
     * Nothing in this build spills a chain to disk, so no byte is ever counted as spilled.
     */
    public long getTotalSpilledBytes() {
        return 0L;
    }

    public long getTotalElementsCount() {
        return mTotalElementsCount;
    }

    /**
     * Counts one more element written into this chain.
     */
    public void incrementTotalElementsCount() {
        mTotalElementsCount++;
    }

    /**
     * Takes the block out of the chain without freeing it.
     */
    public MemoryBlock remove(final int theIndex) {
        final MemoryBlock aMemoryBlock = mMemoryBlocks.remove(theIndex);
        mCurrentBlock = Math.min(mCurrentBlock, mMemoryBlocks.size() - 1);
        return aMemoryBlock;
    }

    /**
     * Appends a block that another chain of the same context took.
     */
    public void add(final MemoryBlock theMemoryBlock) {
        mMemoryBlocks.add(theMemoryBlock);
    }

    public void setMemoryBlock(final int theIndex, final MemoryBlock theMemoryBlock) {
        mMemoryBlocks.set(theIndex, theMemoryBlock);
    }

    /**
     * Frees the block at the index and takes it out of the chain.
     */
    public void release(final int theIndex) {
        remove(theIndex);
        mMemoryContext.freeBlock();
    }

    /**
     * Frees the first theCount blocks; the later ones move to the front.
     */
    public void trim(final int theCount) {
        for (int i = 0; i < theCount; i++) {
            mMemoryContext.freeBlock();
        }
        mMemoryBlocks.subList(0, theCount).clear();
        mCurrentBlock = Math.max(Utilities.DUMMY_INDEX, mCurrentBlock - theCount);
    }
}
