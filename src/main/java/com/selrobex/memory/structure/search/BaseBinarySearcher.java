package com.selrobex.memory.structure.search;

import com.selrobex.memory.structure.impl.array.sorted.index.BinaryIndex;
import com.selrobex.memory.structure.sort.SortOrder;

/**
 * Binary search over the slots of the bound index, through the subclass's compare(slot). Keys
 * ascend, or descend once initSortOrder(DESC) ran.
 */
public abstract class BaseBinarySearcher implements BinarySearcher {
    protected BinaryIndex mIndex;
    private SortOrder mSortOrder = SortOrder.ASC;

    @Override
    public void init(final BinaryIndex theIndex) {
        mIndex = theIndex;
    }

    @Override
    public void close() {
        mIndex = null;
    }

    @Override
    public void dispose() {
        mIndex = null;
    }

    protected void initSortOrder(final SortOrder theSortOrder) {
        mSortOrder = theSortOrder;
    }

    /**
     * Returns the sign of the searched value against the key of the slot.
     */
    protected abstract int compare(long theSlotNumber);

    /**
     * Searches slots theStartSlot to theStartSlot + theSlotCount - 1.
     *
     * @return the slot of the searched value when present; else -(insertion point + 1), as
     *         java.util.Arrays.binarySearch gives; but when the value lies before the first key or
     *         after the last, that result only if theReturnIfOutOfRange, else -1
     */
    protected long binarySearch(final long theStartSlot, final long theSlotCount, final boolean theReturnIfOutOfRange) {
        long aLow = theStartSlot;
        long aHigh = theStartSlot + theSlotCount - 1;
        while (aLow <= aHigh) {
            final long aMiddle = (aLow + aHigh) >>> 1;
            final int aResult = mSortOrder == SortOrder.DESC ? -compare(aMiddle) : compare(aMiddle);
            if (aResult > 0) {
                aLow = aMiddle + 1;
            } else if (aResult < 0) {
                aHigh = aMiddle - 1;
            } else {
                return aMiddle;
            }
        }
        final boolean aOutOfRange = aLow == theStartSlot || aLow == theStartSlot + theSlotCount;
        return aOutOfRange && !theReturnIfOutOfRange ? -1L : -(aLow + 1);
    }
}
