package com.selrobex.memory.structure.impl.hashtable.input;

import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.input.HashTableTapeElementInputFactory;
import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.input.impl.MemoryTapeElementInput;

/**
 * Makes readers over the keys of a hash tape's elements. It owns one reader and re-points it on
 * each call. With the element header on and uniqueness mode off the reader stops before the
 * element's tail; in uniqueness mode elements carry no tail, so it covers the whole body.
 */
public final class DefaultHashTableTapeElementInputFactory implements HashTableTapeElementInputFactory {
    private final MemoryTapeElementInput mTapeElementInput;
    private boolean mElementHeader;
    private boolean mUniquenessMode;

    public DefaultHashTableTapeElementInputFactory(final MemoryContext theMemoryContext) {
        mTapeElementInput = new MemoryTapeElementInput(theMemoryContext);
    }

    /**
     * The reader was made with the constructor's context, so theMemoryContext is not used.
     */
    @Override
    public TapeElementInput createMemoryInput(final MemoryContext theMemoryContext, final MemoryBlockChain theMemoryBlockChain, final long theSegmentAddress) {
        mTapeElementInput.init(theMemoryBlockChain, theSegmentAddress, mElementHeader && !mUniquenessMode);
        return mTapeElementInput;
    }

    @Override
    public void setElementHeader(final boolean theElementHeader) {
        mElementHeader = theElementHeader;
    }

    @Override
    public void setUniquenessMode(final boolean theUniquenessMode) {
        mUniquenessMode = theUniquenessMode;
    }

    @Override
    public void dispose() {
        mTapeElementInput.clear();
    }
}
