/*
 * Hash table tape iterator that also reports hash codes and a record count and steps between
 * segments. Resetting a segment and setting uniqueness mode throw UnsupportedOperationException
 * unless an implementation overrides them.
 */
package com.selrobex.memory.structure.impl.aggregator.iterator;

public interface ConventionalSegmentedTapeIterator extends ConventionalHashTableTapeIterator {

    int partitionHashCode();

    int currentHashCode();

    long recordsCount();

    boolean nextSegment();

    default void resetSegment() {
        throw new UnsupportedOperationException("unsupported");
    }

    default void setUniquenessMode(boolean theKeyUniqueness) {
        throw new UnsupportedOperationException("unsupported");
    }
}
