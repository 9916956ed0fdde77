/*
 * Presents a chain of fixed-size memory blocks as one flat, positioned byte stream that can be
 * read and written. Each absolute position is split by getIndex and getOffset into a block index
 * and an offset inside that block. Primitive reads and writes that fit in the rest of the current
 * block go straight to that block. Those that would cross a block boundary are staged through the
 * shared eight-byte mBuffer and the chunked byte-array read or write, using the configured byte
 * order. Every stream method moves the single mPosition cursor, while copyMemory works on explicit
 * positions and leaves the cursor untouched.
 */
package com.selrobex.memory.structure.impl.aggregator.accessor;

import com.selrobex.memory.accessor.ByteAccessor;
import com.selrobex.memory.accessor.ByteReaderWriter;
import com.selrobex.memory.accessor.impl.ByteOrderUtil;
import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.util.Utilities;

import java.io.IOException;

/**
 * Get accessor to read and write segments of MemoryPages if type Byte with offset and memory page calculation
 */
public final class MemoryBlockChainByteReaderWriter implements ByteReaderWriter {

    /**
     * Absolute byte position across the whole chain. Each read and write advances it, and
     * setPosition stores any value as given.
     */
    private long mPosition;
    private final int mBlockSize;
    /**
     * Mask that getOffset applies to a position to get the offset inside a block.
     */
    private final int mBlockSizeMask;
    /**
     * Byte order used only to encode or decode values staged in mBuffer when they cross a block
     * boundary.
     */
    private final boolean mUseBigEndian;
    /**
     * Shift that getIndex uses to turn a position into a block index, and that length uses to turn
     * a block count into bytes.
     */
    private final int mBlockSizeBitPosition;
    /**
     * Scratch space sized for the widest primitive (8 bytes). Every boundary-crossing read and
     * write on this instance reuses it.
     */
    private final byte[] mBuffer = new byte[Long.BYTES];
    /**
     * Looked up again on each block access, so the chain it returns may differ between calls.
     */
    private final ObjectSupplier<MemoryBlockChain> mMemoryBlockChainObjectSupplier;

    /**
     * Constructor
     *
     * @param theMemoryBlockChainObjectSupplier  supplies the chain of memory blocks to read and write
     * @param theMemoryContext        provides the block size, block size mask, bit position and byte order
     */
    public MemoryBlockChainByteReaderWriter(ObjectSupplier<MemoryBlockChain> theMemoryBlockChainObjectSupplier, MemoryContext theMemoryContext) {
        // Settings are copied once here, so later changes to the context are not seen by this
        // accessor.
        mBlockSize = theMemoryContext.getBlockSize();
        mUseBigEndian =theMemoryContext.isUseBigEndian();
        mBlockSizeMask = theMemoryContext.getBlockSizeMask();
        mBlockSizeBitPosition = theMemoryContext.getBlockSizeBitPosition();
        mMemoryBlockChainObjectSupplier = theMemoryBlockChainObjectSupplier;
    }

    @Override
    public long length() throws IOException {
        // Counts whole blocks, not bytes written: block count shifted left by the bit position,
        // e.g. 3 blocks with shift 12 give 12288.
        return Utilities.multiplyIntPowerOfTwoAsLong(mMemoryBlockChainObjectSupplier.get().size(), mBlockSizeBitPosition);
    }

    @Override
    public long getPosition() throws IOException {
        return mPosition;
    }

    @Override
    public void setPosition(long thePosition) throws IOException {
        this.mPosition = thePosition;
    }

    @Override
    public int read(byte[] theData) throws IOException {
        return read(theData, 0, theData.length);
    }

    @Override
    public int read(byte[] theData, int theOffset, int theLength) throws IOException {
        // Copies in chunks, each capped by what is left in the current block. With 4096-byte
        // blocks, position 4094 and length 10, it copies 2 bytes from block 0 at offset 4094, then
        // 8 bytes from block 1 at offset 0.
        int aSrcOffset = getOffset(mPosition);
        int aBlockIndex = getIndex(mPosition);
        int aDstOffset = theOffset;
        for (int aRemaining = theLength; aRemaining > 0; ) {
            int aBytesToCopy = Math.min(aRemaining, mBlockSize - aSrcOffset);
            memoryAccessor(aBlockIndex).copyToByteArray(aSrcOffset, theData, aDstOffset, aBytesToCopy);
            // Only the first chunk starts mid-block; every later chunk starts at the beginning of
            // the next block.
            aSrcOffset = 0;
            aBlockIndex++;
            aDstOffset += aBytesToCopy;
            aRemaining -= aBytesToCopy;
        }
        // The full requested length is always reported and added to the position; there are no
        // short reads.
        mPosition += theLength;
        return theLength;
    }


