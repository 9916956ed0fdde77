package com.selrobex.memory.structure.impl.array.sorted.index;

import com.selrobex.common.io.ByteReader;

/**
 * A sorted index of 16-byte slots; the long key of slot n is at n * 16 + 8.
 */
public interface BinaryIndex {
    /**
     * Returns the reader over the index's slots.
     */
    ByteReader getSource();
}
