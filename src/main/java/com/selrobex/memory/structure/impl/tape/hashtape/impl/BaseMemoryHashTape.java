package com.selrobex.memory.structure.impl.tape.hashtape.impl;

import com.selrobex.memory.accessor.MemoryAccessor;
import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.memoryblock.MemoryTypeUsageStrategy;
import com.selrobex.memory.structure.DataArea;
import com.selrobex.memory.structure.impl.hashtable.AddressArea;
import com.selrobex.memory.structure.impl.hashtable.MemoryBlockArea;
import com.selrobex.memory.structure.impl.hashtable.context.HashTableContext;
import com.selrobex.memory.structure.impl.tape.hashtape.MemoryHashTape;
import com.selrobex.memory.structure.openaddressing.OpenAddressingIterator;
import com.selrobex.memory.structure.openaddressing.OpenAddressingTable;
import com.selrobex.memory.util.Utilities;

/**
 * Contains common logic for memory hash tape
 *
 * @Threading Not thread safe
 */

abstract class BaseMemoryHashTape<M extends OpenAddressingTable<MemoryBlock>, H extends HashTableContext>
        implements MemoryHashTape<M, H> {
    /**
     * The factor by which the partition count grows on resize operations
     */
    private static final float RESIZE_LOAD_FACTOR = 2F;

    /**
     * The current partition id
     */
    protected int mPartitionId;

    /**
     * The current hash table context
     */
    protected final H mHashTableContext;

    /**
     * The default partition count
     */
    protected int mDefaultPartitionCount;

    /**
     * The current partition
     */
    protected MemoryBlock mCurrentPartition;

    /**
     * The addressable blocks area, used to map new blocks in addressable area for resize operations
     */
    protected final AddressArea mAddressArea;

    /**
     * Memory context used to access memory
     */
    protected final MemoryContext mMemoryContext;

    /**
     * The overflow partition area
     */
    protected final MemoryBlockArea mOverFlowAddressArea;

    /**
     * The memory type usage strategy used, i.e. DIRECT
     */
    protected final MemoryTypeUsageStrategy mMemoryTypeUsageStrategy;

    /**
     * Constructor to create instance with reference to all required parameters
     * @param theAddressArea the address area containing the partition blocks
     * @param theOverFlowAddressArea the overflow areas
     * @param theMemoryContext the memory context used
     * @param theDefaultPartitionCount the default partition count for this table
     * @param theMemoryTypeUsageStrategy the memory type used for this table, i.e. direct, indirect
     */
    protected BaseMemoryHashTape(AddressArea theAddressArea,
                                 final MemoryBlockArea theOverFlowAddressArea,
                                 MemoryContext theMemoryContext,
                                 int theDefaultPartitionCount,
                                 MemoryTypeUsageStrategy theMemoryTypeUsageStrategy) {
        mAddressArea = theAddressArea;
        mMemoryContext = theMemoryContext;
        // This abstract call runs during construction, before any subclass field initialisers.
        // Only mAddressArea and mMemoryContext are assigned at this point, and the other fields
        // here are still null or 0.
        mHashTableContext = createHashTableContext();
        mOverFlowAddressArea = theOverFlowAddressArea;
        mDefaultPartitionCount = theDefaultPartitionCount;
        mMemoryTypeUsageStrategy = theMemoryTypeUsageStrategy;
    }

    /**
     * Creates the concrete implementation of hash table context
     * @return the hash table context
     */
    protected abstract H createHashTableContext();

    /**
     * Re-calculates the default initial partition count depends on expected elements count
     * and hash table slot size
     * @param theEstimatedKeysCount estimated elements count
     * @param theOpenAddressingSlotSize the slot size used to calculate the partition count
     */
    protected void calculateDefaultPartitionCount(int theEstimatedKeysCount,
                                                    int theOpenAddressingSlotSize) {
        // Existing chains were created with the current count, so recalculation is refused while
        // any chain is active.
        if(mAddressArea.getMemoryBlockChainManager().chainSize() > 0)
            throw new IllegalStateException("Can't re-calculate partition count while having active collection, dispose them firstly");

        mDefaultPartitionCount = HashTableUtil.calculatePartitionCount(mMemoryContext, mMemoryTypeUsageStrategy, theEstimatedKeysCount, theOpenAddressingSlotSize);
    }

    /**
     * Disposes all partitions from memory
     */
    @Override
    public void dispose() {
        disposeArea(mAddressArea);
        disposeArea(mOverFlowAddressArea);
    }

    /**
     * Resets all partitions in address area
     */
    @Override
    public void resetPartitions() {
        resetArea(mAddressArea);

        // Overflow blocks are disposed rather than reset, so after this call the tape has no
        // overflow chain.
        mOverFlowAddressArea.disposeMemory(mOverFlowAddressArea.getId());
    }

    /**
     * Resets the given partition memory block
     * @param theMemoryBlock the partition memory block
     */
    @Override
    public void resetPartition(MemoryBlock theMemoryBlock) {
        resetPartitionMemoryBlock(getOpenAddressingTable(), theMemoryBlock);
    }

    /**
     * Triggers resize operation to increase collection size. Resize could be either performed using blocks manipulation or data movements.
     * @return true when resize is successful otherwise false when resize not possible (i.e. it is not going to increase partition count)
     */
    @Override
    public boolean resize() {
        if (mAddressArea.isEmpty()) { // if empty, check for new blocks to obtain
            if (mAddressArea.get().obtainNext()) {
                // The spilled count is read before reset() and written back at header offset 24 of
                // the new current partition, so it survives the switch to the next block.
                long aTotalSpilledElementsCount = mAddressArea.get().getTotalSpilledElementsCount();

                mAddressArea.get().reset();

                mPartitionId = calculatePartitionId();
                mCurrentPartition = mAddressArea.getPartition(mPartitionId);
                resetPartition(mCurrentPartition);
                // Offset 16 is cleared explicitly, while offset 24 receives the carried spilled
                // count.
                mCurrentPartition.getHeader().putLong(16L, 0);
                mCurrentPartition.getHeader().putLong(24L, aTotalSpilledElementsCount);

                // The result tells whether the fresh partition's table is still below its
                // expansion threshold.
                return checkCurrentOpenAddressingTable(mCurrentPartition);
            } else {
                return false;
            }
        }

        // This converts available memory into a count of whole blocks by dividing by the block
        // size given as a bit position. For example, 1,048,576 bytes at bit position 16 gives 16
        // blocks.
        long aAvailableBlocksCount = Utilities.divideLongPowerOfTwoAsLong(mMemoryContext.getAvailableMemory(mMemoryTypeUsageStrategy), blockSizeBitPosition());

        // Both counts are captured before any block is acquired. Everything at or beyond them
        // counts as new, both for rollback and for trimming.
        int aOldPartitionCount = mAddressArea.getPartitionsCount();
        int aOldOverFlowBlocksCount = mOverFlowAddressArea.getMemoryBlocksCount();
        int aNewPartitionCount = getNewPartitionCount();

        // create blocks for new needed partitions
        int aAcquiredPartitionCount = acquireBlocksForResize(aAvailableBlocksCount, aNewPartitionCount);

        // Only the address area blocks are released here, because no overflow blocks have been
        // obtained yet.
        if (mAddressArea.getPartitionsCount() < aNewPartitionCount) {
            releaseLastBlocks(mAddressArea, aAcquiredPartitionCount); // release obtained blocks
            return false;
        }

        return doResizeAndCheck(aOldPartitionCount, aOldOverFlowBlocksCount, aNewPartitionCount, aAcquiredPartitionCount);
    }

    /**
     * Provides access to the partition with given id
     * @param thePartitionId the partition id to retrieve
     * @return the partition memory block or null if no partition blocks in address area
     */
    @Override
    public MemoryBlock getPartition(int thePartitionId) {
        // This returns null when the address area has no partitions.
        return mAddressArea.getPartitionsCount() > 0 ? mAddressArea.getPartition(thePartitionId) : null;
    }

    /**
     * Calculates the current partition id
     * @return the partition id
     */
    @Override
    public abstract int calculatePartitionId();

    /**
     * Retrieves the current partition memory block
     * @return the partition memory block
     */
    @Override
    public MemoryBlock getPartition() {
        return mCurrentPartition;
    }

    /**
     * Retrieves the current partition id
     * @return the partition id
     */
    @Override
    public int getPartitionId() {
        return mPartitionId;
    }

    /**
     * Creates new collection instance in memory
     * @return the tape with created partitions id
     */
    @Override
    public int createTape() {
        mAddressArea.gotoArea(mAddressArea.createArea());
        mOverFlowAddressArea.gotoArea(mOverFlowAddressArea.createArea());

        // Partitions are created only after both areas exist and are selected. resetPartitions
        // then clears their headers and disposes the overflow memory.
        mAddressArea.createPartitions(mDefaultPartitionCount);
        resetPartitions();

        // gotoTape passes this id to both areas, so the address and overflow areas are expected to
        // share ids.
        return mAddressArea.getId();
    }

    /**
     * Retrieves the open addresser table targeting the current partition
     * @return the open addresser table instance
     */
    @Override
    public abstract M getOpenAddressingTable();

    /**
     * Retrieves tape dst open addresser table. Used in resize operations
     * @return the dst tape open addresser table
     */
    protected abstract M getDstOpenAddressingTable();

    /**
     * Retrieves the open addresser table targeting the source partition
     * @return the src open addresser table instance
     */
    protected abstract M getSourceOpenAddressingTable();

    /**
     * Retrieves the context object
     * @return the context object
     */
    @Override
    public H getHashTableContext() {
        return mHashTableContext;
    }

    /**
     * Retrieves the area containing the addressable partition blocks
     * @return the address area instance
     */
    @Override
    public AddressArea getPartitionsArea() {
        return mAddressArea;
    }

    /**
     * Retrieves the area containing the overflow partition blocks
     * @return the over flow area instance
     */
    @Override
    public MemoryBlockArea getOverFlowPartitionsArea() {
        return mOverFlowAddressArea;
    }

    /**
     * Retrieves the memory context object
     *
     * @return the context object
     */
    @Override
    public MemoryContext getMemoryContext() {
        return mMemoryContext;
    }

    /**
     * Restores the current hash table context
     */
    @Override
    public void restoreHashTableContext() {
        // The context is overwritten with the tape's current partition id and block.
        getHashTableContext().setPartitionId(getPartitionId());
        getHashTableContext().setPartition(getPartition());
    }

    /**
     * Resets the given data area address blocks
     * @param theAddressArea the data area
     */
    public void resetArea(DataArea theAddressArea) {
        for (MemoryBlock aMemoryBlock : theAddressArea) {
            resetPartition(aMemoryBlock);
        }
    }

    /**
     * Releases n number of obtained blocks
     * @param theAcquiredPartitionCount the number of blocks to release
     * @param theOldOverFlowBlocksCount the old over flow blocks count
     */
    protected void releaseLastBlocks(int theAcquiredPartitionCount, int theOldOverFlowBlocksCount) {
        releaseLastBlocks(mAddressArea, theAcquiredPartitionCount);
        // The number of overflow blocks released is the growth since the resize began. For
        // example, 5 now and 3 before releases 2.
        releaseLastBlocks(mOverFlowAddressArea, mOverFlowAddressArea.getMemoryBlocksCount() - theOldOverFlowBlocksCount);
    }

    /**
     * This function is used to release last n number obtained blocks in data area when resize operation not succeeded
     * @param theDataArea the data area containing the blocks
     * @param theAcquiredPartitionCount the number of blocks to release
     */
    protected void releaseLastBlocks(DataArea theDataArea, int theAcquiredPartitionCount) {
        for (int i = 0; i < theAcquiredPartitionCount; i++) {
            // Blocks are always released from the end, so the blocks acquired last go first. The
            // area is reset afterwards.
            theDataArea.get().release(theDataArea.get().size() - 1);
        }

        theDataArea.reset();
    }

    /**
     * Checks if the given partition memory block expansion threshold is not yet reached
     *
     * @param thePartition the current partition to check its open addressing table
     * @return true when open addressing table default no of slots could be still used to put entries otherwise false
     */
    protected boolean checkCurrentOpenAddressingTable(MemoryBlock thePartition) {
        // A null partition is reported as not usable.
        if (thePartition == null) {
            return false;
        }

        getOpenAddressingTable().setMemoryAccessor(thePartition);
        return getOpenAddressingTable().checkExpansionThreshold();
    }

    /**
     * This function is responsible to do resize operation using blocks manipulation. In this function, each single collection partition block and its associated overflow blocks
     * are visited and the slots of their open addressing tables are resized. Afterwards the address area and over flow area block chains are trimmed.
     *
     * @param theOldPartitionCount the old partition count before resize, i.e. 1
     * @param theOldOverFlowBlocksCount the old overflow block count before resize, i.e. 0
     * @return whether resize operation succeeded or not
     */
    protected boolean resizeUsingAddressBlocks(final int theOldPartitionCount, final int theOldOverFlowBlocksCount) {
        // New blocks are reset with the destination table before any slot is moved, so resizeSlot
        // always writes into empty tables.
        resetNewPartitions(theOldPartitionCount, theOldOverFlowBlocksCount);

        // This is the number of partitions added by the resize, not the total. For example, 4
        // partitions now with 2 old gives 2.
        int aNewPartitionCount = mAddressArea.getPartitionsCount() - theOldPartitionCount;

        // Only the old partitions are sources; the partitions added by the resize are only written
        // to.
        for (int aPartitionId = 0; aPartitionId < theOldPartitionCount; aPartitionId++) { // iterate over src partitions
            MemoryBlock aSourcePartition = mAddressArea.getPartition(aPartitionId); // get the source partition blocks

            // first, resize the over flow blocks associated with the src partition
            if (!resizeOverFlowBlocks(theOldPartitionCount, theOldOverFlowBlocksCount, aNewPartitionCount, aSourcePartition)) {
                // A failure returns without trimming. resizeUsingAddressSpace then releases the
                // acquired blocks.
                return false;
            }

            // now lets start resize the current src partition blocks
            if (!resizePartitionBlock(theOldPartitionCount, theOldOverFlowBlocksCount, aNewPartitionCount, aSourcePartition)) {
                return false;
            }
        }

        // Trimming runs only after every source slot in both areas has been processed.
        mAddressArea.get().trim(theOldPartitionCount); // trim address area blocks
        mOverFlowAddressArea.get().trim(theOldOverFlowBlocksCount); // trim over flow area blocks
        return true;
    }

    /**
     * Do resize for all the src overflow blocks associated with the given addressable partition block
     *
     * @param theOldPartitionCount the old partition count
     * @param theOldOverFlowBlocksCount the old over flow blocks count
     * @param theNewPartitionCount the new partition count including the old partitions blocks
     * @param theSourcePartition the source partition to start resize from
     * @return whether resizing succeeded or not
     */
    private boolean resizeOverFlowBlocks(int theOldPartitionCount, int theOldOverFlowBlocksCount,
                                         int theNewPartitionCount,
                                         MemoryBlock theSourcePartition) {
        // Offset 32 of a partition header holds the first overflow block id. Each overflow block's
        // own offset 32 holds the next id, and DUMMY_INDEX ends the chain.
        int aNextOverFlowBlockId = theSourcePartition.getHeader().getInt(32L);

        while (aNextOverFlowBlockId != Utilities.DUMMY_INDEX) { // iterate over overflow blocks
            MemoryBlock aSourceOverFlowPartitionMemoryBlock =
                    mOverFlowAddressArea.getMemoryBlock(aNextOverFlowBlockId);

            if (!resizePartitionBlock(theOldPartitionCount, theOldOverFlowBlocksCount, theNewPartitionCount, aSourceOverFlowPartitionMemoryBlock)) {
                return false;
            }

            aNextOverFlowBlockId = aSourceOverFlowPartitionMemoryBlock.getHeader().getInt(32L);
        }

        return true;
    }

    /**
     * Do resize for the given addressable partition block in the open addressing tabler slots
     *
     * @param theOldPartitionCount the old partition count
     * @param theOldOverFlowBlocksCount the old over flow blocks count
     * @param theNewPartitionCount the new partition count including the old partitions blocks
     * @param theSourcePartition the source partition to start resize from
     * @return whether resizing succeeded or not
     */
    private boolean resizePartitionBlock(int theOldPartitionCount, int theOldOverFlowBlocksCount,
                                         int theNewPartitionCount,
                                         MemoryBlock theSourcePartition) {
        M aSourceOpenAddressingTable = getSourceOpenAddressingTable();

        // The source table is a shared instance, so it is re-pointed for every block before
        // iterating.
        aSourceOpenAddressingTable.setMemoryAccessor(theSourcePartition);

        OpenAddressingIterator aIterator = aSourceOpenAddressingTable.iterator();

        while (aIterator.hasNext()) { // iterate over all slots
            int aSlotAddress = aIterator.slotAddress(); // get the source slot address

            if (!resizeSlot(aSlotAddress, theOldPartitionCount, theOldOverFlowBlocksCount, theNewPartitionCount,
                    theSourcePartition)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Do resize operation for given open addressing slot address in given src partition memory block
     *
     * @param theSlotAddress the slot address to resize
     * @param theOldPartitionCount the old partition count
     * @param theOldOverFlowBlocksCount the old over flow blocks count
     * @param theNewPartitionCount the new partition count including the old partitions blocks
     * @param theSourcePartition the source partition memory block
     * @return whether resizing succeeded or not
     */
    protected abstract boolean resizeSlot(int theSlotAddress, int theOldPartitionCount, int theOldOverFlowBlocksCount, int theNewPartitionCount, MemoryBlock theSourcePartition);

    /**
     * Resets the given open addressing table memory block
     * @param theOpenAddressingTable the open addressing table
     * @param theMemoryBlock the partition memory block associated with the open addressing table
     */
    protected void resetPartitionMemoryBlock(M theOpenAddressingTable, MemoryBlock theMemoryBlock) {
        // After clearing, offsets 32 and 36 hold the overflow chain's first and last links. They
        // are set to DUMMY_INDEX so a reset block has no chain.
        theMemoryBlock.getHeader().setMemory(0L, 36L, (byte) 0);
        theMemoryBlock.getHeader().putInt(32L, Utilities.DUMMY_INDEX);
        theMemoryBlock.getHeader().putInt(36L, Utilities.DUMMY_INDEX);

        theOpenAddressingTable.setMemoryAccessor(theMemoryBlock);
        theOpenAddressingTable.setPayLoad(-1);
        theOpenAddressingTable.switchToNew();
    }

    /**
     * Used to reset new partitions blocks for resize operation
     * @param theStartPartitionId the index of the first address area partition id to reset
     * @param theStartOverFlowBlockId the index of the first over flow area partition block id to reset
     */
    private void resetNewPartitions(int theStartPartitionId, int theStartOverFlowBlockId) {
        M aDstOpenAddressingTable = getDstOpenAddressingTable();

        // Only partitions from the old count up to the current count are reset, so the old
        // partitions still hold their source data.
        for (int aPartitionId = theStartPartitionId; aPartitionId < mAddressArea.getPartitionsCount(); aPartitionId++) {
            MemoryBlock aTargetPartition = mAddressArea.getPartition(aPartitionId);

            resetPartitionMemoryBlock(aDstOpenAddressingTable, aTargetPartition);
        }

        // Overflow blocks obtained during this resize are reset in the same way.
        for (int aMemoryBlockId = theStartOverFlowBlockId; aMemoryBlockId < mOverFlowAddressArea.getMemoryBlocksCount(); aMemoryBlockId++) {
            MemoryBlock aTargetPartition = mOverFlowAddressArea.getMemoryBlock(aMemoryBlockId);

            resetPartitionMemoryBlock(aDstOpenAddressingTable, aTargetPartition);
        }
    }

    /**
     * Obtains new partition blocks needed for resize operation
     *
     * @param theAvailableBlocksCount the available blocks count
     * @param theNewPartitionCount the new partition count
     * @return the number of obtained partition blocks
     */
    private int acquireBlocksForResize(final long theAvailableBlocksCount, final int theNewPartitionCount) {
        if (mAddressArea.getPartitionsCount() > 0) {
            // Moving to the last block makes obtainNext append after the existing partitions, not
            // after some earlier block.
            mAddressArea.get().setCurrentBlock(mAddressArea.get().size() - 1); // enforce moving to the last block
        }

        int aAcquiredPartitionCount = 0;

        // If memory covers the whole new count, that many blocks are requested on top of the
        // existing ones. Otherwise only the missing difference is requested. For example, with 4
        // partitions and a target of 8, 10 available blocks means 8 are requested, and 6 available
        // means 4.
        int aRequiredPartitionCount = theAvailableBlocksCount >= theNewPartitionCount ? theNewPartitionCount : theNewPartitionCount - mAddressArea.getPartitionsCount();

        // The loop stops at the first failed obtainNext, so the result may be below the
        // requirement. resize() detects this through the partition count check.
        while (aAcquiredPartitionCount < aRequiredPartitionCount) {
            if (mAddressArea.get().obtainNext()) {
                aAcquiredPartitionCount++;
            } else {
                break;
            }
        }

        return aAcquiredPartitionCount;
    }

    /**
     * Do resize operation using client logic
     *
     * @param theOldPartitionCount the old partition count
     * @param theOldOverFlowBlocksCount the old over flow blocks count
     * @param theNewPartitionCount the new partition count including the old partitions blocks
     * @param theAcquiredPartitionCount the number of obtains new partition blocks for this resize operation
     * @return resize result, i.e. succeeded or failed
     */
    protected boolean doResizeAndCheck(int theOldPartitionCount, int theOldOverFlowBlocksCount, int theNewPartitionCount, int theAcquiredPartitionCount) {
        boolean aResult;

        if (isAddressingBasedResizePossible(theAcquiredPartitionCount, theNewPartitionCount)) {
            aResult = resizeUsingAddressSpace(theOldPartitionCount, theOldOverFlowBlocksCount, theAcquiredPartitionCount);
        } else {
            aResult = resizeUsingDataSpace(theOldPartitionCount, theOldOverFlowBlocksCount, theNewPartitionCount, theAcquiredPartitionCount);
        }

        // The partition id and block are refreshed even when the resize fails, because blocks may
        // have been released or moved. Otherwise mCurrentPartition could refer to a block no
        // longer in the area.
        mPartitionId = calculatePartitionId();
        mCurrentPartition = mAddressArea.getPartition(mPartitionId);

        if (!aResult) {
            return false;
        }
        // check current partition block available slots to make sure after resize we are not having full open addressing table
        MemoryBlock aPartitionMemoryBlock = checkPartitionSlotAvailable(getOpenAddressingTable(), mCurrentPartition, mPartitionId, 0);
        // A null result means the partition was full and no overflow block could be obtained, so
        // the resize is reported as failed.
        if (aPartitionMemoryBlock != null) {
            mCurrentPartition = aPartitionMemoryBlock;
            return true;
        }
        return false;
    }

    /**
     * Returns whether address based resize is possible
     * @param theAcquiredPartitionCount the number of obtains new partition blocks for this resize operation
     * @param theNewPartitionCount the new partition count including the old partitions blocks
     * @return whether address based resize is possible
     */
    protected abstract boolean isAddressingBasedResizePossible(int theAcquiredPartitionCount, int theNewPartitionCount);

    /**
     * Used to do addressing based resize operation
     *
     * @param theOldPartitionCount the old partition count
     * @param theOldOverFlowBlocksCount the old over flow blocks count
     * @param theAcquiredPartitionCount the number of obtained partition blocks
     * @return resize result
     */
    private boolean resizeUsingAddressSpace(int theOldPartitionCount, final int theOldOverFlowBlocksCount,
                                            int theAcquiredPartitionCount) {
        boolean aResult = resizeUsingAddressBlocks(theOldPartitionCount, theOldOverFlowBlocksCount);

        if (!aResult) {
            // On failure both areas are rolled back: the acquired partitions and any overflow
            // blocks added during the resize.
            releaseLastBlocks(theAcquiredPartitionCount, theOldOverFlowBlocksCount);
        }

        return aResult;
    }

    /**
     * Do data based resize operation
     *
     *
     * @param theOldPartitionCount the old partition count
     * @param theOldOverFlowBlocksCount the old over flow blocks count
     * @param theNewPartitionCount the new partition count
     * @param theAcquiredPartitionCount the number of obtained partition blocks
     * @return resize result
     */
    protected abstract boolean resizeUsingDataSpace(int theOldPartitionCount, int theOldOverFlowBlocksCount,
                                                    int theNewPartitionCount, int theAcquiredPartitionCount);

    /**
     * Obtains a new block in the over flow area and uses it as the new partition block, while the current partition block
     * is moved to the over flow block chain. The overflow blocks are disposed when the owning hash table instance is
     * disposed or when the partitions are reset
     *
     * @param theCurrentPartition the current partition block
     * @param thePartitionBlockIdx the block id of the current partition
     * @param theOldOverFlowBlocksCount the old over flow blocks count
     * @return the new partition block
     */
    protected MemoryBlock addToOverFlowArea(MemoryBlock theCurrentPartition, final int thePartitionBlockIdx, final int theOldOverFlowBlocksCount) {
        MemoryBlockChain aOverFlowMemoryBlockChain = mOverFlowAddressArea.get();
        if (aOverFlowMemoryBlockChain.size() > 0) {
            aOverFlowMemoryBlockChain.setCurrentBlock(aOverFlowMemoryBlockChain.size() - 1); // move to the last block
        }

        MemoryAccessor aCurrentPartitionHeader = theCurrentPartition.getHeader();

        int aOldFirstOverFlowBlockId = aCurrentPartitionHeader.getInt(32L);

        MemoryAccessor aFirstMemoryBlockHeader;
        if (aOldFirstOverFlowBlockId >= 0) {
            // Overflow ids stored in headers are relative to theOldOverFlowBlocksCount. For
            // example, with 3 old blocks, id 1 refers to overflow block 4. A negative id means the
            // partition has no chain yet.
            aFirstMemoryBlockHeader = mOverFlowAddressArea.getMemoryBlock(theOldOverFlowBlocksCount +
                    aOldFirstOverFlowBlockId).getHeader();
        } else {
            aFirstMemoryBlockHeader = null;
        }

        if (!aOverFlowMemoryBlockChain.obtainNext()) { // obtain a new block in the over flow area to use as new partition block
            return null;
        }
        // The block is obtained at the end of the overflow chain and removed again, so it can be
        // installed at the partition's index. The full old partition then takes its place at the
        // end of the overflow chain.
        MemoryBlock aNextPartitionMemoryBlock = aOverFlowMemoryBlockChain.remove(aOverFlowMemoryBlockChain.size() - 1); // remove it from overflow blocks
        resetPartition(aNextPartitionMemoryBlock);
        mAddressArea.get().setMemoryBlock(thePartitionBlockIdx, aNextPartitionMemoryBlock); // adjust the current partition

        // put the old partition block in the overflow block chain
        aOverFlowMemoryBlockChain.add(theCurrentPartition); // add it to the over flow blocks
        // The appended block's id is counted from the old overflow count, so it matches the offset
        // used when the first and last ids are read. For example, with 3 old overflow blocks and 6
        // blocks after the add, the new id is 2.
        int aNewLastOverFlowBlockId = aOverFlowMemoryBlockChain.size() - theOldOverFlowBlocksCount - 1; // the id indexed by over flow memory blocks

        MemoryAccessor aNextPartitionMemoryBlockHeader = aNextPartitionMemoryBlock.getHeader();

        // This is the first spill for this partition. The new partition block's first (32) and
        // last (36) links both point at the moved block. The moved block becomes a one-element
        // chain: 1 is stored at its offset 36 and its next link at 32 is cleared.
        if (aFirstMemoryBlockHeader == null) {
            aNextPartitionMemoryBlockHeader.putInt(36L, aNewLastOverFlowBlockId); // set the moved block as last element in overflow blocks
            aNextPartitionMemoryBlockHeader.putInt(32L, aNewLastOverFlowBlockId); // set the moved block as first element in overflow blocks
            aCurrentPartitionHeader.putInt(36L, 1);
            aCurrentPartitionHeader.putInt(32L, Utilities.DUMMY_INDEX);
        } else {
            // On an existing chain, offset 36 of the first overflow block holds the chain length,
            // so it grows by one. In partition headers, offset 36 holds the last block's id
            // instead.
            aFirstMemoryBlockHeader.putInt(36L, aFirstMemoryBlockHeader.getInt(36L) + 1);

            // The last id is read from the old partition header before it is relinked. The moved
            // block is then appended at the tail, and the new partition inherits the old first id
            // at 32.
            int aOldLastOverFlowBlockId = aCurrentPartitionHeader.getInt(36L);
            MemoryAccessor aOldLastOverFlowBlockHeader = mOverFlowAddressArea.getMemoryBlock(theOldOverFlowBlocksCount + aOldLastOverFlowBlockId).getHeader();
            aOldLastOverFlowBlockHeader.putInt(32L, aNewLastOverFlowBlockId); // the old last block now points to the moved block
            aNextPartitionMemoryBlockHeader.putInt(36L, aNewLastOverFlowBlockId); // new item points to end
            aNextPartitionMemoryBlockHeader.putInt(32L, aOldFirstOverFlowBlockId); // also new item points from head to the old items

            aCurrentPartitionHeader.putInt(32L, Utilities.DUMMY_INDEX);
        }

        // This returns the block now stored at the index, which is the freshly reset one, not
        // theCurrentPartition.
        return mAddressArea.getPartition(thePartitionBlockIdx);
    }

    /**
     * Checks if the given partition slot not full to use it to enter a new entry. The partition is considered to be full when
     * its open addressing table expansion threshold is reached
     *
     * @param theOpenAddressingTable the open addressing table responsible for checking partition slots
     * @param theCurrentPartition the current partition
     * @param thePartitionBlockIdx the block id of the current partition
     * @param theOldOverFlowBlocksCount the old overflow blocks count
     * @return the newly obtain partition block for enter future entries
     */
    protected MemoryBlock checkPartitionSlotAvailable(M theOpenAddressingTable, MemoryBlock theCurrentPartition, int thePartitionBlockIdx, int theOldOverFlowBlocksCount) {
        if (theCurrentPartition == null) {
            return null;
        }

        theOpenAddressingTable.setMemoryAccessor(theCurrentPartition);
        // Below the threshold, the partition is still used as it is.
        if (theOpenAddressingTable.checkExpansionThreshold()) {
            return theCurrentPartition;
        }
        // partition is full, move it to the overflow area
        MemoryBlock aPartitionMemoryBlock = addToOverFlowArea(theCurrentPartition, thePartitionBlockIdx, theOldOverFlowBlocksCount);
        if (aPartitionMemoryBlock != null) {
            // The table is left pointing at the replacement block, so further entries go there.
            theOpenAddressingTable.setMemoryAccessor(aPartitionMemoryBlock);
        }

        return aPartitionMemoryBlock;
    }

    /**
     * Disposes the specified area from memory
     * @param theAddressArea the area to dispose
     */
    private void disposeArea(DataArea theAddressArea) {
        // A DUMMY_INDEX id means no area was created, so there is nothing to dispose.
        if (theAddressArea.getId() != Utilities.DUMMY_INDEX) {
            theAddressArea.dispose(theAddressArea.getId());
        }
    }

    /**
     * Moves to the tape with the given id
     * @param theId the tape id
     */
    @Override
    public void gotoTape(int theId) {
        mAddressArea.gotoArea(theId);
        mOverFlowAddressArea.gotoArea(theId);
    }

    /**
     * Calculates the partition count to use after resize, counting non-empty partitions and over flow blocks
     * @return the new partition count
     */
    private int getNewPartitionCount() {
        // Without overflow blocks, the count simply doubles, for example from 4 to 8.
        if (mOverFlowAddressArea.getMemoryBlocksCount() == 0) {
            return calculateNewPartitionCount(mAddressArea.getPartitionsCount());
        }

        M aOpenAddressingTable = getOpenAddressingTable();

        int aActualPartitionCount = 0;
        // Address blocks count only when they hold slots, whereas every overflow block counts. For
        // example, 3 non-empty of 4 partitions plus 2 overflow blocks gives 5, so the target is
        // 10.
        aActualPartitionCount = calculateActualPartitionBlocks(mAddressArea, aOpenAddressingTable, aActualPartitionCount);
        aActualPartitionCount += mOverFlowAddressArea.getMemoryBlocksCount();

        // The result never drops below the current partition count.
        return Math.max(mAddressArea.getPartitionsCount(), calculateNewPartitionCount(aActualPartitionCount));
    }

    /**
     * Counts the blocks of the given data area that contain at least one slot
     * @param theDataArea the data area
     * @param theOpenAddressingTable the open addressing table used to inspect the blocks
     * @param theActualPartitionCount the initial count
     * @return the initial count plus the number of non-empty blocks
     */
    private int calculateActualPartitionBlocks(DataArea theDataArea, M theOpenAddressingTable, int theActualPartitionCount) {
        int aActualPartitionCount = theActualPartitionCount;

        for (MemoryBlock aPartitionMemoryBlock : theDataArea) {
            theOpenAddressingTable.setMemoryAccessor(aPartitionMemoryBlock);
            if (theOpenAddressingTable.getSlotsCount() > 0) {
                aActualPartitionCount++;
            }
        }

        return aActualPartitionCount;
    }

    private int calculateNewPartitionCount(int thePartitionCount) {
        // Zero partitions yield 1. The float product is narrowed to int, which saturates at
        // Integer.MAX_VALUE for very large counts.
        return thePartitionCount > 0 ? (int) (thePartitionCount * RESIZE_LOAD_FACTOR) : 1;
    }

    protected int blockSizeMask() {
        return mMemoryContext.getBlockSizeMask();
    }

    protected int blockSizeBitPosition() {
        return mMemoryContext.getBlockSizeBitPosition();
    }

    protected int blockSize() {
        return mMemoryContext.getBlockSize();
    }

    protected boolean isUseBigEndian() {
        return mMemoryContext.isUseBigEndian();
    }
}
