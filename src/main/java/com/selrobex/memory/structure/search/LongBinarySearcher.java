/*
 * Binary-searches a sorted index of long keys. search stores the wanted value as the pivot and
 * hands over to the base binarySearch, which calls compare for each probed slot. compare reads the
 * key from the slot and orders it against the pivot with the configured comparator.
 */
package com.selrobex.memory.structure.search;

import com.selrobex.memory.structure.sort.LongComparator;
import com.selrobex.memory.structure.sort.SortOrder;
import com.selrobex.memory.util.Utilities;

import java.io.IOException;

/**
 * long keys {@link BinarySearcher} implementation
 */
public class LongBinarySearcher extends BaseBinarySearcher implements LongSortedArrayBinarySearcher
{
	private long mPivot;
	private LongComparator mComparator;

	private static final int SLOT_SIZE_BIT_POSITION = 4;

	@Override
	public long search(final long theStartSlotNumber, final long theValue, final long theSlotCount, final boolean theReturnIfOutOfRange)
	{
		mPivot = theValue;
		return binarySearch(theStartSlotNumber, theSlotCount, theReturnIfOutOfRange);
	}

	@Override
	protected int compare(final long theSlotNumber)
	{
		try
		{
			// Slots are 16 bytes (shift by 4), and the key is read 8 bytes into the slot. For
			// example, slot 3 gives 48 + 8 = 56.
			final long aPosition = Utilities.multiplyLongPowerOfTwoAsLong(theSlotNumber, SLOT_SIZE_BIT_POSITION) + 8;

			mIndex.getSource().setPosition(aPosition);

			// The pivot is passed first, so the result's sign is relative to the searched value.
			return mComparator.compare(mPivot, mIndex.getSource().readLong());
		}
		catch (final IOException theE)
		{
			// The checked IOException is turned into an unchecked throw, since compare cannot
			// declare it.
			throw Utilities.rethrow(theE);
		}
	}

	@Override
	public void initSorter(final SortOrder theDirection, final LongComparator theComparator)
	{
		super.initSortOrder(theDirection);
		// Must run before search, because compare uses this comparator.
		mComparator = theComparator;
	}
}
