package com.selrobex.memory.structure.impl.tape.hashtape.impl;

import com.selrobex.common.io.ByteReader;
import com.selrobex.memory.accessor.ByteAccessor;
import com.selrobex.memory.accessor.impl.ByteOrderUtil;
import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.memoryblock.MemoryTypeUsageStrategy;
import com.selrobex.memory.structure.Comparator;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.impl.hashtable.AddressArea;
import com.selrobex.memory.structure.impl.hashtable.MemoryBlockArea;
import com.selrobex.memory.structure.impl.hashtable.comparator.HashComparator;
import com.selrobex.memory.structure.impl.hashtable.comparator.MemoryHashComparator;
import com.selrobex.memory.structure.impl.hashtable.context.ConventionalHashTableContext;
import com.selrobex.memory.structure.impl.hashtable.context.impl.ConventionalHashTableContextImpl;
import com.selrobex.memory.structure.impl.hashtable.openaddressing.DefaultOpenAddressingTable;
import com.selrobex.memory.structure.impl.tape.hashtape.ConventionalMemoryHashTape;
import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.openaddressing.ConventionalOpenAddressingTable;
import com.selrobex.memory.structure.sort.iterator.impl.MemoryChainMultiInputIterator;
import com.selrobex.memory.util.Utilities;

/**
 * Hash tape whose partitions are open-addressing tables of 16-byte slots pointing into a data
 * block chain. The dst and src tables are kept as reusable tables for resizing.
 */
