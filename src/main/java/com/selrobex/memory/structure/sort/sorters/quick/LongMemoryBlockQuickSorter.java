/*
 * Long-value quick sorter over memory blocks; the no-argument constructor keeps the default
 * 16-byte slot with the long at offset 8, while the other takes a custom slot size, bit position
 * and long offset.
 */
package com.selrobex.memory.structure.sort.sorters.quick;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.structure.sort.sorters.quick.accessor.MemoryBlockAccessor;
import com.selrobex.memory.structure.sort.sorters.quick.accessor.SourceAccessor;

public final class LongMemoryBlockQuickSorter extends LongBaseQuickSorter<MemoryBlock> {
    public LongMemoryBlockQuickSorter() {
    }

    public LongMemoryBlockQuickSorter(int theSlotSize, int theSlotSizeBitPosition, int theLongValueOffset) {
        super(theSlotSize, theSlotSizeBitPosition, theLongValueOffset);
    }

    @Override
    protected SourceAccessor<MemoryBlock> createAccessor() {
        return new MemoryBlockAccessor(slotSize());
    }
}
