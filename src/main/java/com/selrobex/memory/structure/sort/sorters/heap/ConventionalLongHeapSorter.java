/*
 * Completes the long-value heap sorter by passing the chosen input's current tape element to a
 * conventional output collector.
 */
package com.selrobex.memory.structure.sort.sorters.heap;

import com.selrobex.memory.structure.ConventionalOutputCollector;
import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.sort.iterator.ConventionalLongMultiInputIterator;

public final class ConventionalLongHeapSorter extends BaseLongHeapSorter<ConventionalLongMultiInputIterator, ConventionalOutputCollector<TapeElementInput>> {
    @Override
    protected boolean emitElement(int theInputId) {
        mOutput.collect(mInput.getInput(theInputId));
        // This override returns true for every input id.
        return true;
    }
}
