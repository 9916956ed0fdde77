package com.selrobex.memory.structure.impl.hashtable.context;

import com.selrobex.common.io.ByteReader;

/**
 * The context of a conventional hash tape: the key's reader and its hash codes.
 */
public interface ConventionalHashTableContext extends HashTableContext {
    void setCachedHashCode(int theHashCode);

    void setPartitionHashCode(int thePartitionHashCode);

    int getCachedPartitionHashCode();

    void setKeyReader(ByteReader theKeyReader);
}
