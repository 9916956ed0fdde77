/*
 * Checks that resetSegment and setUniquenessMode throw UnsupportedOperationException on a
 * segmented tape iterator that does not override them. EmptySegments overrides neither call, so
 * both calls reach inherited versions.
 */
package com.selrobex.memory.structure.impl.aggregator.iterator;

import com.selrobex.memory.structure.BaseConventionalTapeIterator;
import com.selrobex.memory.structure.input.HashTableTapeElementInput;
import org.junit.Test;

import static org.junit.Assert.assertThrows;

/**
 * The optional members of a segmented tape iterator.
 */
public class ConventionalSegmentedTapeIteratorTest {
    @Test
    public void optionalSegmentCallsThrowUnlessOverridden() {
        final ConventionalSegmentedTapeIterator aIterator = new EmptySegments();
        assertThrows(UnsupportedOperationException.class, aIterator::resetSegment);
        assertThrows(UnsupportedOperationException.class, () -> aIterator.setUniquenessMode(true));
    }

    /**
     * A tape without segments.
     */
    private static final class EmptySegments extends BaseConventionalTapeIterator<HashTableTapeElementInput> implements ConventionalSegmentedTapeIterator {
        @Override
        public int partitionHashCode() {
            return 0;
        }

        @Override
        public int currentHashCode() {
            return 0;
        }

        @Override
        public long recordsCount() {
            return 0L;
        }

        @Override
        public boolean nextSegment() {
            return false;
        }

        @Override
        protected boolean hasNext0() {
            return false;
        }

        @Override
        protected HashTableTapeElementInput next0() {
            return null;
        }

        @Override
        protected void reset0() {
        }

        @Override
        protected void close0() {
        }

        @Override
        protected void dispose0() {
        }
    }
}
