package com.selrobex.memory.structure.impl.hashtable.comparator;

import com.selrobex.common.base.Disposable;

/**
 * Compares the keys of two elements of a data chain, given by their local addresses, for a hash
 * table.
 */
public interface HashComparator extends Disposable {
    /**
     * Returns zero when the two elements hold equal keys.
     */
    int compare(long theLeftElementAddress, long theRightElementAddress);

    /**
     * In uniqueness mode elements carry no tail, so a whole element is its key.
     */
    void setUniquenessMode(boolean theUniquenessMode);
}
