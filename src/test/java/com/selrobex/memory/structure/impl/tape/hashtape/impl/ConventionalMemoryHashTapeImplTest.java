package com.selrobex.memory.structure.impl.tape.hashtape.impl;

import com.selrobex.common.io.ByteReader;
import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.memoryblock.MemoryTypeUsageStrategy;
import com.selrobex.memory.structure.Comparator;
import com.selrobex.memory.structure.Hasher;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.impl.aggregator.accessor.MemoryBlockChainByteReaderWriter;
import com.selrobex.memory.structure.impl.hashtable.AddressArea;
import com.selrobex.memory.structure.impl.hashtable.MemoryBlockArea;
import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.input.impl.MemoryTapeElementInput;
import com.selrobex.memory.structure.openaddressing.ConventionalOpenAddressingTable;
import com.selrobex.memory.structure.openaddressing.OpenAddressingIterator;
import com.selrobex.memory.util.Utilities;
import org.junit.Test;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Puts elements of a data chain into a conventional hash tape of 256-byte partitions (16 slots,
 * full at 12) as a caller does. An element's body is an 8-byte key; outside uniqueness mode a
 * header tail follows: next, last, count and the mode byte 1. The key is its own partition hash.
 */
public class ConventionalMemoryHashTapeImplTest {
    private static final int BLOCK_SIZE = 256;

    private final MemoryContext mDataContext = new MemoryContext(BLOCK_SIZE, true, 1 << 20);
    private final MemoryBlockChain mDataChain = new MemoryBlockChainFactory(mDataContext).createMemoryBlockChain();
    private final ObjectSupplier<MemoryBlockChain> mDataChainHolder = new ObjectSupplier<>();
    private final MemoryBlockChainByteReaderWriter mDataWriter = new MemoryBlockChainByteReaderWriter(mDataChainHolder, mDataContext);
    private final MemoryTapeElementInput mKeyReader = new MemoryTapeElementInput(mDataContext);
    private AddressArea mArea;
    private MemoryBlockArea mOverFlowArea;
    private ConventionalMemoryHashTapeImpl mTape;
    private boolean mUniquenessMode;

    private static long key(final ByteReader theReader) {
        try {
            theReader.setPosition(0L);
            return theReader.readLong();
        } catch (final IOException theE) {
            throw new UncheckedIOException(theE);
        }
    }

    private static final Hasher HASHER = theReader -> (int) (key(theReader) * 31);
    private static final Hasher PARTITION_HASHER = theReader -> (int) key(theReader);

    private static final Comparator KEY_COMPARATOR = new Comparator() {
        @Override
        public int compare(final TapeElementInput theLeft, final TapeElementInput theRight) {
            return Long.compare(key(theLeft), key(theRight));
        }

        @Override
        public Hasher getHasher() {
            return HASHER;
        }

        @Override
        public Hasher getPartitionHasher() {
            return PARTITION_HASHER;
        }
    };

    /**
     * Hashes every byte of the reader it is given, as the plainest hasher a caller writes does.
     */
    private static final Hasher WHOLE_READER_HASHER = theReader -> {
        try {
            final byte[] aBytes = new byte[(int) theReader.length()];
            theReader.setPosition(0L);
            theReader.read(aBytes);
            return Arrays.hashCode(aBytes);
        } catch (final IOException theE) {
            throw new UncheckedIOException(theE);
        }
    };

    private static final Comparator WHOLE_READER_COMPARATOR = new Comparator() {
        @Override
        public int compare(final TapeElementInput theLeft, final TapeElementInput theRight) {
            return KEY_COMPARATOR.compare(theLeft, theRight);
        }

        @Override
        public Hasher getHasher() {
            return WHOLE_READER_HASHER;
        }

        @Override
        public Hasher getPartitionHasher() {
            return WHOLE_READER_HASHER;
        }
    };

    private void createTape(final boolean theUniquenessMode) {
        createTape(theUniquenessMode, KEY_COMPARATOR, 64);
    }

    private void createTape(final boolean theUniquenessMode, final Comparator theComparator, final int theBlocksCount) {
        mUniquenessMode = theUniquenessMode;
        mDataChainHolder.set(mDataChain);
        final MemoryContext aContext = new MemoryContext(BLOCK_SIZE, true, theBlocksCount * BLOCK_SIZE);
        final MemoryBlockChainFactory aFactory = new MemoryBlockChainFactory(aContext);
        mArea = new AddressArea(aFactory);
        mOverFlowArea = new MemoryBlockArea(aFactory);
        mTape = new ConventionalMemoryHashTapeImpl(mArea, mOverFlowArea, aContext, 1, theComparator,
                mDataChainHolder, MemoryTypeUsageStrategy.DIRECT);
        mTape.setUniquenessMode(theUniquenessMode);
        mTape.createTape();
    }

