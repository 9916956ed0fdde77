package com.selrobex.memory.structure;

/**
 * A tape iterator over long values.
 */
public interface LongTapeIterator {
}
