package com.selrobex.memory.structure;

/**
 * AggregatorLongTapeIterator is a LongTapeIterator, where the elements combined from a few Arrays
 */
public interface AggregatorLongTapeIterator extends LongTapeIterator {
    /**
     * A step at segment level over the combined arrays. Implementations decide what the returned
     * flag means.
     */
    boolean nextSegment();
}
