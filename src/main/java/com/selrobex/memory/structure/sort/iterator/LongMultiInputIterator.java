package com.selrobex.memory.structure.sort.iterator;

/**
 * Several sorted inputs, numbered from 0, each exposing the long value of the element it stands
 * on. reset, inputsCount and next work as in {@link ConventionalMultiInputIterator}.
 */
public interface LongMultiInputIterator {
    void reset();

    int inputsCount();

    boolean next(int theInputId);

    /**
     * Returns the long value of the element the input stands on.
     */
    long longValue(int theInputId);

    /**
     * Chooses which long of an element the inputs expose.
     */
    void setComparableLongIndex(long theIndex);
}
