package com.selrobex.memory.structure;

import com.selrobex.memory.structure.input.TapeElementInput;

/**
 * The caller's order and hashing of the elements kept in a data chain.
 */
public interface Comparator {
    /**
     * Returns a negative number, zero or a positive number as the left element is less than,
     * equal to or greater than the right one.
     */
    int compare(TapeElementInput theLeft, TapeElementInput theRight);

    /**
     * Returns the hasher for the hash code of a key.
     */
    Hasher getHasher();

    /**
     * Returns the hasher for the partition hash code of a key.
     */
    Hasher getPartitionHasher();
}
