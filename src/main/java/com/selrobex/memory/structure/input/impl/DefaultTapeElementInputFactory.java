package com.selrobex.memory.structure.input.impl;

import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.input.TapeElementInputFactory;
import com.selrobex.memory.util.Utilities;

/**
 * Makes readers over whole elements of a data chain. It owns one reader and re-points it on each
 * call, so a reader is valid until the next call.
 */
public final class DefaultTapeElementInputFactory implements TapeElementInputFactory<TapeElementInput> {
    private final int mBlockSizeBitPosition;
    private final MemoryTapeElementInput mTapeElementInput;

    /**
     * Readers over memory need no chain of their own, so the chain factory is not kept.
     */
    public DefaultTapeElementInputFactory(final MemoryContext theMemoryContext, final MemoryBlockChainFactory theMemoryBlockChainFactory) {
        this(theMemoryContext);
    }

    public DefaultTapeElementInputFactory(final MemoryContext theMemoryContext) {
        mBlockSizeBitPosition = theMemoryContext.getBlockSizeBitPosition();
        mTapeElementInput = new MemoryTapeElementInput(theMemoryContext);
    }

    @Override
    public TapeElementInput createMemoryInput(final MemoryBlockChain theMemoryBlockChain, final int theBlockOffset, final int theBlockIndex) {
        final long aAddress = Utilities.multiplyIntPowerOfTwoAsLong(theBlockIndex, mBlockSizeBitPosition) + theBlockOffset;
        mTapeElementInput.init(theMemoryBlockChain, aAddress, false);
        return mTapeElementInput;
    }

    @Override
    public void reset() {
        mTapeElementInput.clear();
    }

    @Override
    public void dispose() {
        mTapeElementInput.clear();
    }
}
