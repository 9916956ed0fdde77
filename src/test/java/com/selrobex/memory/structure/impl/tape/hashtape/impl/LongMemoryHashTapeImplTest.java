/*
 * Drives LongMemoryHashTapeImpl as a caller does. initContext takes the key, and when the
 * threshold check reports the target partition full, HashTableUtil resizes the area before
 * putIfAbsent runs on that partition's open-addressing table. Stored keys are counted by walking
 * every partition and overflow block through one reused table. The tests cover keys staying
 * findable across resizes and across two tapes, a full partition spilling into the overflow area
 * and coming back on the next resize, and a resize that fails for lack of memory while keeping
 * every key.
 */
package com.selrobex.memory.structure.impl.tape.hashtape.impl;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.memoryblock.MemoryTypeUsageStrategy;
import com.selrobex.memory.structure.impl.hashtable.AddressArea;
import com.selrobex.memory.structure.impl.hashtable.MemoryBlockArea;
import com.selrobex.memory.structure.openaddressing.LongOpenAddressingTable;
import com.selrobex.memory.structure.openaddressing.OpenAddressingIterator;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Puts longs into long hash tapes of 256-byte partitions (32 slots, full at 24) as a caller does.
 */
public class LongMemoryHashTapeImplTest {
    private static final int BLOCK_SIZE = 256;

    /**
     * Set by createTape, which every test calls before anything else.
     */
    private MemoryContext mContext;
    private AddressArea mArea;
    private MemoryBlockArea mOverFlowArea;
    private LongMemoryHashTapeImpl mTape;

    /**
     * A fresh context per call, so the limit alone sets how many 256-byte blocks the partitions
     * and overflow blocks may take.
     */
    private void createTape(final long theMemoryLimit) {
        mContext = new MemoryContext(BLOCK_SIZE, true, theMemoryLimit);
        final MemoryBlockChainFactory aFactory = new MemoryBlockChainFactory(mContext);
        mArea = new AddressArea(aFactory);
        mOverFlowArea = new MemoryBlockArea(aFactory);
        mTape = new LongMemoryHashTapeImpl(mArea, mOverFlowArea, mContext, 1, MemoryTypeUsageStrategy.DIRECT);
    }

    /**
     * Returns the put result, or Integer.MIN_VALUE when the full partition could not be resized.
     */
    private int put(final long theKey) {
        mTape.initContext(theKey);
        // The resize runs only when the threshold check fails; if the resize also fails, the key
        // is not put and the sentinel is returned instead.
        if (!mTape.checkExpansionThreshold() && !HashTableUtil.resizeHashTable(mArea, mArea.get(), mTape)) {
            return Integer.MIN_VALUE;
        }
        // A non-negative result means the key was newly put, a negative one that it was already
        // there, as the asserts below rely on.
        return mTape.getInitiatedOpenAddressingTable().putIfAbsent(theKey);
    }

    private List<Long> keysOf(final MemoryBlock theBlock) {
        final LongOpenAddressingTable<MemoryBlock> aTable = mTape.getOpenAddressingTable();
        // One table serves every block by rebinding its accessor, so each call reads the block
        // passed in.
        aTable.setMemoryAccessor(theBlock);
        final List<Long> aKeys = new ArrayList<>();
        final OpenAddressingIterator aIterator = aTable.iterator();
        while (aIterator.hasNext()) {
            aKeys.add(theBlock.getLong(aIterator.slotAddress()));
        }
        // The iterator yields exactly as many keys as the table's slot count reports.
        assertEquals(aTable.getSlotsCount(), aKeys.size());
        return aKeys;
    }

    /**
     * Both areas are summed, since keys of an overflowed partition also sit in overflow blocks.
     */
    private int storedKeysCount() {
        int aCount = 0;
        for (final MemoryBlock aBlock : mArea) {
            aCount += keysOf(aBlock).size();
        }
        for (final MemoryBlock aBlock : mOverFlowArea) {
            aCount += keysOf(aBlock).size();
        }
        return aCount;
    }