    /**
     * Writes an element past the last one; the chain counts it only once it is put.
     */
    private long write(final long theKey) throws IOException {
        final long aAddress = mDataWriter.getPosition();
        final long aLength = mUniquenessMode ? 8 : 8 + 25;
        while (mDataWriter.length() < aAddress + 8 + aLength) {
            mDataChain.setCurrentBlock(mDataChain.size() - 1);
            assertTrue(mDataChain.obtainNext());
        }
        mDataWriter.writeLong(aLength);
        mDataWriter.writeLong(theKey);
        if (!mUniquenessMode) {
            mDataWriter.writeLong(-1L);
            mDataWriter.writeLong(aAddress);
            mDataWriter.writeLong(1L);
            mDataWriter.writeByte((byte) 1);
        }
        return aAddress;
    }

    /**
     * Puts a new element with the key and returns the put result.
     */
    private int put(final long theKey) throws IOException {
        final long aAddress = write(theKey);
        mKeyReader.init(mDataChain, aAddress, !mUniquenessMode);
        mTape.initContext(mKeyReader);
        if (!mTape.checkExpansionThreshold()) {
            assertTrue(HashTableUtil.resizeHashTable(mArea, mDataChain, mTape));
        }
        mDataChain.incrementTotalElementsCount();
        final int aCell = mTape.getInitiatedOpenAddressingTable().putIfAbsent(aAddress, mTape.getHashCode());
        mTape.updatePartitionHashCode(mTape.getPartition(), aCell);
        return aCell;
    }

    private long readLong(final long theAddress) throws IOException {
        mDataWriter.setPosition(theAddress);
        return mDataWriter.readLong();
    }

    private Set<Long> storedAddresses() {
        final Set<Long> aAddresses = new HashSet<>();
        final ConventionalOpenAddressingTable<MemoryBlock> aTable = mTape.getOpenAddressingTable();
        for (final Iterable<MemoryBlock> aArea : java.util.List.of(mArea, mOverFlowArea)) {
            for (final MemoryBlock aBlock : aArea) {
                aTable.setMemoryAccessor(aBlock);
                final OpenAddressingIterator aIterator = aTable.iterator();
                while (aIterator.hasNext()) {
                    aAddresses.add(aBlock.getLong(aIterator.slotAddress()));
                }
            }
        }
        return aAddresses;
    }

    @Test
    public void equalKeysAreFoundAcrossAnAddressingResize() throws IOException {
        createTape(false);
        for (long aKey = 0; aKey < 40; aKey++) {
            assertTrue(put(aKey) > 0);
        }
        assertTrue(mArea.getPartitionsCount() >= 4);
        assertEquals(0, mOverFlowArea.getMemoryBlocksCount());
        for (long aKey = 0; aKey < 40; aKey++) {
            assertTrue(put(aKey) < 0);
        }
        assertEquals(40, storedAddresses().size());
        // Every slot carries the partition hash of its key.
        for (int aId = 0; aId < mArea.getPartitionsCount(); aId++) {
            final MemoryBlock aPartition = mArea.getPartition(aId);
            final ConventionalOpenAddressingTable<MemoryBlock> aTable = mTape.getOpenAddressingTable();
            aTable.setMemoryAccessor(aPartition);
            final OpenAddressingIterator aIterator = aTable.iterator();
            while (aIterator.hasNext()) {
                final int aPartitionHash = aPartition.getInt(aIterator.slotAddress() + 12);
                assertEquals(readLong(aPartition.getLong(aIterator.slotAddress()) + 8), aPartitionHash);
                assertEquals(aId, HashTableUtil.calculateIntPartition(aPartitionHash, mArea.getPartitionsCount()));
            }
        }
    }

    @Test
    public void hashersOverTheWholeReaderFindKeysAcrossAReinsertResize() throws IOException {
        // With one block free, the resize to 2 partitions re-inserts the data chain.
        createTape(false, WHOLE_READER_COMPARATOR, 2);
        for (long aKey = 0; aKey < 13; aKey++) {
            assertTrue(put(aKey) > 0);
        }
        assertEquals(2, mArea.getPartitionsCount());
        for (long aKey = 0; aKey < 13; aKey++) {
            assertTrue(put(aKey) < 0);
        }
    }

    /**
     * Key 1 is put, its partition overflows, and key 1 is put again as a second header element.
     * The next resize re-inserts the data chain, where both meet.
     */
    private long[] putAKeyTwiceAcrossAnOverflow() throws IOException {
        final long aFirst = mDataWriter.getPosition();
        put(1L);
        // Keys of 3 modulo 4 share key 1's partition until there are 4 partitions.
        long aKey = 3L;
        for (int i = 0; i < 12; i++, aKey += 4) {
            assertTrue(put(aKey) > 0);
        }
        assertEquals(2, mArea.getPartitionsCount());
        assertEquals(1, mOverFlowArea.getMemoryBlocksCount());
        final long aSecond = mDataWriter.getPosition();
        assertTrue(put(1L) > 0);
        for (int i = 0; i < 11; i++, aKey += 4) {
            put(aKey);
        }
        assertEquals(4, mArea.getPartitionsCount());
        return new long[]{aFirst, aSecond};
    }

