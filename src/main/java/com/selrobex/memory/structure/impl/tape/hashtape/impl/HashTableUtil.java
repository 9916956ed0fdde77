/*
 * Computes how many partitions a hash tape should use, maps hash codes to partition indexes,
 * decides whether a resize may run, marks partition slots and hashes long keys. The partition
 * count is the smaller of a key-count estimate and a memory-based cap, with a floor of one.
 * calculateIntPartition is the mapping the tape uses for partition hash codes, and
 * calculateLongPartition applies it to long values after a Jenkins-style mix. All members are
 * static.
 */
package com.selrobex.memory.structure.impl.tape.hashtape.impl;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.memoryblock.MemoryTypeUsageStrategy;
import com.selrobex.memory.structure.impl.hashtable.AddressArea;
import com.selrobex.memory.structure.impl.hashtable.context.HashTableContext;
import com.selrobex.memory.structure.impl.tape.hashtape.MemoryHashTape;
import com.selrobex.memory.structure.openaddressing.OpenAddressingTable;
import com.selrobex.memory.util.Utilities;

public final class HashTableUtil {

    public static final float RESIZE_LOAD_FACTOR = 2.0F;

    public static final int DEFAULT_PARTITIONS_COUNT = 1;

    /**
     * Equals 2^15, the upper bound on every count that calculatePartitionCountBasedOnMemory
     * returns.
     */
    public static final int MAX_PARTITIONS_COUNT = 32768;

    private HashTableUtil() {
    }

    private static int calculatePartitionCountBasedOnMemory(final MemoryContext theMemoryContext,
                                                            final MemoryTypeUsageStrategy theMemoryTypeUsageStrategy) {
        // retrieve available memory
        final long aAvailableMemory = theMemoryContext.getAvailableMemory(theMemoryTypeUsageStrategy);
        // At 2^31 bytes of available memory or more, with blocks of at most 131072 bytes, the cap
        // is the maximum outright.
        if (aAvailableMemory >= 2147483648L && theMemoryContext.getBlockSize() <= 131072) {
            return MAX_PARTITIONS_COUNT;
        }
        // log2 of the obtained value divided by 4
        int aResultLogarithm = Utilities.divideLongPowerOfTwoAsInt(Utilities.log2(aAvailableMemory), 2) + 1;
        // 2^aResultLogarithm, capped at the maximum partition count
        return Math.min(Utilities.multiplyIntPowerOfTwoAsInt(1, aResultLogarithm), MAX_PARTITIONS_COUNT);
    }

    public static int calculatePartitionCount(final MemoryContext theMemoryContext,
                                              final MemoryTypeUsageStrategy theMemoryTypeUsageStrategy,
                                              final int theEstimatedKeysCount,
                                              final int theOpenAddressingSlotSize) {
        // memory-constrained partition count
        final int aMemoryBasedPartitionCount = calculatePartitionCountBasedOnMemory(theMemoryContext,
                theMemoryTypeUsageStrategy);
        // calculate partition count
        if (theEstimatedKeysCount > 0) {
            // Slots per block. For example, a 4096-byte block with 16-byte slots gives 256.
            final int aMaxSlotsPerBlock = theMemoryContext.getBlockSize() / theOpenAddressingSlotSize;
            // For 10000 estimated keys and 256 slots per block, 10000 / 256 = 39, so with a log2
            // of 5 this gives 2^6 = 64.
            final int aPartitionCount = Utilities.multiplyIntPowerOfTwoAsInt(1,
                    Utilities.log2(theEstimatedKeysCount / aMaxSlotsPerBlock) + 1);
            // The estimate is clamped to the memory cap and never falls below one partition.
            return Math.max(Math.min(aPartitionCount, aMemoryBasedPartitionCount), DEFAULT_PARTITIONS_COUNT);
        }
        return DEFAULT_PARTITIONS_COUNT;
    }

    public static int calculateIntPartition(final int thePartitionHashCode, final int thePartitionCount) {
        // A zero partition count maps every hash to partition 0 rather than dividing by zero.
        if (thePartitionCount == 0) {
            return 0;
        }
        // The remainder has the sign of the hash, so abs folds negatives into range: -7 % 4 = -3,
        // which becomes partition 3.
        return Math.abs(thePartitionHashCode % thePartitionCount);
    }

    public static int calculateLongPartition(final long theValue, final int thePartitionCount) {
        long aPartitionHash = jenkinsHash(theValue);
        return thePartitionCount > 0 ? (int) (Math.abs(aPartitionHash) % thePartitionCount) : 0;
    }

    public static <M extends OpenAddressingTable<MemoryBlock>, H extends HashTableContext> boolean resizeHashTable(
            final AddressArea theAddressArea,
            final MemoryBlockChain theMemoryBlockChain,
            final MemoryHashTape<M, H> theMemoryHashTape) {
        // if table is empty
        if (theAddressArea.isEmpty()) {
            // An empty table resizes unconditionally. Otherwise the && short-circuits, so resize
            // is not even attempted once any bytes have spilled.
            return theMemoryHashTape.resize();
        }
        // if table is not empty, and blocks are not spilled
        return theMemoryBlockChain.getTotalSpilledBytes() <= 0 && theMemoryHashTape.resize();
    }

    public static void markPartitionSlot(
            final MemoryBlock thePartition,
            final long theSlotCellAddress,
            final long theSegmentAddress) {
        // A segment address of 1 gets its own marker value. A positive address such as 40 is
        // stored as -40, and zero or a negative address is stored as Long.MIN_VALUE.
        if (theSegmentAddress == 1) {
            thePartition.putLong(theSlotCellAddress, Utilities.PRE_MIN_LONG_VALUE);
        } else {
            //
            // a positive segment address is stored negated
            //
            if (theSegmentAddress > 0) {
                thePartition.putLong(theSlotCellAddress, -theSegmentAddress);
            } else {
                //
                // otherwise mark the slot with Long.MIN_VALUE
                //
                thePartition.putLong(theSlotCellAddress, Long.MIN_VALUE);
            }
        }
    }

    private static long rot(final int value, final int distance) {
        // The 32-bit left rotation is done in int arithmetic and only then widened to long.
        return (value << distance) | (value >>> (32 - distance));
    }

    private static long jenkinsHash(long theValue) {
        // Set up the internal state
        int hashA;
        int hashB;
        int hashC;
        // Each of the three state words starts from the same seed.
        hashA = hashB = hashC = 0xdeadbeef;
        // Converting the long key in 2 integers, each byte sign-extended
        hashB += ((byte) (theValue>>56)) << 24;
        hashB += ((byte) (theValue>>48)) << 16;
        hashB += ((byte) (theValue>>40)) << 8;
        hashB += (byte) (theValue>>32);
        hashA += ((byte) (theValue>>24)) << 24;
        hashA += ((byte) (theValue>>16)) << 16;
        hashA += ((byte) (theValue>>8)) << 8;
        hashA += (byte) theValue;

        // Final value
        hashC ^= hashB; hashC -= rot(hashB,14);
        // These seven mixing rounds stir the two halves of the key together through the third
        // state word.
        hashA ^= hashC; hashA -= rot(hashC,11);
        hashB ^= hashA; hashB -= rot(hashA,25);
        hashC ^= hashB; hashC -= rot(hashB,16);
        hashA ^= hashC; hashA -= rot(hashC,4);
        hashB ^= hashA; hashB -= rot(hashA,14);
        hashC ^= hashB; hashC -= rot(hashB,24);

        // The hash is formed from hashC in the low part and hashB shifted into the upper 32 bits.
        return (long)hashC | ((long)hashB)<<32;
    }
}
