package com.selrobex.memory.structure.impl.hashtable.openaddressing;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.structure.openaddressing.LongOpenAddressingTable;

/**
 * A set of longs in 8-byte slots of one block. -1 marks a free slot, so it cannot be kept.
 */
public final class LongOpenAddressingTableImpl extends BaseOpenAddressingTable implements LongOpenAddressingTable<MemoryBlock> {
    private static final int SLOT_SIZE = 8;

    public LongOpenAddressingTableImpl(final int theBlockSize) {
        super(theBlockSize, SLOT_SIZE);
    }

    @Override
    public int putIfAbsent(final long theValue) {
        int aSlotAddress = firstSlot(theValue);
        while (!isEmpty(aSlotAddress)) {
            if (mMemoryBlock.getLong(aSlotAddress) == theValue) {
                return -aSlotAddress - 1;
            }
            aSlotAddress = nextSlot(aSlotAddress);
        }
        mMemoryBlock.putLong(aSlotAddress, theValue);
        incrementSlotCount();
        return aSlotAddress;
    }
}
