/*
 * Builds a data chain of five elements and an address chain of 8-byte slots that point at them in
 * reverse order. It then checks that the addressable iterator yields elements in slot order,
 * starting from the slot at the given address. It also checks that the iterator yields nothing
 * once the holder supplies an empty data chain.
 */
package com.selrobex.memory.structure.impl.array.sorted.iterator.skipping.addressable;

import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.impl.aggregator.accessor.MemoryBlockChainByteReaderWriter;
import com.selrobex.memory.structure.input.TapeElementInput;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Walks an address chain of (index, offset) slots over a data chain.
 */
public class MemoryAddressableTapeIteratorTest {
    @Test
    public void yieldsElementsInSlotOrderFromTheGivenSlot() throws Exception {
        // The blocks are 64 bytes, little-endian, with a 4096-byte allowance. With 64-byte blocks,
        // an address splits into block index address >> 6 and offset address & 63.
        final MemoryContext aContext = new MemoryContext(64, false, 1 << 12);
        final MemoryBlockChainFactory aFactory = new MemoryBlockChainFactory(aContext);
        final ObjectSupplier<MemoryBlockChain> aData = new ObjectSupplier<>();
        final ObjectSupplier<MemoryBlockChain> aAddresses = new ObjectSupplier<>();
        aData.set(aFactory.createMemoryBlockChain());
        aAddresses.set(aFactory.createMemoryBlockChain());
        aData.get().obtainNext();
        aData.get().obtainNext();
        aAddresses.get().obtainNext();
        final MemoryBlockChainByteReaderWriter aDataWriter = new MemoryBlockChainByteReaderWriter(aData, aContext);
        final MemoryBlockChainByteReaderWriter aAddressWriter = new MemoryBlockChainByteReaderWriter(aAddresses, aContext);
        // five 20-byte elements (a long and an int); the fourth crosses into block 1
        final long[] aAddressOf = new long[5];
        for (int i = 0; i < 5; i++) {
            aAddressOf[i] = aDataWriter.getPosition();
            // The first long is the element's length, 12, which covers the long and the int that
            // follow. drain checks that each input reports it.
            aDataWriter.writeLong(12L);
            aDataWriter.writeLong(100L * i);
            aDataWriter.writeInt(i);
            aData.get().incrementTotalElementsCount();
        }
        // slots point at the elements in reverse order
        for (int i = 4; i >= 0; i--) {
            // Each slot holds two ints, block index then offset. Element 3 at address 60 gives (0,
            // 60), and element 4 at address 80 gives (1, 16).
            aAddressWriter.writeInt((int) (aAddressOf[i] >> 6));
            aAddressWriter.writeInt((int) (aAddressOf[i] & 63));
        }

        // The 8 matches the slot width and the 3 is its log2.
        final MemoryAddressableTapeIterator aIterator = new MemoryAddressableTapeIterator(aContext, aAddresses, aData, 8, 3);
        aIterator.gotoAddress(0L);
        assertEquals(List.of(400L, 300L, 200L, 100L, 0L), drain(aIterator));
        // Address 24 starts the fourth slot, which points at element 1, so only elements 1 and 0
        // remain.
        aIterator.gotoAddress(3 * 8L);
        assertEquals(List.of(100L, 0L), drain(aIterator));
        // over an empty data chain the end is the start, so no slot is read
        aData.set(aFactory.createMemoryBlockChain());
        aIterator.gotoAddress(0L);
        assertFalse(aIterator.hasNext());
    }

    private static List<Long> drain(final MemoryAddressableTapeIterator theIterator) throws Exception {
        final List<Long> aValues = new ArrayList<>();
        while (theIterator.hasNext()) {
            final TapeElementInput aInput = theIterator.next();
            assertEquals(12L, aInput.length());
            // The input's body starts after the length, so readLong returns the 100 * i value.
            aValues.add(aInput.readLong());
        }
        return aValues;
    }
}
