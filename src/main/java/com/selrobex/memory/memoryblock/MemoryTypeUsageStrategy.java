package com.selrobex.memory.memoryblock;

/**
 * The kind of memory a structure asks about when it weighs how much memory is left.
 */
public enum MemoryTypeUsageStrategy {
    DIRECT,
    INDIRECT
}