    @Override
    public int readNative(long theAddress, int theLength) throws IOException {
        // Same chunking as read, but the destination is a native address advanced by the bytes
        // already copied.
        int aSrcOffset = getOffset(mPosition);
        int aBlockIndex = getIndex(mPosition);
        int aDstOffset = 0;
        for (int aRemaining = theLength; aRemaining > 0; ) {
            int aBytesToCopy = Math.min(aRemaining, mBlockSize - aSrcOffset);

            memoryAccessor(aBlockIndex).copyToNativeMemory(aSrcOffset, theAddress + aDstOffset, aBytesToCopy);
            aSrcOffset = 0;
            aBlockIndex++;
            aDstOffset += aBytesToCopy;
            aRemaining -= aBytesToCopy;
        }
        mPosition += theLength;
        return theLength;

    }


    @Override
    public byte readByte() throws IOException {
        int aSrcOffset = getOffset(mPosition);
        int aBlockIndex = getIndex(mPosition);
        // Moves to the start of the next block when no room is left in the current one.
        if (mBlockSize - aSrcOffset < Byte.BYTES) {
            aSrcOffset = 0;
            aBlockIndex++;
        }
        mPosition += Byte.BYTES;
        return memoryAccessor(aBlockIndex).getByte(aSrcOffset);
    }

    @Override
    public int readInt() throws IOException {
        int aSrcOffset = getOffset(mPosition);
        int aBlockIndex = getIndex(mPosition);

        // A value that does not fit in the rest of the current block is gathered into mBuffer by
        // the chunked read. It is then decoded with the configured byte order. Otherwise the block
        // reads it in place.
        if (mBlockSize - aSrcOffset < Integer.BYTES) {
            // the value spans two blocks; read() also advances the position
            read(mBuffer, 0, Integer.BYTES);
            // Example with 4096-byte blocks at position 4094: 2 bytes come from block 0 and 2 from
            // block 1, then the four bytes are decoded together.
            return ByteOrderUtil.readInt(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mBuffer, 0, mUseBigEndian);
        }
        else {
            mPosition += Integer.BYTES;
            // The position is advanced first, and the read uses the offset captured above.
            return memoryAccessor(aBlockIndex).getInt(aSrcOffset);
        }
    }

    @Override
    public long readVLong() throws IOException {
        // Delegates to the fixed eight-byte readLong, so this pairs only with writeVLong on this
        // class.
        return readLong();
    }

    @Override
    public int readVInt() throws IOException {
        // Fixed four-byte read, matching writeVInt.
        return readInt();
    }

    @Override
    public long readLong() throws IOException {
        int aSrcOffset = getOffset(mPosition);
        int aBlockIndex = getIndex(mPosition);
        // Same staging pattern as readInt, with eight bytes.
        if (mBlockSize - aSrcOffset < Long.BYTES) {
            read(mBuffer, 0, Long.BYTES);
            return ByteOrderUtil.readLong(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR,mBuffer, 0, mUseBigEndian);
        }
        else {
            mPosition += Long.BYTES;
            return memoryAccessor(aBlockIndex).getLong(aSrcOffset);
        }
    }

    @Override
    public double readDouble() throws IOException {
        int aSrcOffset = getOffset(mPosition);
        int aBlockIndex = getIndex(mPosition);
        // Eight-byte staging path for a double that crosses a block boundary.
        if (mBlockSize - aSrcOffset < Double.BYTES) {
            read(mBuffer, 0, Double.BYTES);
            return ByteOrderUtil.readDouble(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR,mBuffer, 0, mUseBigEndian);
        }
        else {
            mPosition += Double.BYTES;
            return memoryAccessor(aBlockIndex).getDouble(aSrcOffset);
        }
    }

    @Override
    public float readFloat() throws IOException {
        int aSrcOffset = getOffset(mPosition);
        int aBlockIndex = getIndex(mPosition);
        // Four-byte staging path for a float.
        if (mBlockSize - aSrcOffset < Float.BYTES) {
            read(mBuffer, 0, Float.BYTES);
            return ByteOrderUtil.readFloat(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR,mBuffer, 0, mUseBigEndian);
        }
        else {
            mPosition += Float.BYTES;
            return memoryAccessor(aBlockIndex).getFloat(aSrcOffset);
        }
    }

