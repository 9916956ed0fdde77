/*
 * Keeps a hash tape of long keys spread over partitions of memory blocks. initContext picks the
 * current key's partition by hashing the key, then points the main open addressing table at that
 * partition's block. The tape holds three open addressing tables. One serves lookups in the
 * current partition, and the destination and source pair serve the base class's resizing, where
 * resizeSlot rehashes each stored long into the new partition count. Restoring the hash table
 * context always copies the current key into it before the base restore runs.
 */
package com.selrobex.memory.structure.impl.tape.hashtape.impl;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.memoryblock.MemoryTypeUsageStrategy;
import com.selrobex.memory.structure.impl.hashtable.AddressArea;
import com.selrobex.memory.structure.impl.hashtable.MemoryBlockArea;
import com.selrobex.memory.structure.impl.hashtable.context.LongHashTableContext;
import com.selrobex.memory.structure.impl.hashtable.context.impl.LongHashTableContextImpl;
import com.selrobex.memory.structure.impl.hashtable.openaddressing.LongOpenAddressingTableImpl;
import com.selrobex.memory.structure.impl.tape.hashtape.LongMemoryHashTape;
import com.selrobex.memory.structure.openaddressing.LongOpenAddressingTable;

/**
 * memory based long hash tape implementation. {@link LongMemoryHashTapeImpl} uses
 * {@link LongOpenAddressingTableImpl} for its open addressing tables.
 */
public final class LongMemoryHashTapeImpl extends BaseMemoryHashTape<LongOpenAddressingTable<MemoryBlock>, LongHashTableContext> implements LongMemoryHashTape
{
	/**
	 * The key set by initContext. calculatePartitionId and restoreHashTableContext both read it,
	 * so it must be set before either is called.
	 */
	private long mLongValue;

	/**
	 * Each of the three tables is built with the memory context's block size. Only this one is
	 * pointed at the current partition, in initContext.
	 */
	private final LongOpenAddressingTable<MemoryBlock> mOpenAddressingTable;
	private final LongOpenAddressingTable<MemoryBlock> mDstOpenAddressingTable;
	private final LongOpenAddressingTable<MemoryBlock> mSrcOpenAddressingTable;

	public LongMemoryHashTapeImpl(final AddressArea theAddressArea,
								  final MemoryBlockArea theOverFlowAddressArea,
								  final MemoryContext theMemoryContext,
								  final int theDefaultPartitionCount,
								  final MemoryTypeUsageStrategy theMemoryTypeUsageStrategy)
	{
		super(theAddressArea, theOverFlowAddressArea, theMemoryContext, theDefaultPartitionCount, theMemoryTypeUsageStrategy);

		mOpenAddressingTable = new LongOpenAddressingTableImpl(theMemoryContext.getBlockSize());
		mDstOpenAddressingTable = new LongOpenAddressingTableImpl(theMemoryContext.getBlockSize());
		mSrcOpenAddressingTable = new LongOpenAddressingTableImpl(theMemoryContext.getBlockSize());
	}

	@Override
	protected LongHashTableContext createHashTableContext()
	{
		return new LongHashTableContextImpl();
	}

	@Override
	public int calculatePartitionId()
	{
		return calculatePartitionId(mLongValue, mAddressArea.getPartitionsCount());
	}

	@Override
	public LongOpenAddressingTable<MemoryBlock> getOpenAddressingTable()
	{
		return mOpenAddressingTable;
	}

	@Override
	protected LongOpenAddressingTable<MemoryBlock> getDstOpenAddressingTable()
	{
		return mDstOpenAddressingTable;
	}

	@Override
	protected LongOpenAddressingTable<MemoryBlock> getSourceOpenAddressingTable()
	{
		return mSrcOpenAddressingTable;
	}

	@Override
	protected boolean resizeSlot(final int theOffset, final int theOldPartitionCount, final int theOldOverFlowBlocksCount, final int theNewPartitionCount, final MemoryBlock theBlock)
	{
		// The long stored at this slot offset of the old block is the key being moved.
		final long aLong = theBlock.getLong(theOffset);
		final int aDstPartitionId = HashTableUtil.calculateLongPartition(aLong, theNewPartitionCount);
		// Destination partitions are looked up after the old ones in the address area. For
		// example, an old count of 4 and a new partition id of 2 give address index 6.
		final int aRealPartitionIdx = theOldPartitionCount + aDstPartitionId;

		final MemoryBlock aDstPartition = checkPartitionSlotAvailable(mDstOpenAddressingTable, mAddressArea.getPartition(aRealPartitionIdx), aRealPartitionIdx, theOldOverFlowBlocksCount);

		// A null partition means the slot could not be placed. The method then returns false and
		// the key is not written to the destination table.
		if (aDstPartition == null) return false;

		mDstOpenAddressingTable.putIfAbsent(aLong);
		return true;
	}

	@Override
	public long getLongValue()
	{
		return mLongValue;
	}

	@Override
	public void initContext(long theLongValue)
	{
		// The order matters. The key comes first, then the partition id derived from it, then the
		// partition. The table's accessor is set to that partition, and the context is restored
		// last.
		mLongValue = theLongValue;
		mPartitionId = calculatePartitionId(theLongValue, mAddressArea.getPartitionsCount());
		mCurrentPartition = getPartition(mPartitionId);
		mOpenAddressingTable.setMemoryAccessor(mCurrentPartition);
		restoreHashTableContext();
	}

	@Override
	public void restoreHashTableContext()
	{
		// The long value is set on the context before the base restore, so the restored context
		// carries the current key.
		mHashTableContext.setLongValue(mLongValue);
		super.restoreHashTableContext();
	}

	@Override
	protected boolean isAddressingBasedResizePossible(final int theAcquiredPartitionCount, final int theNewPartitionCount)
	{
		// Addressing-based resizing is allowed only when at least as many partitions were acquired
		// as the new count needs. For example, 8 acquired for a new count of 8 gives true.
		return theAcquiredPartitionCount >= theNewPartitionCount;
	}

	@Override
	protected boolean resizeUsingDataSpace(final int theOldPartitionCount, final int theOldOverFlowBlocksCount, final int theNewPartitionCount, final int theAcquiredPartitionCount)
	{
		// release unused partitions
		releaseLastBlocks(mAddressArea, theAcquiredPartitionCount);
		// Gives the acquired partition count back through releaseLastBlocks, then returns false in
		// every case.
		return false;
	}

	@Override
	public void calculateDefaultPartitionCount(final int theEstimatedKeysCount)
	{
		// Delegates to the base calculation with a fixed factor of 8.
		super.calculateDefaultPartitionCount(theEstimatedKeysCount, 8);
	}

	/**
	 * Shared by calculatePartitionId and initContext, so both hash a key the same way that
	 * resizeSlot does.
	 */
	private int calculatePartitionId(final long theLongValue, final int thePartitionCount)
	{
		return HashTableUtil.calculateLongPartition(theLongValue, thePartitionCount);
	}
}
