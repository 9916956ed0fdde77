/*
 * Checks that a dual iterator joins two address iterators into one multi-input iterator, numbering
 * the left side's inputs first and the right side's after them, and that a heap sorter can merge
 * the joined inputs. The left side is read alone first, then the joined view is reset, read input
 * by input, and handed to the sorter.
 */
package com.selrobex.memory.structure.sort.iterator.impl.longiterator;

import com.selrobex.memory.structure.sort.SortOrder;
import com.selrobex.memory.structure.sort.sorters.heap.ConventionalLongHeapSorter;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.selrobex.memory.structure.sort.iterator.impl.longiterator.AddressInputs.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Two address iterators as one multi-input iterator.
 */
public class DualConventionalLongMultiInputIteratorTest {
    @Test
    public void inputsGiveLongAndElementOnBothSidesAndMerge() throws Exception {
        final AddressInputs aInputs = new AddressInputs();
        // The left side holds two inputs and the right side one, each array being one input's keys
        // in ascending order.
        final AddressConventionalLongInputIterator aLeft = aInputs.iterator(new long[]{10, 30}, new long[]{20});
        final AddressConventionalLongInputIterator aRight = aInputs.iterator(new long[]{5, 25});

        aLeft.reset();
        assertEquals(2, aLeft.inputsCount());
        assertTrue(aLeft.next(1));
        assertEquals(20L, aLeft.longValue(1));
        assertEquals(20L, key(aLeft.getInput(1)));
        assertFalse(aLeft.next(1));

        final DualConventionalLongMultiInputIterator aDual = new DualConventionalLongMultiInputIterator(aLeft, aRight);
        aDual.reset();
        // Two left inputs plus one right input give three, so index 2 is the right side's only
        // input.
        assertEquals(3, aDual.inputsCount());
        assertTrue(aDual.next(0));
        // The first next on input 2 reads 5 and the second reads 25, so longValue reports 25 and a
        // third next finds the input exhausted.
        assertTrue(aDual.next(2));
        assertTrue(aDual.next(2));
        assertEquals(25L, aDual.longValue(2));
        assertEquals(25L, key(aDual.getInput(2)));
        // each input keeps its own reader
        assertEquals(10L, aDual.longValue(0));
        assertEquals(10L, key(aDual.getInput(0)));
        assertFalse(aDual.next(2));

        final List<Long> aOut = new ArrayList<>();
        final ConventionalLongHeapSorter aSorter = new ConventionalLongHeapSorter();
        aSorter.initSorter(SortOrder.ASC, Long::compare);
        aSorter.setChunkSize(2);
        aSorter.resetTo(aDual, theInput -> aOut.add(key(theInput)));
        aSorter.assembleAll();
        assertEquals(List.of(5L, 10L, 20L, 25L, 30L), aOut);
    }
}