public final class ConventionalMemoryHashTapeImpl
        extends BaseMemoryHashTape<ConventionalOpenAddressingTable<MemoryBlock>, ConventionalHashTableContext>
        implements ConventionalMemoryHashTape {
    private int mCachedHashCode;
    private boolean mKeyUniqueness;
    private int mPartitionCachedHashCode;
    private final Comparator mDefaultComparator;
    private final HashComparator mMemoryHashComparator;
    private final MemoryChainMultiInputIterator mMemoryIterator;
    /**
     * Scratch space for split longs, shared by all reads and writes of this instance, so two of
     * them must not run at once.
     */
    private byte[] mBuffer = new byte[8];
    private final ObjectSupplier<MemoryBlockChain> mDataMemoryBlockChainHolder;
    private final ObjectSupplier<Comparator> mComparatorHolder = new ObjectSupplier<>();
    private final ConventionalOpenAddressingTable<MemoryBlock> mOpenAddressingTable;
    // cached supplemental open addressing tables
    private final ConventionalOpenAddressingTable<MemoryBlock> mDstOpenAddressingTable;
    private final ConventionalOpenAddressingTable<MemoryBlock> mSrcOpenAddressingTable;

    public ConventionalMemoryHashTapeImpl(final AddressArea theAddressArea,
                                          final MemoryBlockArea theOverFlowAddressArea,
                                          final MemoryContext theMemoryContext,
                                          final int thePartitionCount,
                                          final Comparator theDefaultComparator,
                                          final ObjectSupplier<MemoryBlockChain> theDataMemoryBlockChainHolder,
                                          final MemoryTypeUsageStrategy theMemoryTypeUsageStrategy) {
        super(theAddressArea,
                theOverFlowAddressArea,
                theMemoryContext,
                thePartitionCount, theMemoryTypeUsageStrategy);
        mDefaultComparator = theDefaultComparator;
        mDataMemoryBlockChainHolder = theDataMemoryBlockChainHolder;
        mMemoryIterator = new MemoryChainMultiInputIterator(theDataMemoryBlockChainHolder, theMemoryContext);
        mMemoryHashComparator = new MemoryHashComparator(mDataMemoryBlockChainHolder,
                mDefaultComparator, mComparatorHolder, theMemoryContext);
        // These tables read mMemoryHashComparator, so they have to be created after it is
        // assigned.
        mOpenAddressingTable = createOpenAddressingTable();
        mDstOpenAddressingTable = createOpenAddressingTable();
        mSrcOpenAddressingTable = createOpenAddressingTable();
    }

    /**
     * The 16 must match the slot size that resizeSlot copies.
     */
    @Override
    public void calculateDefaultPartitionCount(int theEstimatedKeysCount) {
        // conventional slot size is 16 bytes
        super.calculateDefaultPartitionCount(theEstimatedKeysCount,
                16);
    }

    private ConventionalOpenAddressingTable<MemoryBlock> createOpenAddressingTable() {
        return new DefaultOpenAddressingTable(mMemoryHashComparator, mMemoryContext.getBlockSize());
    }

    @Override
    public ConventionalOpenAddressingTable<MemoryBlock> getOpenAddressingTable() {
        return mOpenAddressingTable;
    }

    @Override
    protected ConventionalOpenAddressingTable<MemoryBlock> getDstOpenAddressingTable() {
        return mDstOpenAddressingTable;
    }

    @Override
    protected ConventionalOpenAddressingTable<MemoryBlock> getSourceOpenAddressingTable() {
        return mSrcOpenAddressingTable;
    }

    /**
     * Moves one 16-byte slot into the new partition area, whose partitions come after the old
     * ones. Example: 4 old and 8 new partitions with partition hash 13 give 13 % 8 = 5, so index
     * 9. Returns false, copying nothing, when the destination has no free slot.
     */
    @Override
    protected boolean resizeSlot(final int theSlotAddress,
                                 final int theOldPartitionCount,
                                 final int theOldOverFlowBlocksCount,
                                 final int theNewPartitionCount,
                                 final MemoryBlock theSourcePartition) {
        // retrieve address of the partition hash code cell
        final int aHashCodeCellAddress = mOpenAddressingTable.getHashCodeCellAddress(theSlotAddress);
        final int aPartitionHashCodeCellAddress = mOpenAddressingTable
                .getPartitionHashCodeCellAddress(aHashCodeCellAddress);
        // retrieve partition hash code
        final int aPartitionHashCode = theSourcePartition.getInt(aPartitionHashCodeCellAddress);
        // calculate address of the destination partition
        final int aDstPartitionId = HashTableUtil.calculateIntPartition(aPartitionHashCode, theNewPartitionCount);
        // adjust the partition address value
        final int aRealPartitionIdx = theOldPartitionCount + aDstPartitionId;
        // retrieve the destination partition
        final MemoryBlock aDstPartition = checkPartitionSlotAvailable(mDstOpenAddressingTable,
                mAddressArea.getPartition(aRealPartitionIdx),
                aRealPartitionIdx,
                theOldOverFlowBlocksCount);
        if (aDstPartition == null) {
            return false;
        }
        // retrieve hash code cell
        final int aHashCode = theSourcePartition.getInt(aHashCodeCellAddress);
        // place item into the destination partition supplemental
        final int aDstSlotAddress = mDstOpenAddressingTable.findAvailableSlot(aHashCode);
        // copy segment cell data into the destination partition supplemental
        aDstPartition.copyFromMemoryBlock(theSourcePartition, theSlotAddress, aDstSlotAddress,
                16);
        // increment counters for the destination partition supplemental
        mDstOpenAddressingTable.incrementSlotCount();
        return true;
    }

    @Override
    public int getHashCode() {
        return mCachedHashCode;
    }

    @Override
    public int getPartitionHashCode() {
        return mPartitionCachedHashCode;
    }

    @Override
    public void updatePartitionHashCode(final MemoryBlock thePartition, final int theHashCodeCellAddress) {
        // Only a positive cell address is written, which skips zero and the negative value that
        // marks an existing key.
        if (theHashCodeCellAddress > 0) {
            final int aPartitionHashCodeCellAddress = mOpenAddressingTable
                    .getPartitionHashCodeCellAddress(theHashCodeCellAddress);
            thePartition.putInt(aPartitionHashCodeCellAddress, mHashTableContext.getCachedPartitionHashCode());
        }
    }

    @Override
    public void restoreHashTableContext() {
        super.restoreHashTableContext();
        mHashTableContext.setCachedHashCode(mCachedHashCode);
        mHashTableContext.setPartitionHashCode(mPartitionCachedHashCode);
    }

    @Override
    protected boolean isAddressingBasedResizePossible(final int theAcquiredPartitionCount,
                                                      final int theNewPartitionCount) {
        // An addressing-based resize only runs with an empty overflow area and at least as many
        // acquired partitions as the new count.
        return mOverFlowAddressArea.getMemoryBlocksCount() == 0 && theAcquiredPartitionCount >= theNewPartitionCount;
    }

    @Override
    protected boolean resizeUsingDataSpace(final int theOldPartitionCount,
                                           final int theOldOverFlowBlocksCount,
                                           final int theNewPartitionCount,
                                           final int theAcquiredPartitionCount) {
        // Trims the address area to the new count and rebuilds it from the data chain. If that
        // fails, the partitions beyond the old count are released and the old layout is rebuilt,
        // which throws if it fails as well.
        releaseLastBlocks(mAddressArea, mAddressArea.getPartitionsCount() - theNewPartitionCount);
        final boolean aResult = resizeUsingDataBlocks();
        if (!aResult) {
            restoreHashTable(theOldOverFlowBlocksCount, theNewPartitionCount - theOldPartitionCount);
        }
        return aResult;
    }

    @Override
    public void initContext(final ByteReader theKeyReader) {
        // Hashing consumes the reader, so it is reset again before the context hands it on.
        calculateHashCodes(theKeyReader);
        restoreHashTableContext();
        mHashTableContext.setKeyReader(theKeyReader);
        Utilities.resetByteReader(theKeyReader);
    }

    @Override
    public void setComparator(final Comparator theComparator) {
        mComparatorHolder.set(theComparator);
    }

    @Override
    public int calculatePartitionId() {
        // Uses the same formula as insertNextResized, so a key is looked up in the partition it
        // was inserted into.
        return HashTableUtil.calculateIntPartition(mPartitionCachedHashCode, mAddressArea.getPartitionsCount());
    }

    @Override
    public Comparator getDefaultComparator() {
        return mDefaultComparator;
    }

    @Override
    public HashComparator getHashComparator() {
        return mMemoryHashComparator;
    }

    @Override
    public ObjectSupplier<Comparator> getComparatorHolder() {
        return mComparatorHolder;
    }

    @Override
    public ObjectSupplier<MemoryBlockChain> getDataMemoryBlockChainHolder() {
        return mDataMemoryBlockChainHolder;
    }

    @Override
    public void setUniquenessMode(final boolean theKeyUniqueness) {
        mKeyUniqueness = theKeyUniqueness;
        mMemoryHashComparator.setUniquenessMode(theKeyUniqueness);
        mMemoryIterator.setUniquenessMode(theKeyUniqueness);
    }

    @Override
    protected ConventionalHashTableContext createHashTableContext() {
        return new ConventionalHashTableContextImpl();
    }

    @Override
    public void dispose() {
        super.dispose();
        mComparatorHolder.set(null);
        mMemoryHashComparator.dispose();
        mOpenAddressingTable.setMemoryAccessor(null);
        mDstOpenAddressingTable.setMemoryAccessor(null);
    }

    /**
     * Replays every element of the data chain through the current comparator, or the default one
     * when none is set. It stops at the first element that finds no room.
     */
    private boolean insertElements() {
        mMemoryIterator.reset();
        final Comparator aComparator = mComparatorHolder.get(mDefaultComparator);
        while (mMemoryIterator.next()) {
            if (!insertNextResized(aComparator)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both areas are cleared and overflow memory is freed, so every element is inserted again
     * rather than moved.
     */
    private boolean resizeUsingDataBlocks() {
        // reset partition address area
        resetArea(mAddressArea);
        // reset overflow address area
        resetArea(mOverFlowAddressArea);
        mOverFlowAddressArea.disposeMemory(mOverFlowAddressArea.getId());
        return insertElements();
    }

    private boolean insertNextResized(final Comparator theComparator) {
        // retrieve the next element from the memory
        final TapeElementInput aTapeElementInput = mMemoryIterator.getInput();
        // reset input's reader position
        Utilities.resetByteReader(aTapeElementInput);
        // calculate hash value for key
        final int aHashCode = theComparator.getHasher().hash(aTapeElementInput);
        // calculate hash for partition id
        final int aPartitionHashCode = theComparator.getPartitionHasher().hash(aTapeElementInput);
        // obtain partition id
        final int aPartitionId = HashTableUtil
                .calculateIntPartition(aPartitionHashCode, mAddressArea.getPartitionsCount());
        // keep original tape element address
        final long aElementAddress = aTapeElementInput.address();
        // retrieve partition
        MemoryBlock aCurrentPartition = checkPartitionSlotAvailable(mOpenAddressingTable,
                mAddressArea.getPartition(aPartitionId),
                aPartitionId,
                0);
        // Rewinding lets a later rebuild start again from the first element.
        if (aCurrentPartition == null) {
            mMemoryIterator.reset();
            return false;
        }
        // place element into the partition supplemental
        final int aHashCodeCellAddress = mOpenAddressingTable.putIfAbsent(aElementAddress, aHashCode);
        final int aPartitionHashCodeCellAddress = mOpenAddressingTable
                .getPartitionHashCodeCellAddress(aHashCodeCellAddress);
        // if value was not inserted. That means that value already exists and the new value has the same key in the
        // memory places 'above' the current one or in the current partition
        if (aHashCodeCellAddress < 0) {
            // if the keys should be unique ignore current one
            if (mKeyUniqueness) {
                // In uniqueness mode the later duplicate is dropped and the stored one kept.
                return true;
            }
            // retrieve cell address
            final long aSegmentCellAddress = mOpenAddressingTable.getSegmentCellAddress(Math.abs(aHashCodeCellAddress));
            // extract length of the element from the byte array
            final long aElementLength = readLong(aElementAddress);
            // retrieve segment address based on the segment address cell address
            final long aHeadElementAddress = aCurrentPartition.getLong(aSegmentCellAddress);
            // extract length of the element from the byte array
            final long aHeadElementLength = readLong(aHeadElementAddress);
            // extract element mode
            final byte aElementMode = readByte(getModeByteAddress(aElementAddress, aElementLength));
            // if the current element is not a header, then no need to merge, as it should contain only one value per
            // partition
            if (aElementMode != 1) {
                // Only a header element is linked into the existing chain.
                return true;
            }
            // otherwise merge new element with the one already stored in memory
            // mark new element as not header
            writeByte(getModeByteAddress(aElementAddress, aElementLength),
                    (byte) 2);
            // reposition input address before the e-count cell
            final long aRealElementLength = aElementLength -
                    24L - 1L;
            final long aElementCountElementAddress =
                    aElementAddress + aRealElementLength + 24L;
            // reposition partition address before the e-count cell
            final long aRealHeadElementLength = aHeadElementLength -
                    24L - 1L;
            // calculate address of the last segment to update it
            final long aHeadElementLastElementAddress =
                    aHeadElementAddress + aRealHeadElementLength + 16L;
            // calculate address of the e-unit-count element which will be updated
            final long aHeadElementCountElementAddress =
                    aHeadElementAddress + aRealHeadElementLength + 24L;
            // read address of the last element in the chain
            final long aLastElementAddress = readLong(aHeadElementLastElementAddress);
            // read length of the last element
            final long aLastElementLength = readLong(aLastElementAddress);
            // extract element mode
            final byte aHeaderMode = readByte(getModeByteAddress(aLastElementAddress, aLastElementLength));
            // if the head is the latest in its partition, we need to recalculate address of the real partition
            final boolean aIsHeadLast = aLastElementAddress == aHeadElementAddress;
            // real length of the last element
            final long aRealLastElementLength = getRealLastElementLength(aRealHeadElementLength,
                    aLastElementAddress,
                    aHeaderMode,
                    aIsHeadLast);
            // that will reset pointer of the last element in the chain
            writeLong(aLastElementAddress + aRealLastElementLength + 8L,
                    aElementAddress);
            // write the new segment's own last address, which ends its chain, to the head element
            writeLong(aHeadElementAddress + aRealHeadElementLength + 16L,
                    readLong(aElementAddress + aRealElementLength + 16L));
            // add value counter of the current element into the SEG element of the head
            final long aNewValueCount = readLong(aHeadElementCountElementAddress) +
                    readLong(aElementCountElementAddress);
            writeLong(aHeadElementCountElementAddress, aNewValueCount);
            return true;
        }
        // update partition control hash code
        aCurrentPartition.putInt(aPartitionHashCodeCellAddress, aPartitionHashCode);
        return true;
    }

    /**
     * The mode flag is the final byte of the element: 8 bytes of length prefix plus L payload
     * bytes, minus one.
     */
    private long getModeByteAddress(final long theElementAddress, final long theElementLength) {
        return theElementAddress + 8L + theElementLength
                - 1L;
    }

    /**
     * Returns the offset R at which the last element's next pointer sits at address + R + 8. A
     * head that is its own last element reuses the head's R. Mode 2 elements carry the 25-byte
     * header tail (L - 25); others have only next and mode (L - 9).
     */
    private long getRealLastElementLength(final long theRealHeadElementLength,
                                          final long theLastElementAddress,
                                          final byte theHeaderMode,
                                          final boolean theIsHeadLast) {
        if (theIsHeadLast) {
            return theRealHeadElementLength;
        }
        if (theHeaderMode == 2) {
            return readLong(theLastElementAddress) - 24L -
                    1L;
        } else {
            return readLong(theLastElementAddress) - 8L -
                    1L;
        }
    }

    /**
     * A local address splits into block index = address >> bit position and offset = address &
     * mask, so block sizes are powers of two. Example: block size 4096 and address 10000 give
     * block 2, offset 1808.
     */
    protected byte readByte(final long theLocalMemoryAddress) {
        final int aSrcBlockOffset = Utilities.maskLongPowerOfTwoAsInt(theLocalMemoryAddress, blockSizeMask());
        final int aSrcBlockIndex = Utilities.divideLongPowerOfTwoAsInt(theLocalMemoryAddress, blockSizeBitPosition());
        return readByte(aSrcBlockIndex, aSrcBlockOffset);
    }

    protected long readLong(final long theLocalMemoryAddress) {
        final int aSrcBlockOffset = Utilities.maskLongPowerOfTwoAsInt(theLocalMemoryAddress, blockSizeMask());
        final int aSrcBlockIndex = Utilities.divideLongPowerOfTwoAsInt(theLocalMemoryAddress, blockSizeBitPosition());
        return readLong(aSrcBlockIndex, aSrcBlockOffset);
    }

    protected void writeLong(final long theLocalMemoryAddress, final long theValue) {
        final int aSrcBlockOffset = Utilities.maskLongPowerOfTwoAsInt(theLocalMemoryAddress, blockSizeMask());
        final int aSrcBlockIndex = Utilities.divideLongPowerOfTwoAsInt(theLocalMemoryAddress, blockSizeBitPosition());
        writeLong(aSrcBlockIndex, aSrcBlockOffset, theValue);
    }

    /**
     * A long that would cross a block end is written as its first bytes here and the rest at
     * offset 0 of the next block. Example: block size 4096 and offset 4093 put 3 bytes in this
     * block and 5 in the next, so block index + 1 must exist.
     */
    protected void writeLong(final int theBlockIndex, final int theBlockOffset, final long theValue) {
        // retrieve block
        MemoryBlock aMemoryBlock = mDataMemoryBlockChainHolder.get().get(theBlockIndex);
        // calculate available space in the block
        int aAvailableForBlock = blockSize() - theBlockOffset;
        if (aAvailableForBlock < 8) {
            // write byte array to the buffer
            ByteOrderUtil.writeLong(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mBuffer, 0L, theValue, isUseBigEndian());
            // copy buffered value to the block
            aMemoryBlock.copyFromByteArray(mBuffer, 0, theBlockOffset, aAvailableForBlock);
            // retrieve the follower block
            aMemoryBlock = mDataMemoryBlockChainHolder.get().get(theBlockIndex + 1);
            // fill the follower block by the rest of the byte array
            aMemoryBlock.copyFromByteArray(mBuffer, aAvailableForBlock, 0L, 8 - aAvailableForBlock);
            return;
        }
        aMemoryBlock.putLong(theBlockOffset, theValue);
    }

    /**
     * Mirrors the split write: a long crossing a block end is rebuilt from both blocks in the same
     * byte order that writeLong uses.
     */
    protected long readLong(final int theBlockIndex, final int theBlockOffset) {
        // retrieve block
        MemoryBlock aMemoryBlock = mDataMemoryBlockChainHolder.get().get(theBlockIndex);
        // calculate available space in the block
        int aAvailableForBlock = blockSize() - theBlockOffset;
        if (aAvailableForBlock < 8) {
            // copy the first part of the value to the buffer
            aMemoryBlock.copyToByteArray(theBlockOffset, mBuffer, 0, aAvailableForBlock);
            // retrieve the follower block
            aMemoryBlock = mDataMemoryBlockChainHolder.get().get(theBlockIndex + 1);
            // copy the rest of the value from the follower block to the buffer
            aMemoryBlock.copyToByteArray(0L, mBuffer, aAvailableForBlock, 8 - aAvailableForBlock);
            return ByteOrderUtil.readLong(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mBuffer, 0L, isUseBigEndian());
        }
        return aMemoryBlock.getLong(theBlockOffset);
    }

    /**
     * A single byte never crosses a block, so no split is needed.
     */
    protected byte readByte(final int theBlockIndex, final int theBlockOffset) {
        // retrieve block
        MemoryBlock aMemoryBlock = mDataMemoryBlockChainHolder.get().get(theBlockIndex);
        return aMemoryBlock.getByte(theBlockOffset);
    }

    protected void writeByte(final long theLocalMemoryAddress, final byte theValue) {
        final int aSrcBlockOffset = Utilities.maskLongPowerOfTwoAsInt(theLocalMemoryAddress, blockSizeMask());
        final int aSrcBlockIndex = Utilities.divideLongPowerOfTwoAsInt(theLocalMemoryAddress, blockSizeBitPosition());
        writeByte(aSrcBlockIndex, aSrcBlockOffset, theValue);
    }

    protected void writeByte(final int theBlockIndex, final int theBlockOffset, final byte theValue) {
        // retrieve block
        MemoryBlock aMemoryBlock = mDataMemoryBlockChainHolder.get().get(theBlockIndex);
        aMemoryBlock.putByte(theBlockOffset, theValue);
    }

    /**
     * Gives back the partitions and overflow blocks acquired since the resize began, then
     * reinserts everything at the old size. A failure here leaves no usable table, hence the
     * exception.
     */
    private void restoreHashTable(final int theOldOverFlowBlocksCount, final int theAcquiredPartitionCount) {
        // restore partition area
        releaseLastBlocks(mAddressArea, theAcquiredPartitionCount);
        // restore overflow area
        releaseLastBlocks(mOverFlowAddressArea,
                mOverFlowAddressArea.getMemoryBlocksCount() - theOldOverFlowBlocksCount);
        // reset partition address area
        resetArea(mAddressArea);
        // reset overflow address area
        resetArea(mOverFlowAddressArea);
        // place elements in to the block chain
        if (!insertElements()) {
            throw new IllegalStateException("Fatal error: unable to restore HashTable");
        }
    }

    /**
     * The partition comes from the current partition count, so this must run again after a resize
     * before the cached partition is used.
     */
    private void calculateHashCodes(final ByteReader theReader) {
        Utilities.resetByteReader(theReader);
        final Comparator aComparator = mComparatorHolder.get(mDefaultComparator);
        mCachedHashCode = aComparator.getHasher().hash(theReader);
        // cache calculated partition hash code
        mPartitionCachedHashCode = aComparator.getPartitionHasher().hash(theReader);
        mPartitionId = HashTableUtil.calculateIntPartition(mPartitionCachedHashCode, mAddressArea.getPartitionsCount());
        mCurrentPartition = getPartition(mPartitionId);
        // Points the main table at the chosen partition, so lookups operate on that partition.
        mOpenAddressingTable.setMemoryAccessor(mCurrentPartition);
    }
}
