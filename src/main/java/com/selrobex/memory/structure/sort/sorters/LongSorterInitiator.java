package com.selrobex.memory.structure.sort.sorters;

import com.selrobex.memory.structure.sort.LongComparator;
import com.selrobex.memory.structure.sort.SortOrder;

/** Starts a sorter or searcher over long values with its direction and comparator. */
public interface LongSorterInitiator {
    void initSorter(SortOrder theDirection, LongComparator theComparator);
}
