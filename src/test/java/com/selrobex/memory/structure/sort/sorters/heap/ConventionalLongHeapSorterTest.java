/*
 * Checks a heap sorter that merges an address area's sorted partitions into one stream passed to a
 * callback. With chunk size 1, each assemble call passes one element and returns false, and the
 * call after the last element returns true. The sorter is then reinitialised for descending order
 * with a larger chunk and an empty partition.
 */
package com.selrobex.memory.structure.sort.sorters.heap;

import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.sort.SortOrder;
import com.selrobex.memory.structure.sort.iterator.impl.longiterator.AddressInputs;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.selrobex.memory.structure.sort.iterator.impl.longiterator.AddressInputs.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Merges the sorted partition blocks of an address area.
 */
public class ConventionalLongHeapSorterTest {
    @Test
    public void mergesPartitionsAscendingOneElementPerAssembleAndDescending() throws Exception {
        final AddressInputs aInputs = new AddressInputs();
        final TapeElementInput[] aLast = new TapeElementInput[1];
        final List<Long> aOut = new ArrayList<>();
        final ConventionalLongHeapSorter aSorter = new ConventionalLongHeapSorter();

        aSorter.initSorter(SortOrder.ASC, Long::compare);
        aSorter.setChunkSize(1);
        // The three partitions interleave the keys 0 to 9, so the i-th assemble must emit exactly
        // i.
        aSorter.resetTo(aInputs.iterator(new long[]{1, 4, 7}, new long[]{2, 5, 8}, new long[]{0, 3, 6, 9}), theInput -> aLast[0] = theInput);
        for (long i = 0; i < 10; i++) {
            assertFalse(aSorter.assemble());
            // the emitted element stays readable after assemble returns
            assertEquals(i, key(aLast[0]));
        }
        assertTrue(aSorter.assemble());

        aSorter.initSorter(SortOrder.DESC, Long::compare);
        aSorter.setChunkSize(4);
        // For descending order each partition is given in descending order, and the empty second
        // partition must not end the merge.
        aSorter.resetTo(aInputs.iterator(new long[]{7, 4, 1}, new long[]{}, new long[]{8, 5, 2}, new long[]{9, 6, 3, 0}), theInput -> aOut.add(key(theInput)));
        aSorter.assembleAll();
        assertEquals(List.of(9L, 8L, 7L, 6L, 5L, 4L, 3L, 2L, 1L, 0L), aOut);
    }
}
