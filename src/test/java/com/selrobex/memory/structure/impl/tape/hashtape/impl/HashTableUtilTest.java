/*
 * Checks HashTableUtil's partition arithmetic: how many partitions a key count and a memory limit
 * yield, that mapping a hash to a partition stays in range, including a count of zero, and the
 * values markPartitionSlot writes into a partition block.
 */
package com.selrobex.memory.structure.impl.tape.hashtape.impl;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.memoryblock.MemoryTypeUsageStrategy;
import com.selrobex.memory.util.Utilities;
import org.junit.Test;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Partition arithmetic of the hash tapes.
 */
public class HashTableUtilTest {
    /**
     * Every call here uses the direct memory strategy.
     */
    private static final MemoryTypeUsageStrategy DIRECT = MemoryTypeUsageStrategy.DIRECT;

    @Test
    public void partitionCountFollowsKeysAndMemory() {
        // 1 MiB: 2^(20 / 4 + 1) = 64 partitions at most; 65536 blocks of 16 slots.
        final MemoryContext aContext = new MemoryContext(65536, true, 1L << 20);
        // Below the cap, the key count decides: 65536 keys in 16-slot blocks give 32 partitions.
        assertEquals(32, HashTableUtil.calculatePartitionCount(aContext, DIRECT, 65536, 16));
        // 2^24 keys would call for more partitions, so the 64 cap of the 1 MiB context applies.
        assertEquals(64, HashTableUtil.calculatePartitionCount(aContext, DIRECT, 1 << 24, 16));
        // Fewer keys than one block holds, or none, give one partition.
        assertEquals(1, HashTableUtil.calculatePartitionCount(aContext, DIRECT, 100, 16));
        // Zero keys still give one partition, never zero.
        assertEquals(1, HashTableUtil.calculatePartitionCount(aContext, DIRECT, 0, 16));
        // From 2 GiB on, small blocks allow the maximum.
        final MemoryContext aLargeContext = new MemoryContext(65536, true, 1L << 31);
        // Under a 2 GiB limit, even Integer.MAX_VALUE keys reach MAX_PARTITIONS_COUNT.
        assertEquals(HashTableUtil.MAX_PARTITIONS_COUNT, HashTableUtil.calculatePartitionCount(aLargeContext, DIRECT, Integer.MAX_VALUE, 16));
    }

    @Test
    public void partitionsOfHashesStayWithinTheCount() {
        // A negative hash still maps into 0 to count - 1; -7 of 4 gives 3.
        assertEquals(3, HashTableUtil.calculateIntPartition(-7, 4));
        // A partition count of zero yields partition 0 for both int and long hashes.
        assertEquals(0, HashTableUtil.calculateIntPartition(5, 0));
        assertEquals(0, HashTableUtil.calculateLongPartition(5L, 0));
        // A fixed seed makes the 1000 draws repeatable; 12 is a count that is not a power of two.
        final Random aRandom = new Random(5);
        for (int i = 0; i < 1000; i++) {
            final int aPartition = HashTableUtil.calculateLongPartition(aRandom.nextLong(), 12);
            assertTrue(aPartition >= 0 && aPartition < 12);
        }
    }

    @Test
    public void markedSlotsHoldNegatedSegmentAddresses() {
        final MemoryContext aContext = new MemoryContext(64, true, 1024);
        final MemoryBlockChain aChain = new MemoryBlockChainFactory(aContext).createMemoryBlockChain();
        // obtainNext gives the chain its first block so get(0) exists; its 64 bytes hold the slots
        // at 0, 8 and 16.
        aChain.obtainNext();
        final MemoryBlock aPartition = aChain.get(0);
        HashTableUtil.markPartitionSlot(aPartition, 0L, 1L);
        HashTableUtil.markPartitionSlot(aPartition, 8L, 40L);
        HashTableUtil.markPartitionSlot(aPartition, 16L, 0L);
        // Address 1 is stored as PRE_MIN_LONG_VALUE, address 40 as -40, and address 0 as
        // Long.MIN_VALUE, so every marked value shown is negative.
        assertEquals(Utilities.PRE_MIN_LONG_VALUE, aPartition.getLong(0L));
        assertEquals(-40L, aPartition.getLong(8L));
        assertEquals(Long.MIN_VALUE, aPartition.getLong(16L));
    }
}
