/*
 * Walks a tape of fixed-size address slots kept in one memory block chain, where each slot holds
 * an int index and an int offset pointing into a separate data chain. gotoAddress must run first:
 * it sets the start address and derives the end from the data chain's current element count. Each
 * hasNext0 reads the slot at the current address, builds a TapeElementInput over the data chain
 * and advances by one slot, and next0 hands back that input. reset, close and dispose put the
 * address back at 0 but leave the end in place.
 */
package com.selrobex.memory.structure.impl.array.sorted.iterator.skipping.addressable;

import com.selrobex.memory.accessor.ByteReaderWriter;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.BaseConventionalTapeIterator;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.impl.aggregator.accessor.MemoryBlockChainByteReaderWriter;
import com.selrobex.memory.structure.impl.aggregator.iterator.AddressableTapeIterator;
import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.input.TapeElementInputFactory;
import com.selrobex.memory.structure.input.impl.DefaultTapeElementInputFactory;
import com.selrobex.memory.util.Utilities;

import java.io.IOException;

public final class MemoryAddressableTapeIterator extends BaseConventionalTapeIterator<TapeElementInput> implements AddressableTapeIterator<TapeElementInput> {
    /**
     * Bytes the address moves per slot.
     */
    private final int mSlotSize;
    private long mLastAddress;
    private long mCurrentAddress;
    private final int mSlotSizeBitPosition;
    private final ByteReaderWriter mAddressAccessor;
    private final TapeElementInputFactory mTapeElementInputFactory;
    /**
     * Queried on every step, so whichever chain it supplies at that moment is read.
     */
    private final ObjectSupplier<MemoryBlockChain> mMemoryBlockChainHolder;

    public MemoryAddressableTapeIterator(final MemoryContext theMemoryContext,
                                         final ObjectSupplier<MemoryBlockChain> theAddressObjectSupplier,
                                         final ObjectSupplier<MemoryBlockChain> theMemoryBlockChainObjectSupplier,
                                         final int theSlotSize,
                                         final int theSlotSizeBitPosition) {
        super();
        mSlotSize = theSlotSize;
        mSlotSizeBitPosition = theSlotSizeBitPosition;
        mMemoryBlockChainHolder = theMemoryBlockChainObjectSupplier;
        mAddressAccessor = new MemoryBlockChainByteReaderWriter(theAddressObjectSupplier, theMemoryContext);
        mTapeElementInputFactory = new DefaultTapeElementInputFactory(theMemoryContext);
        // mLastAddress stays 0 until gotoAddress runs, so no slot is read before then.
        reset();
    }

    @Override
    public boolean hasNext0() {
        // -1 marks that the last slot has been read; an address at or past the end reads none.
        if (mCurrentAddress == -1L || mCurrentAddress >= mLastAddress) {
            return false;
        }
        final int aIndex;
        final int aOffset;

        try {
            // Reads the index, then the offset, from the start of the slot.
            mAddressAccessor.setPosition(mCurrentAddress);
            aIndex = mAddressAccessor.readInt();
            aOffset = mAddressAccessor.readInt();
        } catch (IOException theE) {
            throw Utilities.rethrow(theE);
        }

        final MemoryBlockChain aMemoryBlockChain = mMemoryBlockChainHolder.get();

        // The factory takes the offset before the index, the reverse of the read order.
        mTapeElementInput = mTapeElementInputFactory.createMemoryInput(aMemoryBlockChain, aOffset, aIndex);

        // Advancing here means next0 only returns the cached input, so it must follow a true
        // hasNext0.
        setNextAddress();
        return true;
    }

    @Override
    public TapeElementInput next0() {
        return mTapeElementInput;
    }

    @Override
    public void gotoAddress(long theAddress) {
        mCurrentAddress = theAddress;
        // The end is the data chain's element count shifted left by the bit position. For example,
        // 100 elements with bit position 3 give 800. This relies on theSlotSize being 2 to the
        // power theSlotSizeBitPosition. With zero elements the end is 0, so no slot is read.
        mLastAddress = Utilities.multiplyLongPowerOfTwoAsLong(mMemoryBlockChainHolder.get().getTotalElementsCount(), mSlotSizeBitPosition);
    }

    @Override
    public void reset0() {
        mCurrentAddress = 0L;
    }

    @Override
    public void close0() throws IOException {
        reset0();
    }

    @Override
    public void dispose0() {
        reset0();
        // Unlike close0, this also disposes the input factory.
        mTapeElementInputFactory.dispose();
    }

    private void setNextAddress() {
        mCurrentAddress += mSlotSize;
        // Equality turns the address into -1 when it lands exactly on the end: slot size 8 and end
        // 16 go 0, 8, then 16, which becomes -1. An address that steps past the end instead is
        // caught by the end check in hasNext0.
        if (mCurrentAddress == mLastAddress) {
            mCurrentAddress = -1L;
        }
    }
}
