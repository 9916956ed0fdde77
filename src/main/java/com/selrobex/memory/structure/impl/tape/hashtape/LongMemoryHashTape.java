package com.selrobex.memory.structure.impl.tape.hashtape;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.structure.impl.hashtable.context.LongHashTableContext;
import com.selrobex.memory.structure.openaddressing.LongOpenAddressingTable;

/**
 * A MemoryHashTape whose table context fits in one 64-bit value. It is initialised from a long
 * instead of from a ByteReader as in ConventionalMemoryHashTape.
 */
public interface LongMemoryHashTape extends MemoryHashTape<LongOpenAddressingTable<MemoryBlock>, LongHashTableContext> {
    /**
     * Returns the numeral Long value associated with the LongOpenAddressingTable
     *
     * @return the long value associated with the table
     * @see com.selrobex.memory.structure.openaddressing.LongOpenAddressingTable
     */
    long getLongValue();

    /**
     * Initializes the LongHashTableContext with the given 64bit value
     *
     * @param theLongValue the 64bit value to init the HashTableContext with
     */
    void initContext(final long theLongValue);
}