    @Test
    public void keysStayFoundAcrossResizesAndTapes() {
        createTape(1 << 20);
        final int aFirstTape = mTape.createTape();
        final Random aRandom = new Random(7);
        final List<Long> aKeys = new ArrayList<>();
        for (int i = 0; i < 600; i++) {
            final long aKey = aRandom.nextLong();
            aKeys.add(aKey);
            assertTrue(put(aKey) >= 0);
        }
        // At 24 keys per full partition, 600 keys need more than 25 partitions; the test expects
        // at least 32.
        assertTrue(mArea.getPartitionsCount() >= 32);
        for (final long aKey : aKeys) {
            assertTrue(put(aKey) < 0);
        }
        assertTrue(put(12345L) >= 0);
        // Every key sits in the partition that its hash gives.
        for (int aId = 0; aId < mArea.getPartitionsCount(); aId++) {
            for (final long aKey : keysOf(mArea.getPartition(aId))) {
                // calculatePartitionId recomputes the partition from the key set by initContext,
                // so this checks that each resize moved every key to the partition its hash now
                // gives.
                mTape.initContext(aKey);
                assertEquals(aId, mTape.calculatePartitionId());
            }
        }

        // The new tape starts empty, so key 0 is new there while it is a repeat in the first tape.
        final int aSecondTape = mTape.createTape();
        assertTrue(put(aKeys.get(0)) >= 0);
        mTape.gotoTape(aFirstTape);
        assertTrue(put(aKeys.get(0)) < 0);
        // The count covers only the selected first tape: 600 random keys plus 12345.
        assertEquals(601, storedKeysCount());

        mTape.dispose();
        mTape.gotoTape(aSecondTape);
        mTape.dispose();
        // Disposing both tapes returns the full 1 MiB to the context.
        assertEquals(1 << 20, mContext.getAvailableMemory(MemoryTypeUsageStrategy.DIRECT));
    }

    @Test
    public void fullPartitionsMoveToTheOverflowAreaAndBackOnResize() {
        createTape(1 << 20);
        mTape.createTape();
        // Keys of partition 0 for every count up to 8, so one partition keeps filling up.
        final List<Long> aKeys = new ArrayList<>();
        final Random aRandom = new Random(3);
        while (aKeys.size() < 49) {
            final long aKey = aRandom.nextLong();
            if (HashTableUtil.calculateLongPartition(aKey, 8) == 0) {
                aKeys.add(aKey);
            }
        }
        // The 25th key passes the 24-key threshold of the single partition; after the resize to 2,
        // every key still maps to partition 0, which spills into one overflow block.
        for (int i = 0; i < 25; i++) {
            assertTrue(put(aKeys.get(i)) >= 0);
        }
        assertEquals(2, mArea.getPartitionsCount());
        assertEquals(1, mOverFlowArea.getMemoryBlocksCount());
        assertEquals(25, storedKeysCount());

        for (int i = 25; i < 49; i++) {
            assertTrue(put(aKeys.get(i)) >= 0);
        }
        // The second resize empties the old overflow block into the new partitions.
        assertEquals(4, mArea.getPartitionsCount());
        assertEquals(49, storedKeysCount());
        // Every key maps to partition 0 of 4, so partitions 1 to 3 stay empty.
        for (int aId = 1; aId < 4; aId++) {
            assertEquals(0, keysOf(mArea.getPartition(aId)).size());
        }
    }

    @Test
    public void resizeFailsWithoutMemoryAndKeepsTheKeys() {
        // Three blocks: one partition, then a resize to two finds one block short.
        createTape(3 * BLOCK_SIZE);
        mTape.createTape();
        final Random aRandom = new Random(11);
        final List<Long> aKeys = new ArrayList<>();
        int aResult = 0;
        // The loop stops at the first key whose resize failed; that key is not kept.
        while (aResult != Integer.MIN_VALUE) {
            final long aKey = aRandom.nextLong();
            aResult = put(aKey);
            if (aResult != Integer.MIN_VALUE) {
                aKeys.add(aKey);
            }
        }
        // Calling resize directly fails the same way.
        assertFalse(mTape.resize());
        // More than one full partition's 24 keys went in before memory ran out.
        assertTrue(aKeys.size() > 24);
        for (final long aKey : aKeys) {
            // The failed resize lost none of the keys already stored.
            assertTrue(put(aKey) < 0);
        }
    }
}
