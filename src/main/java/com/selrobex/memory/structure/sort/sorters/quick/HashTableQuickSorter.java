/*
 * Quick-sorts 16-byte slots that each hold a long segment address at offset 0, a hash code at
 * offset 8 and a partition hash code at offset 12, ordering them by partition hash, then hash,
 * then the elements themselves. readCurrent copies the pivot's three fields, and compare checks
 * the cheap integer keys first, so a full element comparison through hash-table tape inputs
 * happens only when both hashes tie and the segments differ. initSorter keeps the comparator but
 * fixes the order as ascending.
 */
package com.selrobex.memory.structure.sort.sorters.quick;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.Comparator;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.impl.hashtable.input.DefaultHashTableTapeElementInputFactory;
import com.selrobex.memory.structure.input.HashTableTapeElementInputFactory;
import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.sort.SortOrder;
import com.selrobex.memory.structure.sort.sorters.ConventionalSorterInitiator;
import com.selrobex.memory.structure.sort.sorters.quick.accessor.MemoryBlockAccessor;
import com.selrobex.memory.structure.sort.sorters.quick.accessor.SourceAccessor;

public final class HashTableQuickSorter extends BaseQuickSorter<MemoryBlock> implements ConventionalSorterInitiator {

    private final MemoryContext mMemoryContext;
    private final HashTableTapeElementInputFactory mTapeElementInputFactory;
    private final HashTableTapeElementInputFactory mPivotTapeElementInputFactory;
    private final ObjectSupplier<MemoryBlockChain> mMemoryBlockChainObjectSupplier;
    private Comparator mComparator;
    /**
     * Адрес сегмента в элементе-пивоте
     */
    private long mPivotSegmentAddress;
    private int mPivotHashCode;
    private int mPivotPartitionHashCode;

    public HashTableQuickSorter(MemoryContext theMemoryContext, boolean theUniquenessMode, ObjectSupplier<MemoryBlockChain> theMemoryBlockChainObjectSupplier) {
        // Slot size 16 with bit position 4, since 16 is 2 to the power 4: one long and two ints.
        super(16, 4);
        mTapeElementInputFactory = new DefaultHashTableTapeElementInputFactory(theMemoryContext);
        mPivotTapeElementInputFactory = new DefaultHashTableTapeElementInputFactory(theMemoryContext);
        // Both factories get the same settings so the element and the pivot are read the same way.
        initFactories(theUniquenessMode);
        mMemoryContext = theMemoryContext;
        mMemoryBlockChainObjectSupplier = theMemoryBlockChainObjectSupplier;
    }

    @Override
    protected int compare(long theIndex) {
        final long aAddress = addressOfIndex(theIndex);

        final long aSegmentAddress = readSegmentAddress(aAddress);
        final int aHashCode = readHashCode(aAddress);
        final int aPartitionHashCode = readPartitionHashCode(aAddress);

        // Example: partition hash 3 against a pivot's 5 gives a negative result at once, with no
        // element read; Integer.compare keeps the order signed.
        int aCmpResult = Integer.compare(aPartitionHashCode, mPivotPartitionHashCode);

        if (aCmpResult != 0) {
            return aCmpResult;
        }

        // Equal segment addresses mean the slot and the pivot point at the same element, so it is
        // reported equal without reading it.
        if (aSegmentAddress == mPivotSegmentAddress) {
            return 0;
        }

        // Reached only when the partition hashes tie; the full hash code splits the tie before any
        // element is read.
        aCmpResult = Integer.compare(aHashCode, mPivotHashCode);

        if (aCmpResult != 0) {
            return aCmpResult;
        }

        return compareElements(aSegmentAddress);
    }

    @Override
    protected SourceAccessor<MemoryBlock> createAccessor() {
        return new MemoryBlockAccessor(slotSize());
    }

    @Override
    protected void readCurrent(long theIndex) {
        final long aAddress = addressOfIndex(theIndex);

        mPivotSegmentAddress = readSegmentAddress(aAddress);
        mPivotHashCode = readHashCode(aAddress);
        mPivotPartitionHashCode = readPartitionHashCode(aAddress);
    }

    @Override
    public void initSorter(SortOrder theDirection, Comparator theComparator) {
        mComparator = theComparator;
        // The requested direction is not used; only the comparator is kept, for ties on both
        // hashes.
        setDirection(SortOrder.ASC);
    }

    @Override
    public void dispose() {
        mTapeElementInputFactory.dispose();
        mPivotTapeElementInputFactory.dispose();
    }

    private long readSegmentAddress(long theAddress) {
        // Offsets 0, 8 and 12 in these three readers define the slot layout that both readCurrent
        // and compare rely on.
        return mSourceAccessor.readLong(theAddress);
    }

    private int readHashCode(long theAddress) {
        return mSourceAccessor.readInt(theAddress + 8L);
    }

    private int readPartitionHashCode(long theAddress) {
        return mSourceAccessor.readInt(theAddress + 12L);
    }

    private void initFactories(boolean theUniquenessMode) {
        mTapeElementInputFactory.setElementHeader(true);
        mPivotTapeElementInputFactory.setElementHeader(true);
        mTapeElementInputFactory.setUniquenessMode(theUniquenessMode);
        mPivotTapeElementInputFactory.setUniquenessMode(theUniquenessMode);
    }

    private int compareElements(long theSegmentAddress) {
        // The chain is taken from the supplier on each comparison. The element input is on the
        // left and the pivot input on the right. The pivot input comes from its own factory, since
        // each factory re-points one reused input.
        final TapeElementInput aLeftTapeElementInput = mTapeElementInputFactory.createMemoryInput(mMemoryContext, mMemoryBlockChainObjectSupplier.get(),
                theSegmentAddress);
        final TapeElementInput aRightTapeElementInput = mPivotTapeElementInputFactory.createMemoryInput(mMemoryContext, mMemoryBlockChainObjectSupplier.get(),
                mPivotSegmentAddress);
        return mComparator.compare(aLeftTapeElementInput, aRightTapeElementInput);
    }
}
