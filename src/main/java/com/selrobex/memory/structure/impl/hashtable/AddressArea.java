package com.selrobex.memory.structure.impl.hashtable;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryBlockChainManager;
import com.selrobex.memory.structure.DataArea;

import java.util.Iterator;

/**
 * A thin wrapper that names the blocks of MemoryBlockArea "partitions". Every call delegates, and
 * partition calls act on the chain last selected with gotoArea.
 */
public final class AddressArea implements DataArea {
    private final MemoryBlockArea mMemoryBlockArea;

    /**
     * Constructs a new Memory Addressing Area instance that is used to store internal pointers to payload data
     *
     * @param theMemoryBlockChainFactory the MemoryBlockChainFactory instance to be used by internal operations
     */
    public AddressArea(final MemoryBlockChainFactory theMemoryBlockChainFactory) {
        mMemoryBlockArea = new MemoryBlockArea(theMemoryBlockChainFactory);
    }

    /** {@inheritDoc} */
    @Override
    public void gotoArea(final int theId) {
        mMemoryBlockArea.gotoArea(theId);
    }

    /** {@inheritDoc} */
    @Override
    public int getId() {
        return mMemoryBlockArea.getId();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEmpty() {
        // Requires a selected area. With none, the underlying chain is null and the size lookup
        // throws NullPointerException.
        return getPartitionsCount() == 0;
    }

    /** {@inheritDoc} */
    @Override
    public void disposeMemory(int theId) {
        mMemoryBlockArea.disposeMemory(theId);
    }

    /** {@inheritDoc} */
    @Override
    public void dispose(final int theId) {
        mMemoryBlockArea.dispose(theId);
    }

    /** {@inheritDoc} */
    @Override
    public void reset() {
        mMemoryBlockArea.reset();
    }

    /** {@inheritDoc} */
    @Override
    public MemoryBlockChainManager getMemoryBlockChainManager() {
        return mMemoryBlockArea.getMemoryBlockChainManager();
    }

    /** {@inheritDoc} */
    @Override
    public Iterator<MemoryBlock> iterator() {
        return mMemoryBlockArea.iterator();
    }

    /** {@inheritDoc} */
    @Override
    public int createArea() {
        return mMemoryBlockArea.createArea();
    }

    /** {@inheritDoc} */
    @Override
    public MemoryBlockChain get() {
        // Returns null while no area is selected.
        return mMemoryBlockArea.get();
    }

    /**
     * Returns the number of Partitions already allocated in this Area
     *
     * @return the size of the Partition List
     */
    public int getPartitionsCount() {
        return mMemoryBlockArea.getMemoryBlocksCount();
    }

    /**
     * Returns the Partition associated with the given Partition id
     *
     * @param thePartitionId the Partition id of the Partition to return
     * @return the Partition associated with the given Partition id
     */
    public MemoryBlock getPartition(final int thePartitionId) {
        return mMemoryBlockArea.getMemoryBlock(thePartitionId);
    }

    /**
     * Create the given number of Partitions
     *
     * @param theAcquiredPartitionCount the given number of new Partitions
     */
    public void createPartitions(final int theAcquiredPartitionCount) {
        // May create fewer partitions than requested if the chain stops yielding new blocks. The
        // chain is reset afterwards.
        mMemoryBlockArea.createMemoryBlocks(theAcquiredPartitionCount);
    }
}
