package com.selrobex.memory.structure;

import com.selrobex.common.base.Disposable;
import com.selrobex.memory.structure.input.TapeElementInput;

import java.io.IOException;

/**
 * Walks the elements of a tape. hasNext() moves to the next element and next() returns it; the
 * returned reader may be reused, so it is valid until the next hasNext().
 */
public interface TapeIterator<T extends TapeElementInput> extends Disposable {
    boolean hasNext();

    T next();

    /**
     * Moves back before the first element.
     */
    void reset();

    void close() throws IOException;
}
