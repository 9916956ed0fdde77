package com.selrobex.memory.structure.impl.hashtable.context;

/**
 * The context of a long hash tape, whose key is one long value.
 */
public interface LongHashTableContext extends HashTableContext {
    void setLongValue(long theLongValue);
}
