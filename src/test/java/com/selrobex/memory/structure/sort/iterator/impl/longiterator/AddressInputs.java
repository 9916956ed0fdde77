/*
 * Builds inputs for AddressConventionalLongInputIterator in tests. Each call makes a fresh address
 * area with one partition per run. Every long is written twice: as an element of a data chain
 * shared across calls, and as an (address, value) slot in its run's partition, whose header
 * records the slot count. key reads an element's long body back from position 0.
 */
package com.selrobex.memory.structure.sort.iterator.impl.longiterator;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.impl.aggregator.accessor.MemoryBlockChainByteReaderWriter;
import com.selrobex.memory.structure.impl.hashtable.AddressArea;
import com.selrobex.memory.structure.input.TapeElementInput;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The caller's part for the address inputs: a data chain of elements whose body is one long, and
 * address areas whose partition blocks hold 16-byte (address, long) slots.
 */
public final class AddressInputs {
    /**
     * 64-byte blocks hold four 16-byte elements, or four slots per partition, so each run fits at
     * most four longs.
     */
    private final MemoryContext mContext = new MemoryContext(64, true, 1 << 16);
    private final MemoryBlockChainFactory mFactory = new MemoryBlockChainFactory(mContext);
    /**
     * One data chain is shared by every call and by the iterators built here; it is set once in
     * the constructor.
     */
    private final ObjectSupplier<MemoryBlockChain> mData = new ObjectSupplier<>();

    public AddressInputs() {
        mData.set(mFactory.createMemoryBlockChain());
    }

    /**
     * Returns an iterator with one input per run, each run's longs in slot order.
     */
    public AddressConventionalLongInputIterator iterator(final long[]... theRuns) throws IOException {
        final MemoryBlockChainByteReaderWriter aWriter = new MemoryBlockChainByteReaderWriter(mData, mContext);
        final AddressArea aArea = new AddressArea(mFactory);
        aArea.gotoArea(aArea.createArea());
        aArea.createPartitions(theRuns.length);
        for (int i = 0; i < theRuns.length; i++) {
            final MemoryBlock aBlock = aArea.getPartition(i);
            for (int j = 0; j < theRuns[i].length; j++) {
                // Addresses come from the chain's element count, so successive calls append. The
                // element at count 4, for example, starts at 64.
                final long aAddress = mData.get().getTotalElementsCount() * 16;
                // A block is obtained whenever an element starts one; 16-byte elements in 64-byte
                // blocks never straddle two.
                if (aAddress % 64 == 0) {
                    mData.get().obtainNext();
                }
                aWriter.setPosition(aAddress);
                // The element is an 8-byte length of 8 followed by the long itself.
                aWriter.writeLong(8L);
                aWriter.writeLong(theRuns[i][j]);
                mData.get().incrementTotalElementsCount();
                // Slot j of the run holds the element's address at j * 16 and its value at j * 16
                // + 8.
                aBlock.putLong(j * 16, aAddress);
                aBlock.putLong(j * 16 + 8, theRuns[i][j]);
            }
            // The header's int at 0 holds how many slots the run filled.
            aBlock.getHeader().putInt(0L, theRuns[i].length);
        }
        return new AddressConventionalLongInputIterator(mData, aArea, mContext);
    }

    /**
     * Reads the long body of an element.
     */
    public static long key(final TapeElementInput theInput) {
        try {
            // The position is reset so the body's long is read no matter what earlier reads left
            // behind.
            theInput.setPosition(0L);
            return theInput.readLong();
        } catch (final IOException theE) {
            // The IOException is rethrown unchecked so key can be called where checked exceptions
            // are not allowed.
            throw new UncheckedIOException(theE);
        }
    }
}
