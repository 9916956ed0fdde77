/*
 * Joins two long multi-input iterators so that a merger sees a single range of ids. next and
 * longValue send an id below the left's current input count to the left, and otherwise send it to
 * the right after subtracting that count. reset and setComparableLongIndex go to both sides, so
 * both order their values by the same long index.
 */
package com.selrobex.memory.structure.sort.iterator.impl.longiterator;

import com.selrobex.memory.structure.sort.iterator.LongMultiInputIterator;

/**
 * Two long multi-input iterators as one, numbered as in DualConventionalMultiInputIterator: the
 * left's inputs first, then the right's shifted by the left's input count.
 */
final class DualLongMultiInputIterator implements LongMultiInputIterator {
    private final LongMultiInputIterator mLeftIterator;
    private final LongMultiInputIterator mRightIterator;

    DualLongMultiInputIterator(final LongMultiInputIterator theLeftIterator, final LongMultiInputIterator theRightIterator) {
        mLeftIterator = theLeftIterator;
        mRightIterator = theRightIterator;
    }

    @Override
    public void reset() {
        mLeftIterator.reset();
        mRightIterator.reset();
    }

    @Override
    public int inputsCount() {
        return mLeftIterator.inputsCount() + mRightIterator.inputsCount();
    }

    @Override
    public boolean next(final int theInputId) {
        final int aLeftCount = mLeftIterator.inputsCount();
        return theInputId < aLeftCount ? mLeftIterator.next(theInputId) : mRightIterator.next(theInputId - aLeftCount);
    }

    @Override
    public long longValue(final int theInputId) {
        final int aLeftCount = mLeftIterator.inputsCount();
        // With 2 left inputs, id 1 stays with the left and id 2 reads the right's input 0. The
        // count is fetched on each call, so a change in the left's input count moves the boundary.
        return theInputId < aLeftCount ? mLeftIterator.longValue(theInputId) : mRightIterator.longValue(theInputId - aLeftCount);
    }

    @Override
    public void setComparableLongIndex(final long theIndex) {
        mLeftIterator.setComparableLongIndex(theIndex);
        mRightIterator.setComparableLongIndex(theIndex);
    }
}
