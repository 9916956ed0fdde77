/*
 * Checks LongBinarySearcher over a BinaryIndex of 16-byte slots with the key at offset 8, first
 * ascending, then descending. A hit returns the slot index, and a miss returns minus the insertion
 * point minus one. The four-argument search with a false last argument returns -1 where the key
 * falls outside the searched range.
 */
package com.selrobex.memory.structure.search;

import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.impl.array.sorted.index.BinaryIndex;
import com.selrobex.memory.structure.impl.aggregator.accessor.MemoryBlockChainByteReaderWriter;
import com.selrobex.memory.structure.sort.SortOrder;
import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;

/**
 * Searches long keys in the 16-byte slots of an index.
 */
public class LongBinarySearcherTest {
    @Test
    public void findsKeysAscendingAndDescendingAndAnswersAbsentAndOutOfRange() throws IOException {
        final LongBinarySearcher aSearcher = new LongBinarySearcher();
        // initSorter sets order and comparator before init binds the index; both are called again
        // for the descending run.
        aSearcher.initSorter(SortOrder.ASC, Long::compare);
        aSearcher.init(index(10, 20, 30, 40, 50));
        assertEquals(2L, aSearcher.search(30L, 5L));
        assertEquals(4L, aSearcher.search(50L, 5L));
        // 35 lies between slots 2 and 3, so the insertion point is 3 and the result is -3 - 1 =
        // -4.
        assertEquals(-4L, aSearcher.search(0L, 35L, 5L, false));
        // 60 lies above all five keys, so the insertion point is 5 and the result is -6.
        assertEquals(-6L, aSearcher.search(60L, 5L));
        // The same 60 gives -1 here, with false as the last argument.
        assertEquals(-1L, aSearcher.search(0L, 60L, 5L, false));
        // With true the miss is -2, insertion point 1; with false it is -1.
        assertEquals(-2L, aSearcher.search(1L, 5L, 4L, true));
        assertEquals(-1L, aSearcher.search(1L, 5L, 4L, false));

        aSearcher.initSorter(SortOrder.DESC, Long::compare);
        aSearcher.init(index(50, 40, 30, 20, 10));
        assertEquals(1L, aSearcher.search(40L, 5L));
        assertEquals(4L, aSearcher.search(10L, 5L));
        // In descending order 35 comes after 50 and 40, so the insertion point is 2 and the result
        // is -3.
        assertEquals(-3L, aSearcher.search(35L, 5L));
        assertEquals(-1L, aSearcher.search(0L, 60L, 5L, false));
        assertEquals(-6L, aSearcher.search(5L, 5L));
    }

    /**
     * The caller's index: 16-byte slots over a block chain, the key at +8.
     */
    private static BinaryIndex index(final long... theKeys) throws IOException {
        // 64-byte blocks hold four 16-byte slots each; the two blocks obtained below give 128
        // bytes, enough for these five slots of 80 bytes.
        final MemoryContext aContext = new MemoryContext(64, true, 1 << 12);
        final ObjectSupplier<MemoryBlockChain> aChain = new ObjectSupplier<>();
        aChain.set(new MemoryBlockChainFactory(aContext).createMemoryBlockChain());
        aChain.get().obtainNext();
        aChain.get().obtainNext();
        final MemoryBlockChainByteReaderWriter aSource = new MemoryBlockChainByteReaderWriter(aChain, aContext);
        for (final long aKey : theKeys) {
            // The leading long of each slot is filler; the searcher's key is the second long.
            aSource.writeLong(-1L);
            aSource.writeLong(aKey);
        }
        // BinaryIndex is given as a lambda that hands out the same writer on every call.
        return () -> aSource;
    }
}
