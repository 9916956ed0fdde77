package com.selrobex.memory.structure.impl.hashtable;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryBlockChainManager;
import com.selrobex.memory.structure.DataArea;
import com.selrobex.memory.util.Utilities;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Keeps several MemoryBlockChains keyed by id in its manager. At most one is current at a time,
 * and DUMMY_INDEX_ID means none.
 */
public final class MemoryBlockArea implements DataArea {
    private static final int DUMMY_INDEX_ID = Utilities.DUMMY_INDEX;

    /**
     * No area is selected at first, so get() returns null until gotoArea is given a real id.
     */
    private int mId = DUMMY_INDEX_ID;
    private final MemoryBlockIterator mPartitionIterator = new MemoryBlockIterator();

    private MemoryBlockChain mMemoryBlockChain;
    private final MemoryBlockChainFactory mMemoryBlockChainFactory;
    private final MemoryBlockChainManager mMemoryBlockChainManager = new MemoryBlockChainManager();

    /**
     * Constructs a new MemoryBlockArea given the MemoryBlockChainFactory
     *
     * @param theMemoryBlockChainFactory the MemoryBlockChainFactory used to create MemoryBlockChain instances
     */
    public MemoryBlockArea(final MemoryBlockChainFactory theMemoryBlockChainFactory) {
        mMemoryBlockChainFactory = theMemoryBlockChainFactory;
    }

    /** {@inheritDoc} */
    @Override
    public MemoryBlockChain get() {
        return mMemoryBlockChain;
    }

    /** {@inheritDoc} */
    @Override
    public void gotoArea(final int theId) {
        mId = theId;
        // The dummy id clears the selection instead of looking the id up in the manager.
        mMemoryBlockChain = theId == DUMMY_INDEX_ID ? null : mMemoryBlockChainManager.get(theId);
    }

    /** {@inheritDoc} */
    @Override
    public int getId() {
        return mId;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEmpty() {
        return getMemoryBlocksCount() == 0;
    }

    /** {@inheritDoc} */
    @Override
    public int createArea() {
        // Creating an area does not select it: mId and mMemoryBlockChain are unchanged, so callers
        // must gotoArea the returned id.
        int aId = mMemoryBlockChainManager.createMemoryBlockChain(mMemoryBlockChainFactory);
        MemoryBlockChain aDataMemoryBlockChain = mMemoryBlockChainManager.get(aId);
        aDataMemoryBlockChain.reset();
        // A new chain is reset and positioned on the dummy index rather than on a block.
        aDataMemoryBlockChain.setCurrentBlock(DUMMY_INDEX_ID);
        return aId;
    }

    /** {@inheritDoc} */
    @Override
    public void disposeMemory(int theId) {
        // Frees the chain's memory only. The id stays registered and the selection is untouched,
        // unlike dispose.
        mMemoryBlockChainManager.get(theId).dispose();
    }

    /** {@inheritDoc} */
    @Override
    public void reset() {
        // Acts on the current area only. A spilled file is deleted and then cleared, so a later
        // reset does not try to delete it again.
        mMemoryBlockChain.reset();
        if (mMemoryBlockChain.getSpilledFile() != null) {
            Utilities.deleteFile(mMemoryBlockChain.getSpilledFile());
            get().setSpilledFile(null);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void dispose(final int theId) {
        // The dummy id is ignored.
        if (theId != DUMMY_INDEX_ID) {
            disposeMemory(theId);
            mMemoryBlockChainManager.releaseMemoryBlockChain(theId);
            // The selection is cleared even when theId is not the current area.
            gotoArea(DUMMY_INDEX_ID);
        }
    }

    /**
     * Returns an iterator over the elements in this Area, in the order of their index.
     *
     * @return an iterator over the elements in this Area.
     */
    @Override
    public Iterator<MemoryBlock> iterator() {
        // One shared iterator is rewound on each call, so calling iterator() again restarts any
        // walk already in progress.
        mPartitionIterator.reset();
        return mPartitionIterator;
    }

    /** {@inheritDoc} */
    @Override
    public MemoryBlockChainManager getMemoryBlockChainManager() {
        return mMemoryBlockChainManager;
    }

    /**
     * Returns the number of Partitions already allocated in this Area
     *
     * @return the size of the Partition List
     */
    public int getMemoryBlocksCount() {
        return mMemoryBlockChain.size();
    }

    /**
     * Returns the Partition associated with the given Partition id
     *
     * @param theMemoryBlockId the Partition id of the Partition to return
     * @return the Partition associated with the given Partition id
     */
    public MemoryBlock getMemoryBlock(final int theMemoryBlockId) {
        return mMemoryBlockChain.get(theMemoryBlockId);
    }

    /**
     * Create the given number of Partitions
     *
     * @param theAcquiredMemoryBlocksCount the given number of new Partitions
     */
    public void createMemoryBlocks(final int theAcquiredMemoryBlocksCount) {
        // Stops early once obtainNext reports no further block. The loop body is intentionally
        // empty.
        for (int i = 0; i < theAcquiredMemoryBlocksCount && mMemoryBlockChain.obtainNext(); i++) ;
        mMemoryBlockChain.reset();
    }

    private final class MemoryBlockIterator implements Iterator<MemoryBlock> {
        private int mMemoryBlocksId;

        @Override
        public boolean hasNext() {
            // Size is read on each call, so blocks added during iteration are visited.
            return mMemoryBlocksId < mMemoryBlockChain.size();
        }

        @Override
        public MemoryBlock next() {
            if (!hasNext()) {
                throw new NoSuchElementException("");
            }
            return mMemoryBlockChain.get(mMemoryBlocksId++);
        }

        void reset() {
            mMemoryBlocksId = 0;
        }
    }
}
