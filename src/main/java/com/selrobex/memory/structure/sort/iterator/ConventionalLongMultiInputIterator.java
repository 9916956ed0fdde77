/*
 * A long multi-input iterator where setting a comparable long index does nothing.
 */
package com.selrobex.memory.structure.sort.iterator;

public interface ConventionalLongMultiInputIterator extends LongMultiInputIterator, GenericMultiInputIterator
{
	@Override
	default void setComparableLongIndex(long theIndex)
	{
		// ignore
	}
}
