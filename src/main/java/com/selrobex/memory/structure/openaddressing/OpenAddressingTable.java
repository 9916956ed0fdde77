package com.selrobex.memory.structure.openaddressing;

/**
 * An open-addressing hash table kept in one piece of memory of type A at a time. It is bound with
 * setMemoryAccessor and keeps its counters in that memory, so it can be moved from block to block.
 */
public interface OpenAddressingTable<A> {
    /**
     * Binds the table to the given memory; null unbinds it.
     */
    void setMemoryAccessor(A theMemoryAccessor);

    /**
     * Returns true while the bound table is below its load threshold and can take more entries.
     */
    boolean checkExpansionThreshold();

    /**
     * Sets the bound table's payload index; -1 is the "null" index.
     */
    void setPayLoad(long thePayLoad);

    /**
     * Sets up the bound memory as an empty table.
     */
    void switchToNew();

    /**
     * Returns the number of occupied slots of the bound table.
     */
    int getSlotsCount();

    /**
     * Returns an iterator over the occupied slots of the bound table.
     */
    OpenAddressingIterator iterator();
}
