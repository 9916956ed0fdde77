package com.selrobex.memory.structure.openaddressing;

/**
 * A table of 8-byte slots, each holding a long key itself.
 */
public interface LongOpenAddressingTable<A> extends OpenAddressingTable<A> {
    /**
     * Puts the key unless it is there.
     *
     * @return the address of the new slot, or -(address + 1) of the slot that already holds it
     */
    int putIfAbsent(long theValue);
}
