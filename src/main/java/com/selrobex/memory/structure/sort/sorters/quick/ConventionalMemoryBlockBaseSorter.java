/*
 * Concrete variant of the block-position quick sorter whose slots are read through a memory block
 * accessor; construction passes everything to the base class unchanged.
 */
package com.selrobex.memory.structure.sort.sorters.quick;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.sort.sorters.quick.accessor.MemoryBlockAccessor;
import com.selrobex.memory.structure.sort.sorters.quick.accessor.SourceAccessor;

public final class ConventionalMemoryBlockBaseSorter extends BaseConventionalQuickSorter<MemoryBlock> {

    public ConventionalMemoryBlockBaseSorter(MemoryContext theMemoryContext, ObjectSupplier<MemoryBlockChain> theDataMemoryBlockChainHolder,
            MemoryBlockChainFactory theMemoryBlockChainFactory) {
        super(theMemoryContext, theDataMemoryBlockChainHolder, theMemoryBlockChainFactory);
    }

    @Override
    protected SourceAccessor<MemoryBlock> createAccessor() {
        // A new accessor is created on each call and sized with slotSize().
        return new MemoryBlockAccessor(slotSize());
    }
}
