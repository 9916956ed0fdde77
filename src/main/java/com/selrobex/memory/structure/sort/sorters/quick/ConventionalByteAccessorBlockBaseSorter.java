/*
 * Concrete variant of the block-position quick sorter whose slots are read through a byte
 * reader-writer rather than a memory block; construction passes everything to the base class
 * unchanged.
 */
package com.selrobex.memory.structure.sort.sorters.quick;

import com.selrobex.memory.accessor.ByteReaderWriter;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.sort.sorters.quick.accessor.ByteAccessorSourceAccessor;
import com.selrobex.memory.structure.sort.sorters.quick.accessor.SourceAccessor;

public final class ConventionalByteAccessorBlockBaseSorter extends BaseConventionalQuickSorter<ByteReaderWriter> {

    public ConventionalByteAccessorBlockBaseSorter(MemoryContext theMemoryContext, ObjectSupplier<MemoryBlockChain> theDataMemoryBlockChainHolder,
            MemoryBlockChainFactory theMemoryBlockChainFactory) {
        super(theMemoryContext, theDataMemoryBlockChainHolder, theMemoryBlockChainFactory);
    }

    @Override
    protected SourceAccessor<ByteReaderWriter> createAccessor() {
        // A new accessor is created on each call and sized with slotSize().
        return new ByteAccessorSourceAccessor(slotSize());
    }
}
