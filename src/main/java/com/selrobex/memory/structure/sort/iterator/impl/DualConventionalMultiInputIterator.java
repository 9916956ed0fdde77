/*
 * Presents two multi-input iterators to a merger as one range of input ids and routes every call
 * to the side that owns the id. The left's input count is read again on each next and getInput
 * call rather than stored, so the split follows whatever the left reports at that moment. reset
 * reaches both sides.
 */
package com.selrobex.memory.structure.sort.iterator.impl;

import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.input.TapeElementInputFactory;
import com.selrobex.memory.structure.sort.iterator.ConventionalMultiInputIterator;

/**
 * Two multi-input iterators as one: the left's inputs keep their ids, the right's follow them,
 * shifted by the left's input count.
 */
public class DualConventionalMultiInputIterator<I extends ConventionalMultiInputIterator<T, F>, T extends TapeElementInput, F extends TapeElementInputFactory<T>>
        implements ConventionalMultiInputIterator<T, F> {
    private final I mLeftIterator;
    private final I mRightIterator;

    public DualConventionalMultiInputIterator(final I theLeftIterator, final I theRightIterator) {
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
        // Ids below the left's count go to the left unchanged and the rest are shifted down, so
        // with 3 left inputs id 4 becomes the right's id 1. No upper bound is checked here.
        return theInputId < aLeftCount ? mLeftIterator.next(theInputId) : mRightIterator.next(theInputId - aLeftCount);
    }

    @Override
    public T getInput(final int theInputId) {
        final int aLeftCount = mLeftIterator.inputsCount();
        return theInputId < aLeftCount ? mLeftIterator.getInput(theInputId) : mRightIterator.getInput(theInputId - aLeftCount);
    }
}
