/*
 * Joins two conventional long iterators. The base dual class drives the combined iteration, and
 * longValue is answered by a DualLongMultiInputIterator built over the same left and right
 * iterators.
 */
package com.selrobex.memory.structure.sort.iterator.impl.longiterator;

import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.input.TapeElementInputFactory;
import com.selrobex.memory.structure.sort.iterator.ConventionalLongMultiInputIterator;
import com.selrobex.memory.structure.sort.iterator.LongMultiInputIterator;
import com.selrobex.memory.structure.sort.iterator.impl.DualConventionalMultiInputIterator;

/**
 * dual implementation of {@link ConventionalLongMultiInputIterator}
 */
public final class DualConventionalLongMultiInputIterator
		extends DualConventionalMultiInputIterator<ConventionalLongMultiInputIterator, TapeElementInput, TapeElementInputFactory<TapeElementInput>>
		implements ConventionalLongMultiInputIterator
{
	private final LongMultiInputIterator mLongMultiInputIterator;

	public DualConventionalLongMultiInputIterator(final ConventionalLongMultiInputIterator theLeftIterator, final ConventionalLongMultiInputIterator theRightIterator)
	{
		super(theLeftIterator, theRightIterator);
		// This second wrapper exists only to serve longValue, using the same two iterators the
		// base class holds.
		mLongMultiInputIterator = new DualLongMultiInputIterator(theLeftIterator, theRightIterator);
	}

	@Override
	public long longValue(final int theId)
	{
		return mLongMultiInputIterator.longValue(theId);
	}
}
