/*
 * Keeps the partition id and partition block of the key being worked on, as state shared by the
 * long and conventional contexts that extend it. Each setter overwrites its field.
 */
package com.selrobex.memory.structure.impl.hashtable.context.impl;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.structure.impl.hashtable.context.HashTableContext;

/**
 * Holds the partition of the current key.
 */
abstract class BaseHashTableContext implements HashTableContext {
    private int mPartitionId;
    private MemoryBlock mPartition;

    @Override
    public void setPartitionId(final int thePartitionId) {
        mPartitionId = thePartitionId;
    }

    @Override
    public void setPartition(final MemoryBlock thePartition) {
        mPartition = thePartition;
    }
}
