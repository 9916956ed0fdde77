/*
 * Runs the quick sorters over slots written into memory blocks and checks both the resulting order
 * and that the result is a permutation of the input. Long sorters order fixed-size slots by a long
 * at an offset. Reference sorters order block/offset pairs by the int key of the element each pair
 * points to. The hash-table sorter orders address slots by partition hash, then hash, then that
 * key. Each case writes the slots, calls initSorter, gotoSource and sort in that order, and reads
 * the slots back through a writer over the same memory.
 */
package com.selrobex.memory.structure.sort.sorters.quick;

import com.selrobex.memory.accessor.ByteReaderWriter;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.Comparator;
import com.selrobex.memory.structure.Hasher;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.impl.aggregator.accessor.MemoryBlockChainByteReaderWriter;
import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.sort.SortOrder;
import com.selrobex.memory.util.Utilities;
import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sorts long slots, block references and hash-table slots.
 */
public class QuickSortersTest {
    /**
     * Elements and slots per reference and hash-table case; the long sorters use three times as
     * many slots.
     */
    private static final int COUNT = 60;
    /**
     * With a fixed seed and a fresh test instance per method under JUnit 4, every test sees the
     * same random sequence whatever order the tests run in.
     */
    private final Random mRandom = new Random(7);

    /**
     * The caller's comparator: an element's key is the int at the start of its body.
     */
    private static final Comparator KEY_COMPARATOR = new Comparator() {
        @Override
        public int compare(final TapeElementInput theLeft, final TapeElementInput theRight) {
            try {
                // Each call reads one int from both inputs, and compare cannot declare
                // IOException, so the exception is rethrown unchecked.
                return Integer.compare(theLeft.readInt(), theRight.readInt());
            } catch (final IOException theE) {
                throw Utilities.rethrow(theE);
            }
        }

        @Override
        public Hasher getHasher() {
            return null;
        }

        @Override
        public Hasher getPartitionHasher() {
            return null;
        }
    };

    @Test
    public void longSortersOrderSlotsByTheirLongAndMoveTheWholeSlot() throws IOException {
        // The 60-block chain writer serves as both sorter source and checking reader; the block
        // cases sort the raw first block of a one-block chain and check it through a writer over
        // that chain.
        final MemoryContext aChainContext = new MemoryContext(64, false, 1 << 20);
        final ByteReaderWriter aChain = new MemoryBlockChainByteReaderWriter(chain(aChainContext, 60), aChainContext);
        final MemoryContext aBlockContext = new MemoryContext(8192, true, 1 << 20);
        final ObjectSupplier<MemoryBlockChain> aBlockChain = chain(aBlockContext, 1);
        final ByteReaderWriter aBlock = new MemoryBlockChainByteReaderWriter(aBlockChain, aBlockContext);
        for (final SortOrder aOrder : SortOrder.values()) {
            sortLongs(new LongByteAccessorQuickSorter(), aChain, aChain, 16, 8, aOrder);
            sortLongs(new LongMemoryBlockQuickSorter(), aBlockChain.get().get(0), aBlock, 16, 8, aOrder);
            // The 32 and 16 given here are the same slot size and offset this call writes.
            sortLongs(new LongMemoryBlockQuickSorter(32, 5, 16), aBlockChain.get().get(0), aBlock, 32, 16, aOrder);
        }
    }

    @Test
    public void conventionalSortersOrderReferencesByTheirElements() throws IOException {
        final MemoryContext aContext = new MemoryContext(64, true, 1 << 20);
        final ObjectSupplier<MemoryBlockChain> aData = chain(aContext, 20);
        // Addresses are recorded in writing order, so they ascend, and a sorted copy of any
        // reordering must equal them exactly.
        final long[] aAddresses = fillData(aContext, aData);
        final ObjectSupplier<MemoryBlockChain> aSlots = chain(aContext, 10);
        final MemoryContext aBlockContext = new MemoryContext(1024, true, 1 << 20);
        final ObjectSupplier<MemoryBlockChain> aBlockSlots = chain(aBlockContext, 1);
        final MemoryBlockChainFactory aFactory = new MemoryBlockChainFactory(aContext);
        final ByteReaderWriter aSlotsWriter = new MemoryBlockChainByteReaderWriter(aSlots, aContext);
        sortReferences(new ConventionalByteAccessorBlockBaseSorter(aContext, aData, aFactory), aSlotsWriter, aSlotsWriter, aContext, aData,
                aAddresses, SortOrder.ASC);
        sortReferences(new ConventionalMemoryBlockBaseSorter(aContext, aData, aFactory), aBlockSlots.get().get(0),
                new MemoryBlockChainByteReaderWriter(aBlockSlots, aBlockContext), aContext, aData, aAddresses, SortOrder.DESC);
    }

