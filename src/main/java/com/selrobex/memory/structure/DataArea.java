package com.selrobex.memory.structure;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainManager;

/**
 * Several block chains kept by id, one of which is selected. Iterating gives the blocks of the
 * selected chain in order.
 */
public interface DataArea extends Iterable<MemoryBlock> {
    /**
     * Returns the selected chain, or null when none is selected.
     */
    MemoryBlockChain get();

    /**
     * Selects the chain with the given id; DUMMY_INDEX selects none.
     */
    void gotoArea(int theId);

    int getId();

    /**
     * Creates a chain and returns its id without selecting it.
     */
    int createArea();

    boolean isEmpty();

    /**
     * Frees the blocks of the chain with the given id; the id stays.
     */
    void disposeMemory(int theId);

    /**
     * Frees the chain with the given id and forgets the id.
     */
    void dispose(int theId);

    /**
     * Rewinds the selected chain.
     */
    void reset();

    MemoryBlockChainManager getMemoryBlockChainManager();
}
