/*
 * Carries the current long key beside the inherited partition id and block. setLongValue
 * overwrites it for each key.
 */
package com.selrobex.memory.structure.impl.hashtable.context.impl;

import com.selrobex.memory.structure.impl.hashtable.context.LongHashTableContext;

/**
 * Holds the current long key and its partition.
 */
public final class LongHashTableContextImpl extends BaseHashTableContext implements LongHashTableContext {
    private long mLongValue;

    @Override
    public void setLongValue(final long theLongValue) {
        mLongValue = theLongValue;
    }
}
