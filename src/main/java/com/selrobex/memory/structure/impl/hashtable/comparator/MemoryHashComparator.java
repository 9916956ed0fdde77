/*
 * Gives a hash table a key comparison between two elements that are named only by their local
 * addresses in a data chain. Each call reads the current chain and comparator from their holders
 * and points two reusable element inputs at the addresses. It then passes those inputs to the
 * Comparator, so no objects are made for each comparison.
 */
package com.selrobex.memory.structure.impl.hashtable.comparator;

import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.Comparator;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.input.impl.MemoryTapeElementInput;

/**
 * Compares two elements of the held data chain with the comparator held, or the default one when
 * none is. Outside uniqueness mode the elements' tails are left out.
 */
public final class MemoryHashComparator implements HashComparator {
    private final ObjectSupplier<MemoryBlockChain> mDataMemoryBlockChainHolder;
    private final Comparator mDefaultComparator;
    private final ObjectSupplier<Comparator> mComparatorHolder;
    /**
     * Both inputs are built once and reused by every compare, so compare is not reentrant, and an
     * input's contents are valid only during one call.
     */
    private final MemoryTapeElementInput mLeftTapeElementInput;
    private final MemoryTapeElementInput mRightTapeElementInput;
    private boolean mUniquenessMode;

    public MemoryHashComparator(final ObjectSupplier<MemoryBlockChain> theDataMemoryBlockChainHolder,
                                final Comparator theDefaultComparator,
                                final ObjectSupplier<Comparator> theComparatorHolder,
                                final MemoryContext theMemoryContext) {
        mDataMemoryBlockChainHolder = theDataMemoryBlockChainHolder;
        mDefaultComparator = theDefaultComparator;
        mComparatorHolder = theComparatorHolder;
        mLeftTapeElementInput = new MemoryTapeElementInput(theMemoryContext);
        mRightTapeElementInput = new MemoryTapeElementInput(theMemoryContext);
    }

    @Override
    public int compare(final long theLeftElementAddress, final long theRightElementAddress) {
        // The chain is fetched on every call, so replacing it in the holder takes effect at the
        // next comparison.
        final MemoryBlockChain aMemoryBlockChain = mDataMemoryBlockChainHolder.get();
        // The flag passed is true exactly when the element's tail must be left out, which is
        // whenever uniqueness mode is off.
        mLeftTapeElementInput.init(aMemoryBlockChain, theLeftElementAddress, !mUniquenessMode);
        mRightTapeElementInput.init(aMemoryBlockChain, theRightElementAddress, !mUniquenessMode);
        // When no comparator is held, the default given to the constructor is used; its result is
        // returned unchanged, and zero means equal keys.
        return mComparatorHolder.get(mDefaultComparator).compare(mLeftTapeElementInput, mRightTapeElementInput);
    }

    @Override
    public void setUniquenessMode(final boolean theUniquenessMode) {
        mUniquenessMode = theUniquenessMode;
    }

    /**
     * Clears only the two reused inputs; the holders and the comparators are left as they are.
     */
    @Override
    public void dispose() {
        mLeftTapeElementInput.clear();
        mRightTapeElementInput.clear();
    }
}
