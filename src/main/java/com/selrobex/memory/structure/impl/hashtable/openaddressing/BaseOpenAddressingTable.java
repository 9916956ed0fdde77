package com.selrobex.memory.structure.impl.hashtable.openaddressing;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.structure.openaddressing.OpenAddressingIterator;
import com.selrobex.memory.structure.openaddressing.OpenAddressingTable;

/**
 * Linear probing over the slots of one memory block. A slot is free while its first 8 bytes hold
 * EMPTY_SLOT. The occupied slot count is the int at header byte 0 and the payload the long at
 * header byte 8. A table is full once three quarters of its slots are taken.
 */
abstract class BaseOpenAddressingTable implements OpenAddressingTable<MemoryBlock> {
    static final long EMPTY_SLOT = -1L;
    private static final long SLOTS_COUNT_OFFSET = 0L;
    private static final long PAY_LOAD_OFFSET = 8L;

    private final int mBlockSize;
    private final int mSlotSize;
    private final int mSlotsBitCount;
    private final int mThreshold;
    private final SlotIterator mIterator = new SlotIterator();
    protected MemoryBlock mMemoryBlock;

    protected BaseOpenAddressingTable(final int theBlockSize, final int theSlotSize) {
        mBlockSize = theBlockSize;
        mSlotSize = theSlotSize;
        final int aSlotsCount = theBlockSize / theSlotSize;
        mSlotsBitCount = Integer.numberOfTrailingZeros(aSlotsCount);
        mThreshold = aSlotsCount * 3 / 4;
    }

    @Override
    public void setMemoryAccessor(final MemoryBlock theMemoryAccessor) {
        mMemoryBlock = theMemoryAccessor;
    }

    @Override
    public boolean checkExpansionThreshold() {
        return getSlotsCount() < mThreshold;
    }

    @Override
    public void setPayLoad(final long thePayLoad) {
        mMemoryBlock.getHeader().putLong(PAY_LOAD_OFFSET, thePayLoad);
    }

    @Override
    public void switchToNew() {
        mMemoryBlock.setMemory(0L, mBlockSize, (byte) EMPTY_SLOT);
        mMemoryBlock.getHeader().putInt(SLOTS_COUNT_OFFSET, 0);
    }

    @Override
    public int getSlotsCount() {
        return mMemoryBlock.getHeader().getInt(SLOTS_COUNT_OFFSET);
    }

    public void incrementSlotCount() {
        mMemoryBlock.getHeader().putInt(SLOTS_COUNT_OFFSET, getSlotsCount() + 1);
    }

    @Override
    public OpenAddressingIterator iterator() {
        mIterator.mSlotAddress = -mSlotSize;
        return mIterator;
    }

    /**
     * Returns the slot where probing for the given hash starts, from the top bits of a Fibonacci
     * hash so that keys sharing low bits spread.
     */
    protected int firstSlot(final long theHash) {
        final long aMixed = theHash * 0x9E3779B97F4A7C15L;
        return mSlotsBitCount == 0 ? 0 : (int) (aMixed >>> (64 - mSlotsBitCount)) * mSlotSize;
    }

    protected int nextSlot(final int theSlotAddress) {
        return (theSlotAddress + mSlotSize) % mBlockSize;
    }

    protected boolean isEmpty(final int theSlotAddress) {
        return mMemoryBlock.getLong(theSlotAddress) == EMPTY_SLOT;
    }

    private final class SlotIterator implements OpenAddressingIterator {
        private int mSlotAddress;

        @Override
        public boolean hasNext() {
            do {
                mSlotAddress += mSlotSize;
            } while (mSlotAddress < mBlockSize && isEmpty(mSlotAddress));
            return mSlotAddress < mBlockSize;
        }

        @Override
        public int slotAddress() {
            return mSlotAddress;
        }
    }
}
