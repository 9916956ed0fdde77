package com.selrobex.memory.structure.sort.sorters.quick;

import com.selrobex.common.base.Disposable;
import com.selrobex.memory.structure.sort.SortOrder;
import com.selrobex.memory.structure.sort.sorters.quick.accessor.SourceAccessor;

/**
 * In-place quick sort over the fixed-size slots of a source. A subclass caches the pivot in
 * readCurrent and compares a slot with it in compare; whole slots are swapped through the source
 * accessor. The partition compares with the cached pivot only, so the pivot slot may move.
 */
public abstract class BaseQuickSorter<S> implements Disposable {
    private final int mSlotSize;
    private final int mSlotSizeBitPosition;
    private boolean mDescending;
    protected final SourceAccessor<S> mSourceAccessor;

    /**
     * theSlotSizeBitPosition is the log2 of theSlotSize.
     */
    protected BaseQuickSorter(final int theSlotSize, final int theSlotSizeBitPosition) {
        mSlotSize = theSlotSize;
        mSlotSizeBitPosition = theSlotSizeBitPosition;
        mSourceAccessor = createAccessor();
    }

    protected abstract SourceAccessor<S> createAccessor();

    /**
     * Caches the pivot from the slot at theIndex.
     */
    protected abstract void readCurrent(long theIndex);

    /**
     * Compares the slot at theIndex with the cached pivot; negative means the slot is less.
     */
    protected abstract int compare(long theIndex);

    /**
     * Binds the source whose slots the next sort orders.
     */
    public void gotoSource(final S theSource) {
        mSourceAccessor.gotoSource(theSource);
    }

    /**
     * Sorts the slots from theFromIndex (inclusive) to theToIndex (exclusive) of the bound source.
     */
    public void sort(final long theFromIndex, final long theToIndex) {
        long aLow = theFromIndex;
        long aHigh = theToIndex - 1;
        while (aLow < aHigh) {
            readCurrent(aLow + ((aHigh - aLow) >>> 1));
            long aLeft = aLow;
            long aRight = aHigh;
            while (aLeft <= aRight) {
                while (directedCompare(aLeft) < 0) {
                    aLeft++;
                }
                while (directedCompare(aRight) > 0) {
                    aRight--;
                }
                if (aLeft <= aRight) {
                    if (aLeft < aRight) {
                        mSourceAccessor.swap(addressOfIndex(aLeft), addressOfIndex(aRight));
                    }
                    aLeft++;
                    aRight--;
                }
            }
            // The smaller part is sorted by recursion and the larger one by the loop, so the
            // stack stays shallow.
            if (aRight - aLow < aHigh - aLeft) {
                sort(aLow, aRight + 1);
                aLow = aLeft;
            } else {
                sort(aLeft, aHigh + 1);
                aHigh = aRight;
            }
        }
    }

    protected void setDirection(final SortOrder theDirection) {
        mDescending = theDirection == SortOrder.DESC;
    }

    protected int slotSize() {
        return mSlotSize;
    }

    protected long addressOfIndex(final long theIndex) {
        return theIndex << mSlotSizeBitPosition;
    }

    @Override
    public void dispose() {
        mSourceAccessor.gotoSource(null);
    }

    private int directedCompare(final long theIndex) {
        final int aResult = Integer.signum(compare(theIndex));
        return mDescending ? -aResult : aResult;
    }
}
