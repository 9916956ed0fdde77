/*
 * Lets a quick sorter read longs and ints and swap fixed-size slots in a byte reader-writer. Each
 * access first moves the reader-writer to the given byte address, so no position is carried over
 * between calls. A source must be bound by gotoSource before any read or swap. Checked
 * IOExceptions are wrapped as UncheckedIOException by Utilities.rethrow, so the sorter's methods
 * need not declare them.
 */
package com.selrobex.memory.structure.sort.sorters.quick.accessor;

import com.selrobex.memory.accessor.ByteReaderWriter;
import com.selrobex.memory.util.Utilities;

import java.io.IOException;

/**
 * Source accessor over the slots of a byte reader-writer; its IOExceptions are rethrown unchecked.
 */
public final class ByteAccessorSourceAccessor implements SourceAccessor<ByteReaderWriter> {
    private final int mSlotSize;
    /**
     * Holds a copy of one slot. It is sized once here and reused by every swap, so no swap
     * allocates.
     */
    private final byte[] mBuffer;
    private ByteReaderWriter mByteReaderWriter;

    public ByteAccessorSourceAccessor(final int theSlotSize) {
        mSlotSize = theSlotSize;
        mBuffer = new byte[theSlotSize];
    }

    @Override
    public void gotoSource(final ByteReaderWriter theSource) {
        mByteReaderWriter = theSource;
    }

    @Override
    public long readLong(final long theAddress) {
        try {
            mByteReaderWriter.setPosition(theAddress);
            return mByteReaderWriter.readLong();
        } catch (final IOException theE) {
            throw Utilities.rethrow(theE);
        }
    }

    @Override
    public int readInt(final long theAddress) {
        try {
            mByteReaderWriter.setPosition(theAddress);
            return mByteReaderWriter.readInt();
        } catch (final IOException theE) {
            throw Utilities.rethrow(theE);
        }
    }

    @Override
    public void swap(final long theLeftAddress, final long theRightAddress) {
        try {
            mByteReaderWriter.setPosition(theLeftAddress);
            // The left slot is saved first because the next step overwrites it with the right
            // slot. The saved bytes are then written at the right address.
            mByteReaderWriter.read(mBuffer, 0, mSlotSize);
            mByteReaderWriter.copyMemory(theRightAddress, theLeftAddress, mSlotSize);
            mByteReaderWriter.setPosition(theRightAddress);
            mByteReaderWriter.write(mBuffer, 0, mSlotSize);
        } catch (final IOException theE) {
            throw Utilities.rethrow(theE);
        }
    }
}
