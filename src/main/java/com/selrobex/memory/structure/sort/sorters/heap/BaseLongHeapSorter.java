/*
 * Orders inputs by the long value each one currently exposes, giving the heap sorter base class
 * the compare0 it calls with two input ids. initSorter must run before any comparison, since it
 * stores the sort direction and the comparator that compare0 relies on.
 */
package com.selrobex.memory.structure.sort.sorters.heap;

import com.selrobex.memory.structure.OutputCollector;
import com.selrobex.memory.structure.sort.LongComparator;
import com.selrobex.memory.structure.sort.SortOrder;
import com.selrobex.memory.structure.sort.iterator.LongMultiInputIterator;
import com.selrobex.memory.structure.sort.sorters.LongSorterInitiator;

abstract class BaseLongHeapSorter<I extends LongMultiInputIterator, O extends OutputCollector> extends BaseHeapSorter<I, O> implements LongSorterInitiator {
    private LongComparator mComparator;

    @Override
    protected int compare0(int theLeftInputId, int theRightInputId) {
        // Both ids index into mInput; the left id's value is always the comparator's first
        // argument.
        return mComparator.compare(mInput.longValue(theLeftInputId), mInput.longValue(theRightInputId));
    }

    @Override
    public void initSorter(SortOrder theDirection, LongComparator theComparator) {
        mDirection = theDirection;
        mComparator = theComparator;
    }
}
