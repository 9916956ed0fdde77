package com.selrobex.memory.structure.sort.iterator.impl;

import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.input.TapeElementInputFactory;
import com.selrobex.memory.structure.input.impl.MemoryTapeElementInput;
import com.selrobex.memory.structure.sort.iterator.ConventionalMultiInputIterator;

/**
 * One input: every element of the held data chain in storage order, from address 0, each
 * following the last one's length and body, as many as the chain counts. Outside uniqueness mode
 * the input presents the element's key alone, without its tail, as the tape's hashers were given it.
 */
public final class MemoryChainMultiInputIterator implements ConventionalMultiInputIterator<TapeElementInput, TapeElementInputFactory<TapeElementInput>> {
    private final ObjectSupplier<MemoryBlockChain> mDataMemoryBlockChainHolder;
    private final MemoryTapeElementInput mTapeElementInput;
    private long mNextAddress;
    private long mElementsCount;
    private boolean mUniquenessMode;

    public MemoryChainMultiInputIterator(final ObjectSupplier<MemoryBlockChain> theDataMemoryBlockChainHolder, final MemoryContext theMemoryContext) {
        mDataMemoryBlockChainHolder = theDataMemoryBlockChainHolder;
        mTapeElementInput = new MemoryTapeElementInput(theMemoryContext);
    }

    @Override
    public void reset() {
        mNextAddress = 0L;
        mElementsCount = 0L;
    }

    @Override
    public int inputsCount() {
        return 1;
    }

    @Override
    public boolean next(final int theInputId) {
        final MemoryBlockChain aMemoryBlockChain = mDataMemoryBlockChainHolder.get();
        if (mElementsCount == aMemoryBlockChain.getTotalElementsCount()) {
            return false;
        }
        final long aAddress = mNextAddress;
        mTapeElementInput.init(aMemoryBlockChain, aAddress, false);
        mNextAddress += Long.BYTES + mTapeElementInput.length();
        if (!mUniquenessMode) {
            mTapeElementInput.init(aMemoryBlockChain, aAddress, true);
        }
        mElementsCount++;
        return true;
    }

    public void setUniquenessMode(final boolean theUniquenessMode) {
        mUniquenessMode = theUniquenessMode;
    }

    @Override
    public TapeElementInput getInput(final int theInputId) {
        return mTapeElementInput;
    }
}
