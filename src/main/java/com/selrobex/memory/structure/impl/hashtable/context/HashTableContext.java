package com.selrobex.memory.structure.impl.hashtable.context;

import com.selrobex.memory.memoryblock.MemoryBlock;

/**
 * What a hash tape knows of the key it works on: the partition it falls in.
 */
public interface HashTableContext {
    void setPartitionId(int thePartitionId);

    void setPartition(MemoryBlock thePartition);
}
