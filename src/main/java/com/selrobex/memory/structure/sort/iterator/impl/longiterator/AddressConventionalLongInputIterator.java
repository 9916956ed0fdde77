/*
 * Iterates over an address area in 16-byte slots. For each input, the iterator caches the long
 * found 8 bytes into that input's current slot, so longValue can return it by input id.
 */
package com.selrobex.memory.structure.sort.iterator.impl.longiterator;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.impl.hashtable.AddressArea;
import com.selrobex.memory.structure.sort.iterator.ConventionalLongMultiInputIterator;
import com.selrobex.memory.structure.sort.iterator.impl.AddressMultiInputIterator;
import com.selrobex.memory.util.Utilities;

/**
 * {@link ConventionalLongMultiInputIterator} implementation, which iterates over {@link AddressArea}
 */
public final class AddressConventionalLongInputIterator extends AddressMultiInputIterator implements ConventionalLongMultiInputIterator
{
	private static final int SLOT_SIZE_IN_BYTES = 16;

	private long[] mDataLongs;

	public AddressConventionalLongInputIterator(final ObjectSupplier<MemoryBlockChain> theDataMemoryBlockChainHolder, final AddressArea theAddressPartition, final MemoryContext theMemoryContext)
	{
		super(theDataMemoryBlockChainHolder, theAddressPartition, theMemoryContext);
	}

	@Override
	protected void handleOffset(final int theOffset, final int theInputId, final MemoryBlock theBlock)
	{
		super.handleOffset(theOffset, theInputId, theBlock);
		// The base handles the slot first. Then the second long of the 16-byte slot is stored
		// under this input's id, for example at offset 32 + 8 = 40.
		mDataLongs[theInputId] = theBlock.getLong(theOffset + 8);
	}

	@Override
	protected int slotSize()
	{
		return SLOT_SIZE_IN_BYTES;
	}

	@Override
	public long longValue(final int theId)
	{
		return mDataLongs[theId];
	}

	@Override
	public void reset()
	{
		super.reset();

		// After the base reset, the array is sized to the input count. handleOffset and longValue
		// index it by input id, so reset must come before either of them.
		mDataLongs = Utilities.ensureArray(mInputsCount, mDataLongs, 0L);
	}
}
