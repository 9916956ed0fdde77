package com.selrobex.memory.structure.impl.tape.hashtape;

import com.selrobex.common.base.Disposable;
import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.impl.hashtable.AddressArea;
import com.selrobex.memory.structure.impl.hashtable.MemoryBlockArea;
import com.selrobex.memory.structure.impl.hashtable.context.HashTableContext;
import com.selrobex.memory.structure.openaddressing.OpenAddressingTable;

/**
 * M is the open addressing table that works over one partition at a time. The default methods
 * below re-point it with setMemoryAccessor before each use.
 */
public interface MemoryHashTape<M extends OpenAddressingTable<MemoryBlock>, H extends HashTableContext> extends Disposable {
    /**
     * Causes the underlying hash table of this tape partition to resize itself
     *
     * @return true if the resize was successful and the partition updated, otherwise false
     */
    boolean resize();

    /**
     * Calculates the partition id of the active object key and returns it
     *
     * @return the partition id of the active object key
     */
    int calculatePartitionId();

    /**
     * Returns the active partition id
     *
     * @return the active partition id
     */
    int getPartitionId();

    /**
     * Returns the active partition of this tape
     *
     * @return the partition of this tape
     */
    MemoryBlock getPartition();

    /**
     * Creates a new tape and returns its id so it can again be invoked using
     * gotoTape()
     *
     * @return the newly created Tape's id value;
     */
    int createTape();

    /**
     * Returns the underlying open addressing table for convenience
     * it is recommended that all operations be performed using
     * this instance to maintain consistency
     *
     * @return the underlying open addressing table instance
     */
    M getOpenAddressingTable();

    /**
     * Returns the open addressing table with its memory accessor set to the active partition
     *
     * @return an initiated open addressing table
     */
    default M getInitiatedOpenAddressingTable() {
        final M aOpenAddressingTable = getOpenAddressingTable();
        // The table is re-pointed at the active partition on each call. The result reflects the
        // partition active now, until something re-points the table again.
        aOpenAddressingTable.setMemoryAccessor(getPartition());
        return aOpenAddressingTable;
    }

    /**
     * Resets the given address partition
     *
     * @param thePartition the address partition to reset
     */
    void resetPartition(final MemoryBlock thePartition);

    /**
     * Resets all address partitions for this hash tape
     */
    void resetPartitions();

    /**
     * Returns the area holding this tape's partitions. Overflow partitions are kept separately in
     * getOverFlowPartitionsArea.
     */
    AddressArea getPartitionsArea();

    /**
     * Returns the DataArea which this instance uses to index overflow hash table partitions
     *
     * @return the DataArea which this instance uses to index overflow hash table partitions
     */
    MemoryBlockArea getOverFlowPartitionsArea();

    MemoryContext getMemoryContext();

    /**
     * Returns the context being used by this MemoryHashTape
     *
     * @return the context being used by this MemoryHashTape
     */
    H getHashTableContext();

    /**
     * Restores the hash table context of this tape.
     */
    void restoreHashTableContext();

    /**
     * Returns the partition at the given index
     *
     * @param theIndex the index of the MemoryBlock to get
     *
     * @return the MemoryBlock at the given index
     */
    MemoryBlock getPartition(final int theIndex);

    /**
     * Causes this tape to move to the Tape at the given id
     *
     * @param theTapeId the id of the tape to open
     */
    void gotoTape(final int theTapeId);

    /**
     * Calculate the given minimum number of partitions which is used to pre allocate the minimum number of partitions
     * in which to index the stream of elements
     *
     * @param theEstimatedKeysCount the estimated number of keys the partitions will hold
     */
    void calculateDefaultPartitionCount(final int theEstimatedKeysCount);

    /**
     * Checks the expansion threshold of the open addressing table for the active partition
     *
     * @return the result of the table's threshold check, or false if there is no active partition
     */
    default boolean checkExpansionThreshold() {
        final MemoryBlock aPartition = getPartition();
        // With no active partition there is nothing to bind the table to, so no threshold check is
        // made.
        if (aPartition == null) {
            return false;
        }
        final M aOpenAddressingTable = getOpenAddressingTable();
        // Bind before checking, since the table may still point at a partition used earlier.
        aOpenAddressingTable.setMemoryAccessor(aPartition);
        return aOpenAddressingTable.checkExpansionThreshold();
    }

    /**
     * Resets the pay load of the given partition address to a single "null" index
     *
     * @param theAddressPartition the address partition that holds the index pointer
     */
    default void resetPartitionPayLoad(final MemoryBlock theAddressPartition) {
        final M aOpenAddressingTable = getOpenAddressingTable();
        // This leaves the table bound to theAddressPartition rather than the active partition.
        aOpenAddressingTable.setMemoryAccessor(theAddressPartition);
        // -1L is the "null" index named above.
        aOpenAddressingTable.setPayLoad(-1L);
    }
}
