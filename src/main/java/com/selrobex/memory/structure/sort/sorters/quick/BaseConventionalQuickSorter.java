/*
 * Quick-sort support where each 8-byte slot points to a tape element by an int block index at
 * offset 0 and an int block offset at offset 4 within a memory block chain. readCurrent remembers
 * the pivot's block position, and compare rebuilds both the slot's element and the pivot element
 * as tape inputs over the current chain and hands them to the comparator. initSorter must run
 * before sorting to set the direction and comparator and to reset both input factories, and
 * dispose releases them.
 */
package com.selrobex.memory.structure.sort.sorters.quick;

import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.Comparator;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.input.TapeElementInputFactory;
import com.selrobex.memory.structure.input.impl.DefaultTapeElementInputFactory;
import com.selrobex.memory.structure.sort.SortOrder;
import com.selrobex.memory.structure.sort.sorters.ConventionalSorterInitiator;

abstract class BaseConventionalQuickSorter<S> extends BaseQuickSorter<S> implements ConventionalSorterInitiator {

    private final TapeElementInputFactory mLeftTapeElementInputFactory;
    private final TapeElementInputFactory mRightTapeElementInputFactory;
    private final ObjectSupplier<MemoryBlockChain> mDataMemoryBlockChainHolder;
    private int mPivotBlockIndex;
    private int mPivotBlockOffset;
    private Comparator mDefaultComparator;

    public BaseConventionalQuickSorter(MemoryContext theMemoryContext, ObjectSupplier<MemoryBlockChain> theDataMemoryBlockChainHolder,
            MemoryBlockChainFactory theMemoryBlockChainFactory) {
        // Slot size 8 with bit position 3, since 8 is 2 to the power 3; the two int fields fill
        // the slot exactly.
        super(8, 3);

        mDataMemoryBlockChainHolder = theDataMemoryBlockChainHolder;

        mLeftTapeElementInputFactory = new DefaultTapeElementInputFactory(theMemoryContext, theMemoryBlockChainFactory);
        mRightTapeElementInputFactory = new DefaultTapeElementInputFactory(theMemoryContext, theMemoryBlockChainFactory);
    }

    @Override
    protected void readCurrent(long theIndex) {
        final long aAddress = addressOfIndex(theIndex);

        mPivotBlockIndex = blockIndexAtAddress(aAddress);
        mPivotBlockOffset = blockOffsetAtAddress(aAddress);
    }

    @Override
    public void initSorter(SortOrder theDirection, Comparator theComparator) {
        setDirection(theDirection);
        mDefaultComparator = theComparator;
        mLeftTapeElementInputFactory.reset();
        mRightTapeElementInputFactory.reset();
    }

    @Override
    protected int compare(long theIndex) {
        // The chain is fetched from the supplier on every comparison rather than kept in a field.
        final MemoryBlockChain aMemoryBlockChain = mDataMemoryBlockChainHolder.get();
        final long aAddress = addressOfIndex(theIndex);

        final int aBlockIndex = blockIndexAtAddress(aAddress);
        final int aBlockOffset = blockOffsetAtAddress(aAddress);

        // The factory takes the offset before the index, the reverse of their order in the slot.
        final TapeElementInput aLeftTapeElementInput = mLeftTapeElementInputFactory.createMemoryInput(aMemoryBlockChain, aBlockOffset, aBlockIndex);
        final TapeElementInput aRightTapeElementInput = mRightTapeElementInputFactory.createMemoryInput(aMemoryBlockChain, mPivotBlockOffset, mPivotBlockIndex);

        // The slot's element is the left argument and the pivot the right, so a negative result
        // means the element is less than the pivot under this comparator.
        return mDefaultComparator.compare(aLeftTapeElementInput, aRightTapeElementInput);
    }

    @Override
    public void dispose() {
        super.dispose();
        mDefaultComparator = null;

        mLeftTapeElementInputFactory.dispose();
        mRightTapeElementInputFactory.dispose();
    }

    private int blockOffsetAtAddress(long theAddress) {
        return mSourceAccessor.readInt(theAddress + 4L);
    }

    private int blockIndexAtAddress(long theAddress) {
        return mSourceAccessor.readInt(theAddress);
    }
}
