package com.selrobex.memory.structure.input;

import com.selrobex.common.io.ByteReader;

/**
 * A reader over one element of a data chain. Position 0 is the first byte after the element's
 * 8-byte length.
 */
public interface TapeElementInput extends ByteReader {
    /**
     * Returns the local address of the element, where its 8-byte length starts.
     */
    long address();
}
