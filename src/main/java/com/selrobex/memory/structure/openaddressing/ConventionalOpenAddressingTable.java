package com.selrobex.memory.structure.openaddressing;

/**
 * A table of 16-byte slots: the 8-byte address of an element in the data chain, its 4-byte hash
 * code and its 4-byte partition hash code. Cell addresses are byte offsets in the bound memory.
 */
public interface ConventionalOpenAddressingTable<A> extends OpenAddressingTable<A> {
    /**
     * Puts the element unless an equal one is there.
     *
     * @return the hash code cell address of the new slot, or the negative hash code cell address
     * of the slot that already holds an equal element
     */
    int putIfAbsent(long theElementAddress, int theHashCode);

    int getHashCodeCellAddress(int theSlotAddress);

    int getPartitionHashCodeCellAddress(int theHashCodeCellAddress);

    long getSegmentCellAddress(int theHashCodeCellAddress);

    /**
     * Returns the address of the free slot where an entry with the given hash code goes, without
     * taking it.
     */
    int findAvailableSlot(int theHashCode);

    /**
     * Counts one more occupied slot, after the caller has filled one found by findAvailableSlot.
     */
    void incrementSlotCount();
}
