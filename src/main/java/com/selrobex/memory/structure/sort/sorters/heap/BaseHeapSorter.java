package com.selrobex.memory.structure.sort.sorters.heap;

import com.selrobex.common.base.Disposable;
import com.selrobex.memory.structure.OutputCollector;
import com.selrobex.memory.structure.sort.SortOrder;
import com.selrobex.memory.structure.sort.iterator.LongMultiInputIterator;

/**
 * Merges the sorted inputs of a multi-input iterator with a binary heap of input ids, ordered by
 * compare0 (reversed for DESC). The input just emitted is moved on only before the next one is
 * picked, so the element it emitted stays readable until then.
 */
public abstract class BaseHeapSorter<I extends LongMultiInputIterator, O extends OutputCollector> implements Disposable {
    protected I mInput;
    protected O mOutput;
    protected SortOrder mDirection;

    private int mChunkSize = 1;
    private int[] mHeap = new int[0];
    private int mHeapSize;
    private boolean mStarted;
    private boolean mEmittedPending;

    /**
     * Merges theInput into theOutput from the start; the inputs are reset on the first assemble.
     */
    public void resetTo(final I theInput, final O theOutput) {
        mInput = theInput;
        mOutput = theOutput;
        mStarted = false;
    }

    public void setChunkSize(final int theChunkSize) {
        mChunkSize = theChunkSize;
    }

    /**
     * Emits up to one chunk of elements.
     *
     * @return true only when there was nothing left to emit
     */
    public boolean assemble() {
        if (!mStarted) {
            start();
        }
        int aEmittedCount = 0;
        while (aEmittedCount < mChunkSize) {
            if (mEmittedPending) {
                mEmittedPending = false;
                if (!mInput.next(mHeap[0])) {
                    mHeap[0] = mHeap[--mHeapSize];
                }
                siftDown(0);
            }
            if (mHeapSize == 0) {
                break;
            }
            mEmittedPending = true;
            if (emitElement(mHeap[0])) {
                aEmittedCount++;
            }
        }
        return aEmittedCount == 0;
    }

    /**
     * Emits every element left.
     */
    public void assembleAll() {
        while (!assemble()) {
            // each call emits a chunk
        }
    }

    @Override
    public void dispose() {
        mInput = null;
        mOutput = null;
        mHeap = new int[0];
        mHeapSize = 0;
        mStarted = false;
    }

    protected abstract int compare0(int theLeftInputId, int theRightInputId);

    /**
     * @return true when the element of the input was emitted
     */
    protected abstract boolean emitElement(int theInputId);

    private void start() {
        mStarted = true;
        mEmittedPending = false;
        mInput.reset();
        final int aInputsCount = mInput.inputsCount();
        if (mHeap.length < aInputsCount) {
            mHeap = new int[aInputsCount];
        }
        mHeapSize = 0;
        for (int i = 0; i < aInputsCount; i++) {
            if (mInput.next(i)) {
                mHeap[mHeapSize++] = i;
            }
        }
        for (int i = mHeapSize / 2 - 1; i >= 0; i--) {
            siftDown(i);
        }
    }

    private void siftDown(final int theIndex) {
        int aIndex = theIndex;
        while (true) {
            final int aLeft = 2 * aIndex + 1;
            if (aLeft >= mHeapSize) {
                return;
            }
            final int aRight = aLeft + 1;
            final int aChild = aRight < mHeapSize && compare(mHeap[aRight], mHeap[aLeft]) < 0 ? aRight : aLeft;
            if (compare(mHeap[aChild], mHeap[aIndex]) >= 0) {
                return;
            }
            final int aId = mHeap[aIndex];
            mHeap[aIndex] = mHeap[aChild];
            mHeap[aChild] = aId;
            aIndex = aChild;
        }
    }

    private int compare(final int theLeftInputId, final int theRightInputId) {
        final int aResult = compare0(theLeftInputId, theRightInputId);
        return mDirection == SortOrder.DESC ? -aResult : aResult;
    }
}