    @Test
    public void hashTableSorterOrdersByPartitionHashThenHashThenElement() throws IOException {
        final MemoryContext aContext = new MemoryContext(64, true, 1 << 20);
        final ObjectSupplier<MemoryBlockChain> aData = chain(aContext, 20);
        final long[] aAddresses = fillData(aContext, aData);
        final MemoryBlockChainByteReaderWriter aDataReader = new MemoryBlockChainByteReaderWriter(aData, aContext);
        final MemoryContext aBlockContext = new MemoryContext(1024, true, 1 << 20);
        final ObjectSupplier<MemoryBlockChain> aSlots = chain(aBlockContext, 1);
        final ByteReaderWriter aWriter = new MemoryBlockChainByteReaderWriter(aSlots, aBlockContext);
        // Two partition hashes and two hashes, so most slots tie on both and are ordered by element.
        for (final long aAddress : aAddresses) {
            // Each slot holds the full element address as one long, then the hash, then the
            // partition hash, which is the order the check below reads them in.
            aWriter.writeLong(aAddress);
            aWriter.writeInt(mRandom.nextInt(2));
            aWriter.writeInt(mRandom.nextInt(2));
        }
        final HashTableQuickSorter aSorter = new HashTableQuickSorter(aContext, true, aData);
        // The sorter always runs ascending, whatever direction it is given.
        aSorter.initSorter(SortOrder.DESC, KEY_COMPARATOR);
        aSorter.gotoSource(aSlots.get().get(0));
        aSorter.sort(0, COUNT);
        aWriter.setPosition(0L);
        final long[] aSorted = new long[COUNT];
        long aPrevious = Long.MIN_VALUE;
        for (int i = 0; i < COUNT; i++) {
            aSorted[i] = aWriter.readLong();
            final int aHash = aWriter.readInt();
            // Packs a slot into one comparable long: partition hash times 2^40, plus hash times
            // 2^20, plus the key. Keys lie in -20..19, so each field outweighs the next. For
            // example, partition 1, hash 0 and key -5 give 2^40 - 5, which is above partition 0,
            // hash 1 and key 19 at 2^20 + 19.
            final long aKey = ((long) aWriter.readInt() << 40) + ((long) aHash << 20) + keyAt(aDataReader, aSorted[i]);
            assertTrue(aPrevious <= aKey);
            aPrevious = aKey;
        }
        Arrays.sort(aSorted);
        // Equality with the originals shows that no slot was lost or duplicated.
        assertArrayEquals(aAddresses, aSorted);
        aSorter.dispose();
    }

    private <S> void sortLongs(final LongBaseQuickSorter<S> theSorter, final S theSource, final ByteReaderWriter theWriter,
            final int theSlotSize, final int theOffset, final SortOrder theOrder) throws IOException {
        // The remainder keeps the sign of nextLong, so values lie in -999..999 and can be negative
        // or repeated.
        final long[] aValues = new long[COUNT * 3];
        for (int i = 0; i < aValues.length; i++) {
            aValues[i] = mRandom.nextLong() % 1000;
            theWriter.setPosition((long) i * theSlotSize);
            // The complement at the slot start records which value the slot carried, so finding
            // ~value beside each sorted value shows that whole slots moved, not just the sort key.
            theWriter.writeLong(~aValues[i]);
            theWriter.setPosition((long) i * theSlotSize + theOffset);
            theWriter.writeLong(aValues[i]);
        }
        theSorter.initSorter(theOrder, Long::compare);
        theSorter.gotoSource(theSource);
        theSorter.sort(0, aValues.length);
        Arrays.sort(aValues);
        for (int i = 0; i < aValues.length; i++) {
            final long aExpected = aValues[theOrder == SortOrder.ASC ? i : aValues.length - 1 - i];
            theWriter.setPosition((long) i * theSlotSize + theOffset);
            assertEquals(aExpected, theWriter.readLong());
            theWriter.setPosition((long) i * theSlotSize);
            assertEquals(~aExpected, theWriter.readLong());
        }
    }