    @Override
    public short readShort() throws IOException {
        int aSrcOffset = getOffset(mPosition);
        int aBlockIndex = getIndex(mPosition);
        // Two-byte staging path for a short; it is taken only when the offset is on the last byte
        // of a block.
        if (mBlockSize - aSrcOffset < Short.BYTES) {
            read(mBuffer, 0, Short.BYTES);
            return ByteOrderUtil.readShort(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR,mBuffer, 0, mUseBigEndian);
        }
        else {
            mPosition += Short.BYTES;
            return memoryAccessor(aBlockIndex).getShort(aSrcOffset);
        }
    }

    @Override
    public void write(byte[] theData) throws IOException {
        write(theData, 0, theData.length);
    }

    @Override
    public void write(byte[] theData, int theOffset, int theLength) throws IOException {
        // Mirrors read: the first chunk fills the rest of the current block, and later chunks
        // start at offset 0 of the following blocks.
        int aDstOffset = getOffset(mPosition);
        int aBlockIndex = getIndex(mPosition);
        int aSrcOffset = theOffset;
        for (int aRemaining = theLength; aRemaining > 0; ) {
            int aBytesToCopy = Math.min(aRemaining, mBlockSize - aDstOffset);
            memoryAccessor(aBlockIndex).copyFromByteArray(theData, aSrcOffset, aDstOffset, aBytesToCopy);
            aDstOffset = 0;
            aBlockIndex++;
            aSrcOffset += aBytesToCopy;
            aRemaining -= aBytesToCopy;
        }
        // The position moves by the full length once all chunks are written.
        mPosition += theLength;
    }

    @Override
    public void writeByte(byte theValue) throws IOException {
        int aDstOffset = getOffset(mPosition);
        int aBlockIndex = getIndex(mPosition);
        // Moves to the start of the next block when no room is left in the current one.
        if (mBlockSize - aDstOffset < Byte.BYTES) {
            aDstOffset = 0;
            aBlockIndex++;
        }
        memoryAccessor(aBlockIndex).putByte(aDstOffset, theValue);
        mPosition += Byte.BYTES;
    }

    @Override
    public void writeInt(int theValue) throws IOException {
        int aDstOffset = getOffset(mPosition);
        int aBlockIndex = getIndex(mPosition);

        // When the value crosses a block boundary, it is encoded into mBuffer first. The chunked
        // write then splits it across the two blocks.
        if (mBlockSize - aDstOffset < Integer.BYTES) {
            // the value spans two blocks; write() also advances the position
            ByteOrderUtil.writeInt(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mBuffer, 0, theValue, mUseBigEndian);
            write(mBuffer, 0, Integer.BYTES);
        }
        else {
            // Fits in the current block, so it is written in place and the position is moved by
            // hand.
            memoryAccessor(aBlockIndex).putInt(aDstOffset, theValue);
            mPosition += Integer.BYTES;
        }
    }

    @Override
    public void writeLong(long theValue) throws IOException {
        int aDstOffset = getOffset(mPosition);
        int aBlockIndex = getIndex(mPosition);

        // Example with 4096-byte blocks at position 4090: only 6 bytes remain, so the value is
        // encoded into mBuffer and write puts 6 bytes in block 0 and 2 bytes in block 1.
        if (mBlockSize - aDstOffset < Long.BYTES) {
            ByteOrderUtil.writeLong(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mBuffer, 0,theValue, mUseBigEndian);
            write(mBuffer, 0, Long.BYTES);
        }
        else {
            memoryAccessor(aBlockIndex).putLong(aDstOffset, theValue);
            mPosition += Long.BYTES;
        }
    }


    @Override
    public void writeShort(short theValue) throws IOException {
        int aDstOffset = getOffset(mPosition);
        int aBlockIndex = getIndex(mPosition);
        // Two-byte staging path, mirroring readShort.
        if (mBlockSize - aDstOffset < Short.BYTES) {
            ByteOrderUtil.writeShort(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mBuffer, 0,theValue, mUseBigEndian);
            write(mBuffer, 0, Short.BYTES);
        }
        else {
            memoryAccessor(aBlockIndex).putShort(aDstOffset, theValue);
            mPosition += Short.BYTES;
        }
    }

    @Override
    public void writeDouble(double theValue) throws IOException {
        int aDstOffset = getOffset(mPosition);
        int aBlockIndex = getIndex(mPosition);
        // Eight-byte staging path for a double, mirroring readDouble.
        if (mBlockSize - aDstOffset < Double.BYTES) {
            ByteOrderUtil.writeDouble(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mBuffer, 0,theValue, mUseBigEndian);
            write(mBuffer, 0, Double.BYTES);
        }
        else {
            memoryAccessor(aBlockIndex).putDouble(aDstOffset, theValue);
            mPosition += Double.BYTES;
        }
    }

