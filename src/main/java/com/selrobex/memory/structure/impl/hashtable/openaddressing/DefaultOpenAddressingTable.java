/*
 * Stores element addresses with their hash codes in linear-probing slots, and uses the hash
 * comparator to turn away duplicates. findAvailableSlot together with incrementSlotCount lets a
 * caller fill a slot itself.
 */
package com.selrobex.memory.structure.impl.hashtable.openaddressing;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.structure.impl.hashtable.comparator.HashComparator;
import com.selrobex.memory.structure.openaddressing.ConventionalOpenAddressingTable;

/**
 * A table of 16-byte slots in one block: element address at +0, hash code at +8, partition hash
 * code at +12. Two entries hold the same key when their hash codes are equal and the hash
 * comparator finds their elements equal.
 */
public final class DefaultOpenAddressingTable extends BaseOpenAddressingTable implements ConventionalOpenAddressingTable<MemoryBlock> {
    private static final int SLOT_SIZE = 16;
    private static final int HASH_CODE_CELL_OFFSET = 8;
    /**
     * Counted from the hash code cell, so the partition hash code sits at slot + 12.
     */
    private static final int PARTITION_HASH_CODE_CELL_OFFSET = 4;

    /**
     * Compares two elements given their addresses. It is consulted only once the stored hash code
     * matches.
     */
    private final HashComparator mHashComparator;

    public DefaultOpenAddressingTable(final HashComparator theHashComparator, final int theBlockSize) {
        super(theBlockSize, SLOT_SIZE);
        mHashComparator = theHashComparator;
    }

    @Override
    public int putIfAbsent(final long theElementAddress, final int theHashCode) {
        // Probing ends only at a free slot, so the block must keep one free; it does while
        // checkExpansionThreshold is honoured.
        int aSlotAddress = firstSlot(theHashCode);
        while (!isEmpty(aSlotAddress)) {
            final int aHashCodeCellAddress = getHashCodeCellAddress(aSlotAddress);
            if (mMemoryBlock.getInt(aHashCodeCellAddress) == theHashCode
                    && mHashComparator.compare(mMemoryBlock.getLong(aSlotAddress), theElementAddress) == 0) {
                // Hash code cell addresses are at least 8, so a negated result never equals a
                // new-slot result: slot 0 gives -8 if the key is found and 8 if it is inserted.
                return -aHashCodeCellAddress;
            }
            aSlotAddress = nextSlot(aSlotAddress);
        }
        mMemoryBlock.putLong(aSlotAddress, theElementAddress);
        mMemoryBlock.putInt(getHashCodeCellAddress(aSlotAddress), theHashCode);
        incrementSlotCount();
        return getHashCodeCellAddress(aSlotAddress);
    }

    @Override
    public int getHashCodeCellAddress(final int theSlotAddress) {
        return theSlotAddress + HASH_CODE_CELL_OFFSET;
    }

    @Override
    public int getPartitionHashCodeCellAddress(final int theHashCodeCellAddress) {
        return theHashCodeCellAddress + PARTITION_HASH_CODE_CELL_OFFSET;
    }

    @Override
    public long getSegmentCellAddress(final int theHashCodeCellAddress) {
        // Inverse of getHashCodeCellAddress: cell 24 gives slot 16, which holds the element
        // address.
        return theHashCodeCellAddress - HASH_CODE_CELL_OFFSET;
    }

    @Override
    public int findAvailableSlot(final int theHashCode) {
        // Same probe as putIfAbsent, without comparing. The slot stays free and uncounted until
        // the caller fills it.
        int aSlotAddress = firstSlot(theHashCode);
        while (!isEmpty(aSlotAddress)) {
            aSlotAddress = nextSlot(aSlotAddress);
        }
        return aSlotAddress;
    }
}
