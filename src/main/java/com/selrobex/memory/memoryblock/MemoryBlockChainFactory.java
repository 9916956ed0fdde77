package com.selrobex.memory.memoryblock;

/**
 * Makes the block chains of one memory context.
 */
public final class MemoryBlockChainFactory {
    private final MemoryContext mMemoryContext;

    public MemoryBlockChainFactory(final MemoryContext theMemoryContext) {
        mMemoryContext = theMemoryContext;
    }

    public MemoryBlockChain createMemoryBlockChain() {
        return new MemoryBlockChain(mMemoryContext);
    }
}
