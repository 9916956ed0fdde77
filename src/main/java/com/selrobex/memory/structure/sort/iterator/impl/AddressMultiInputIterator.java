package com.selrobex.memory.structure.sort.iterator.impl;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.impl.hashtable.AddressArea;
import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.input.impl.MemoryTapeElementInput;
import com.selrobex.memory.structure.sort.iterator.GenericMultiInputIterator;

import java.util.Arrays;

/**
 * Reads each partition block of the address area's selected chain as one input. A block holds
 * the slot count at header byte 0 and its slots in order; a slot starts with the 8-byte local
 * address of its element in the data chain. Each input has a reader of its own.
 */
public abstract class AddressMultiInputIterator implements GenericMultiInputIterator {
    protected int mInputsCount;

    private final ObjectSupplier<MemoryBlockChain> mDataMemoryBlockChainHolder;
    private final AddressArea mAddressArea;
    private final MemoryContext mMemoryContext;
    private MemoryTapeElementInput[] mInputs = new MemoryTapeElementInput[0];
    private int[] mSlotIndexes = new int[0];

    public AddressMultiInputIterator(final ObjectSupplier<MemoryBlockChain> theDataMemoryBlockChainHolder, final AddressArea theAddressArea, final MemoryContext theMemoryContext) {
        mDataMemoryBlockChainHolder = theDataMemoryBlockChainHolder;
        mAddressArea = theAddressArea;
        mMemoryContext = theMemoryContext;
    }

    @Override
    public void reset() {
        mInputsCount = mAddressArea.getPartitionsCount();
        if (mInputs.length < mInputsCount) {
            final int aOldCount = mInputs.length;
            mInputs = Arrays.copyOf(mInputs, mInputsCount);
            for (int i = aOldCount; i < mInputsCount; i++) {
                mInputs[i] = new MemoryTapeElementInput(mMemoryContext);
            }
            mSlotIndexes = new int[mInputsCount];
        }
        // -1: no input stands on a slot yet.
        Arrays.fill(mSlotIndexes, -1);
    }

    @Override
    public int inputsCount() {
        return mInputsCount;
    }

    @Override
    public boolean next(final int theInputId) {
        final MemoryBlock aBlock = mAddressArea.getPartition(theInputId);
        final int aSlotIndex = ++mSlotIndexes[theInputId];
        if (aSlotIndex >= aBlock.getHeader().getInt(0L)) {
            return false;
        }
        handleOffset(aSlotIndex * slotSize(), theInputId, aBlock);
        return true;
    }

    @Override
    public TapeElementInput getInput(final int theInputId) {
        return mInputs[theInputId];
    }

    /**
     * Points the input's reader at the element whose address the slot at theOffset holds.
     */
    protected void handleOffset(final int theOffset, final int theInputId, final MemoryBlock theBlock) {
        mInputs[theInputId].init(mDataMemoryBlockChainHolder.get(), theBlock.getLong(theOffset), false);
    }

    protected abstract int slotSize();
}
