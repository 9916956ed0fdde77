/*
 * Sets out the long search contract. The shorter overloads start at slot 0 and pass true for
 * theReturnIfOutOfRange.
 */
package com.selrobex.memory.structure.search;

import com.selrobex.memory.structure.sort.sorters.LongSorterInitiator;

public interface LongSortedArrayBinarySearcher extends BinarySearcher, LongSorterInitiator
{
	long search(long theStartSlotNumber, long theValue, long theSlotCount, boolean theReturnIfOutOfRange);

	default long search(long theValue, long theSlotCount)
	{
		return search(0, theValue, theSlotCount);
	}

	default long search(long theStartSlotNumber, long theValue, long theSlotCount)
	{
		return search(theStartSlotNumber, theValue, theSlotCount, true);
	}
}
