package com.selrobex.memory.structure.input.impl;

import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.impl.aggregator.accessor.MemoryBlockChainByteReaderWriter;
import com.selrobex.memory.structure.input.TapeElementInput;

import com.selrobex.memory.util.Utilities;

import java.io.IOException;

/**
 * A reusable reader over one element of a data chain. An element starts with its 8-byte length L
 * and L body bytes follow. An element of a hash tape ends in a tail that links it with the other
 * values of its key: a header element (last byte 1, or 2 once merged) has a 25-byte tail, any
 * other a 9-byte one. Read as a key, the reader stops before the tail.
 */
public final class MemoryTapeElementInput implements TapeElementInput {
    private static final long HEADER_TAIL_BYTES_COUNT = 25L;
    private static final long VALUE_TAIL_BYTES_COUNT = 9L;

    private final ObjectSupplier<MemoryBlockChain> mMemoryBlockChainHolder = new ObjectSupplier<>();
    private final MemoryBlockChainByteReaderWriter mReader;
    private long mAddress;
    private long mStart;
    private long mLength;

    public MemoryTapeElementInput(final MemoryContext theMemoryContext) {
        mReader = new MemoryBlockChainByteReaderWriter(mMemoryBlockChainHolder, theMemoryContext);
    }

    /**
     * Points this reader at the element at theAddress of theMemoryBlockChain, at its start.
     *
     * @param theKeyOnly whether the reader stops before the element's tail
     */
    public void init(final MemoryBlockChain theMemoryBlockChain, final long theAddress, final boolean theKeyOnly) {
        mMemoryBlockChainHolder.set(theMemoryBlockChain);
        mAddress = theAddress;
        mStart = theAddress + Long.BYTES;
        try {
            mReader.setPosition(theAddress);
            mLength = mReader.readLong();
            if (theKeyOnly) {
                mReader.setPosition(mStart + mLength - 1L);
                final byte aMode = mReader.readByte();
                mLength -= aMode == 1 || aMode == 2 ? HEADER_TAIL_BYTES_COUNT : VALUE_TAIL_BYTES_COUNT;
            }
            mReader.setPosition(mStart);
        } catch (final IOException theE) {
            throw Utilities.rethrow(theE);
        }
    }

    /**
     * Lets go of the chain.
     */
    public void clear() {
        mMemoryBlockChainHolder.set(null);
    }

    @Override
    public long address() {
        return mAddress;
    }

    @Override
    public long length() {
        return mLength;
    }

    @Override
    public long getPosition() throws IOException {
        return mReader.getPosition() - mStart;
    }

    @Override
    public void setPosition(final long thePosition) throws IOException {
        mReader.setPosition(mStart + thePosition);
    }

    @Override
    public int read(final byte[] theData) throws IOException {
        return read(theData, 0, theData.length);
    }

    @Override
    public int read(final byte[] theData, final int theOffset, final int theLength) throws IOException {
        // Clamped to the bytes left in the element.
        return mReader.read(theData, theOffset, (int) Math.min(theLength, mLength - getPosition()));
    }

    @Override
    public int readNative(final long theAddress, final int theLength) throws IOException {
        return mReader.readNative(theAddress, (int) Math.min(theLength, mLength - getPosition()));
    }

    @Override
    public byte readByte() throws IOException {
        return mReader.readByte();
    }

    @Override
    public short readShort() throws IOException {
        return mReader.readShort();
    }

    @Override
    public int readInt() throws IOException {
        return mReader.readInt();
    }

    @Override
    public long readLong() throws IOException {
        return mReader.readLong();
    }

    @Override
    public float readFloat() throws IOException {
        return mReader.readFloat();
    }

    @Override
    public double readDouble() throws IOException {
        return mReader.readDouble();
    }

    @Override
    public int readVInt() throws IOException {
        return mReader.readVInt();
    }

    @Override
    public long readVLong() throws IOException {
        return mReader.readVLong();
    }

    @Override
    public String readString() throws IOException {
        return mReader.readString();
    }
}