    private static <S> void sortReferences(final BaseConventionalQuickSorter<S> theSorter, final S theSource, final ByteReaderWriter theSlots,
            final MemoryContext theContext, final ObjectSupplier<MemoryBlockChain> theData, final long[] theAddresses, final SortOrder theOrder)
            throws IOException {
        for (final long aAddress : theAddresses) {
            // Each reference is two ints: the block index, which is the address shifted right by
            // the block-size bit position, and the offset, which is the address masked. With a bit
            // position of 6, address 200 becomes block 3, offset 8.
            theSlots.writeInt((int) (aAddress >> theContext.getBlockSizeBitPosition()));
            theSlots.writeInt((int) (aAddress & theContext.getBlockSizeMask()));
        }
        theSorter.initSorter(theOrder, KEY_COMPARATOR);
        theSorter.gotoSource(theSource);
        theSorter.sort(0, COUNT);
        theSlots.setPosition(0L);
        final MemoryBlockChainByteReaderWriter aDataReader = new MemoryBlockChainByteReaderWriter(theData, theContext);
        final long[] aSorted = new long[COUNT];
        for (int i = 0; i < COUNT; i++) {
            // Rebuilds each address from its block index and offset, reversing the split made
            // above.
            aSorted[i] = ((long) theSlots.readInt() << theContext.getBlockSizeBitPosition()) + theSlots.readInt();
            final int aSign = theOrder == SortOrder.ASC ? 1 : -1;
            // aSign flips the comparison for descending order; equal neighbouring keys pass in
            // either direction.
            assertTrue(i == 0 || aSign * Integer.compare(keyAt(aDataReader, aSorted[i - 1]), keyAt(aDataReader, aSorted[i])) <= 0);
        }
        Arrays.sort(aSorted);
        assertArrayEquals(theAddresses, aSorted);
        theSorter.dispose();
    }

    /**
     * Obtains all requested blocks up front and fails the test if any cannot be obtained; the
     * holder is what writers and sorters share.
     */
    private static ObjectSupplier<MemoryBlockChain> chain(final MemoryContext theContext, final int theBlocksCount) {
        final ObjectSupplier<MemoryBlockChain> aHolder = new ObjectSupplier<>();
        aHolder.set(new MemoryBlockChainFactory(theContext).createMemoryBlockChain());
        for (int i = 0; i < theBlocksCount; i++) {
            assertTrue(aHolder.get().obtainNext());
        }
        return aHolder;
    }

    /**
     * Writes COUNT elements of a random int key and 0 to 6 padding bytes, so some cross a block
     * boundary, and returns their addresses.
     */
    private long[] fillData(final MemoryContext theContext, final ObjectSupplier<MemoryBlockChain> theData) throws IOException {
        final MemoryBlockChainByteReaderWriter aWriter = new MemoryBlockChainByteReaderWriter(theData, theContext);
        final long[] aAddresses = new long[COUNT];
        for (int i = 0; i < COUNT; i++) {
            aAddresses[i] = aWriter.getPosition();
            // The leading long is the body length, the 4-byte key plus i % 7 padding, so element 3
            // writes 7 followed by its key and 3 zero bytes.
            aWriter.writeLong(4 + i % 7);
            aWriter.writeInt(mRandom.nextInt(40) - 20);
            aWriter.write(new byte[i % 7]);
            theData.get().incrementTotalElementsCount();
        }
        return aAddresses;
    }

    private static int keyAt(final MemoryBlockChainByteReaderWriter theData, final long theAddress) throws IOException {
        // Skips the length long at the element's start to reach the key.
        theData.setPosition(theAddress + Long.BYTES);
        return theData.readInt();
    }
}
