package com.selrobex.memory.memoryblock;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps block chains by id. Ids count up from 0 and are never given twice.
 */
public final class MemoryBlockChainManager {
    private final Map<Integer, MemoryBlockChain> mMemoryBlockChains = new HashMap<>();
    private int mNextId;

    public int createMemoryBlockChain(final MemoryBlockChainFactory theMemoryBlockChainFactory) {
        final int aId = mNextId++;
        mMemoryBlockChains.put(aId, theMemoryBlockChainFactory.createMemoryBlockChain());
        return aId;
    }

    public MemoryBlockChain get(final int theId) {
        return mMemoryBlockChains.get(theId);
    }

    /**
     * Forgets the chain with the given id; its memory must have been disposed already.
     */
    public void releaseMemoryBlockChain(final int theId) {
        mMemoryBlockChains.remove(theId);
    }

    /**
     * Returns the number of chains held.
     */
    public int chainSize() {
        return mMemoryBlockChains.size();
    }
}
