package com.selrobex.memory.structure.input;

import com.selrobex.common.base.Disposable;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryContext;

/**
 * Makes readers over the elements of a hash tape's data chain, found by their segment address. A
 * factory may hand out the same reader again, so a reader is valid until the next call.
 */
public interface HashTableTapeElementInputFactory extends Disposable {
    /**
     * Returns a reader over the element at theSegmentAddress, its local address in theMemoryBlockChain.
     */
    TapeElementInput createMemoryInput(MemoryContext theMemoryContext, MemoryBlockChain theMemoryBlockChain, long theSegmentAddress);

    /**
     * Sets whether elements end in the hash tape's tail.
     */
    void setElementHeader(boolean theElementHeader);

    /**
     * Sets whether keys are unique, in which case elements carry no tail.
     */
    void setUniquenessMode(boolean theUniquenessMode);
}
