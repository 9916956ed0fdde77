/*
 * Long-value quick sorter using the default layout of 16-byte slots with the long at offset 8,
 * read through a byte reader-writer.
 */
package com.selrobex.memory.structure.sort.sorters.quick;

import com.selrobex.memory.accessor.ByteReaderWriter;
import com.selrobex.memory.structure.sort.sorters.quick.accessor.ByteAccessorSourceAccessor;
import com.selrobex.memory.structure.sort.sorters.quick.accessor.SourceAccessor;

public final class LongByteAccessorQuickSorter extends LongBaseQuickSorter<ByteReaderWriter> {
    @Override
    protected SourceAccessor<ByteReaderWriter> createAccessor() {
        return new ByteAccessorSourceAccessor(slotSize());
    }
}
