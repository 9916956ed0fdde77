package com.selrobex.memory.structure.input;

import com.selrobex.memory.memoryblock.MemoryBlockChain;

/**
 * Makes readers over the elements of a data chain. A factory may hand out the same reader again,
 * so a reader is valid until the next createMemoryInput of its factory.
 */
public interface TapeElementInputFactory<T extends TapeElementInput> {
    /**
     * Returns a reader over the element at theBlockOffset of block theBlockIndex.
     */
    T createMemoryInput(MemoryBlockChain theMemoryBlockChain, int theBlockOffset, int theBlockIndex);

    void reset();

    void dispose();
}
