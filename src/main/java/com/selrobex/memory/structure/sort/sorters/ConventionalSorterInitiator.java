/*
 * Declares how a sort order and a generic comparator are handed to a sorter.
 */
package com.selrobex.memory.structure.sort.sorters;

import com.selrobex.memory.structure.Comparator;
import com.selrobex.memory.structure.sort.SortOrder;

/**
 * conventional sort initiator interface
 */
public interface ConventionalSorterInitiator
{
	void initSorter(SortOrder theDirection, Comparator theComparator);
}