    @Override
    public void writeFloat(float theValue) throws IOException {
        int aDstOffset = getOffset(mPosition);
        int aBlockIndex = getIndex(mPosition);
        // Four-byte staging path for a float, mirroring readFloat.
        if (mBlockSize - aDstOffset < Float.BYTES) {
            ByteOrderUtil.writeFloat(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mBuffer, 0,theValue, mUseBigEndian);
            write(mBuffer, 0, Float.BYTES);
        }
        else {
            memoryAccessor(aBlockIndex).putFloat(aDstOffset, theValue);
            mPosition += Float.BYTES;
        }
    }

    @Override
    public void writeString(String theValue) throws IOException {
        // Strings are not supported by this accessor in either direction.
        throw new UnsupportedOperationException("");
    }

    @Override
    public String readString() throws IOException {
        throw new UnsupportedOperationException("");
    }

    @Override
    public void writeVInt(int theValue) throws IOException {
        // Fixed four-byte write, readable back with readVInt.
        writeInt(theValue);
    }

    @Override
    public void writeVLong(long theValue) throws IOException {
        writeLong(theValue);
    }

    @Override
    public boolean isOverflowed() {
        // No capacity check is made here, so this always reports false.
        return false;
    }

    @Override
    public void copyMemory(long theSourcePosition, long theTargetPosition, long theBytesCount) {
        // Fetches the chain once and steps the source and target through their blocks
        // independently.
        MemoryBlockChain aMemoryBlockChain = mMemoryBlockChainObjectSupplier.get();
        int aSourceBlockOffset = getOffset(theSourcePosition);
        int aSourceBlockIndex = getIndex(theSourcePosition);

        int aTargetBlockOffset = getOffset(theTargetPosition);
        int aTargetBlockIndex = getIndex(theTargetPosition);

        for (long aRemainingBytes = theBytesCount; aRemainingBytes > 0; ) {
            MemoryBlock aSourceMemoryBlock = aMemoryBlockChain.get(aSourceBlockIndex);
            MemoryBlock aTargetMemoryBlock = aMemoryBlockChain.get(aTargetBlockIndex);
            // Each chunk is capped by the room left in both the source block and the target block.
            // With 4096-byte blocks, source offset 4000, target offset 100 and 500 bytes, the
            // first chunk is 96 bytes. The second chunk starts at source offset 0 in the next
            // block and target offset 196, and is 404 bytes.
            int aBytesToCopy = Math.min(mBlockSize - aSourceBlockOffset, mBlockSize - aTargetBlockOffset);
            // The cast cannot lose bits because the result is at most the int chunk size.
            aBytesToCopy = (int) Math.min(aBytesToCopy, aRemainingBytes);
            aTargetMemoryBlock.copyFromMemoryBlock(aSourceMemoryBlock, aSourceBlockOffset, aTargetBlockOffset, aBytesToCopy);

            aSourceBlockOffset += aBytesToCopy;
            // Rolls over to the next source block once a chunk has reached its end.
            if(aSourceBlockOffset >= mBlockSize) {
                aSourceBlockIndex++;
                aSourceBlockOffset -= mBlockSize;
            }

            aTargetBlockOffset += aBytesToCopy;
            // Same roll-over for the target, which may reach a block end on a different chunk than
            // the source.
            if(aTargetBlockOffset >= mBlockSize) {
                aTargetBlockIndex++;
                aTargetBlockOffset -= mBlockSize;
            }

            aRemainingBytes-= aBytesToCopy;
        }
    }

    private int getOffset(long theSourcePosition) {
        // Low bits of the position. For example, with mask 4095, position 8200 gives offset 8.
        return Utilities.maskLongPowerOfTwoAsInt(theSourcePosition, mBlockSizeMask);
    }

    private int getIndex(long theSourcePosition) {
        // Position shifted right by the bit position. For example, with shift 12, position 8200
        // gives block 2.
        return Utilities.divideLongPowerOfTwoAsInt(theSourcePosition, mBlockSizeBitPosition);
    }

    private MemoryBlock memoryAccessor(int theBlockIndex) {
        // Goes through the supplier on every call, so each block lookup sees the chain it
        // currently returns.
        return mMemoryBlockChainObjectSupplier.get().get(theBlockIndex);
    }
}
