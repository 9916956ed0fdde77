/*
 * Carries the state of the current key of a conventional hash tape: its reader, its hash code and
 * its partition hash code, beside the inherited partition. Each setter overwrites its field, and
 * the reader is kept by reference.
 */
package com.selrobex.memory.structure.impl.hashtable.context.impl;

import com.selrobex.common.io.ByteReader;
import com.selrobex.memory.structure.impl.hashtable.context.ConventionalHashTableContext;

/**
 * Holds the current key's reader, its hash codes and its partition.
 */
public final class ConventionalHashTableContextImpl extends BaseHashTableContext implements ConventionalHashTableContext {
    private int mCachedHashCode;
    /**
     * Written by setPartitionHashCode and read by getCachedPartitionHashCode, so the getter
     * returns the last value set there, or 0 before any set.
     */
    private int mCachedPartitionHashCode;
    private ByteReader mKeyReader;

    @Override
    public void setCachedHashCode(final int theHashCode) {
        mCachedHashCode = theHashCode;
    }

    @Override
    public void setPartitionHashCode(final int thePartitionHashCode) {
        mCachedPartitionHashCode = thePartitionHashCode;
    }

    @Override
    public int getCachedPartitionHashCode() {
        return mCachedPartitionHashCode;
    }

    @Override
    public void setKeyReader(final ByteReader theKeyReader) {
        mKeyReader = theKeyReader;
    }
}
