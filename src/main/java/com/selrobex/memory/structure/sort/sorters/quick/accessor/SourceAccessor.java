package com.selrobex.memory.structure.sort.sorters.quick.accessor;

/**
 * Reads the values of a quick sorter's source and swaps its fixed-size slots. Addresses are byte
 * positions in the source.
 */
public interface SourceAccessor<S> {
    /**
     * Binds the source that later calls read and write; null lets go of it.
     */
    void gotoSource(S theSource);

    long readLong(long theAddress);

    int readInt(long theAddress);

    /**
     * Swaps the slots that start at the two addresses.
     */
    void swap(long theLeftAddress, long theRightAddress);
}
