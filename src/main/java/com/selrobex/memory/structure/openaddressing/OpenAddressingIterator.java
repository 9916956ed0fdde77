package com.selrobex.memory.structure.openaddressing;

/**
 * Walks the occupied slots of an open-addressing table.
 */
public interface OpenAddressingIterator {
    /**
     * Moves to the next occupied slot.
     *
     * @return false once there is none
     */
    boolean hasNext();

    /**
     * Returns the byte offset of the current slot.
     */
    int slotAddress();
}