    @Test
    public void reinsertingTheDataChainMergesHeaderElementsOfOneKey() throws IOException {
        createTape(false);
        final long[] aElements = putAKeyTwiceAcrossAnOverflow();
        final long aFirst = aElements[0];
        final long aSecond = aElements[1];
        final Set<Long> aStored = storedAddresses();
        assertTrue(aStored.contains(aFirst));
        assertFalse(aStored.contains(aSecond));
        // The first element's tail: next and last point at the second, count 2; the second is merged.
        assertEquals(aSecond, readLong(aFirst + 8 + 8));
        assertEquals(aSecond, readLong(aFirst + 8 + 16));
        assertEquals(2L, readLong(aFirst + 8 + 24));
        mDataWriter.setPosition(aSecond + 8 + 32);
        assertEquals(2, mDataWriter.readByte());
        assertTrue(put(1L) < 0);
    }

    /**
     * Key 0's second header absorbs the third on the re-insert resize to 4 partitions, as the
     * first sits in a block that has overflowed by then. The resize to 6 merges the second, with
     * its chain, into the first, and then the fourth.
     */
    @Test
    public void mergingAHeaderWithItsOwnChainKeepsEveryElementReachable() throws IOException {
        createTape(false);
        final long[] aHeaders = new long[4];
        aHeaders[0] = mDataWriter.getPosition();
        put(0L);
        // Multiples of 4 share partition 0 of 1, 2 and 4 partitions.
        for (long aKey = 4; aKey <= 44; aKey += 4) {
            put(aKey);
        }
        for (int i = 1; i < 3; i++) {
            aHeaders[i] = mDataWriter.getPosition();
            put(0L);
        }
        // Keys of 2 modulo 4 fill partition 0 of 2.
        for (long aKey = 2; aKey <= 46; aKey += 4) {
            put(aKey);
        }
        assertEquals(4, mArea.getPartitionsCount());
        aHeaders[3] = mDataWriter.getPosition();
        put(0L);
        put(50L);
        assertEquals(6, mArea.getPartitionsCount());
        // The chain from the head walks every header of key 0, ending at the head's last.
        long aElement = aHeaders[0];
        for (int i = 1; i < 4; i++) {
            aElement = readLong(aElement + 8 + 8);
            assertEquals(aHeaders[i], aElement);
        }
        assertEquals(-1L, readLong(aElement + 8 + 8));
        assertEquals(aHeaders[3], readLong(aHeaders[0] + 8 + 16));
        assertEquals(4L, readLong(aHeaders[0] + 8 + 24));
    }

    @Test
    public void uniquenessModeKeepsTheFirstElementOfAKey() throws IOException {
        createTape(true);
        final long[] aElements = putAKeyTwiceAcrossAnOverflow();
        final Set<Long> aStored = storedAddresses();
        assertTrue(aStored.contains(aElements[0]));
        assertFalse(aStored.contains(aElements[1]));
        assertEquals(mDataChain.getTotalElementsCount() - 1, aStored.size());
        assertTrue(put(1L) < 0);
    }

    /**
     * Keys 100, 110, ..., 230 split over partitions 0 and 2 of 4, so their repeats are found, but
     * all meet in partition 0 of 10, where every repeat pass overflows again. With 5 of 15 blocks
     * used, the resize to 10 acquires 10 blocks, its re-insert runs out of memory, and the 4 old
     * partitions have to be restored.
     */
    @Test
    public void aFailedReinsertResizeKeepsTheOldPartitions() throws IOException {
        createTape(true, KEY_COMPARATOR, 15);
        for (long aKey = 1; aKey <= 21; aKey += 4) {
            put(aKey);
        }
        // Key 48 overflows partition 0 of 4; key 3 makes all 4 partitions non-empty.
        for (long aKey = 0; aKey <= 48; aKey += 4) {
            put(aKey);
        }
        put(3L);
        for (int aPass = 0; aPass < 6; aPass++) {
            for (long aKey = 100; aKey < 240; aKey += 10) {
                put(aKey);
            }
        }
        assertEquals(1, mOverFlowArea.getMemoryBlocksCount());
        assertFalse(mTape.resize());
        assertEquals(4, mArea.getPartitionsCount());
        for (long aKey = 100; aKey < 240; aKey += 10) {
            assertTrue(put(aKey) < 0);
        }
    }
}
