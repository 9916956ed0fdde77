package com.selrobex.memory.structure.sort.sorters;

import com.selrobex.memory.structure.sort.LongComparator;
import com.selrobex.memory.structure.sort.SortOrder;

/**
 * Sets up a sorter of long values.
 */
public interface LongSorterInitiator {
    /**
     * Sets the sort direction and the comparator used to order the long values.
     */
    void initSorter(SortOrder theDirection, LongComparator theComparator);
}
