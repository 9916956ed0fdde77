package com.selrobex.memory.structure;

/**
 * Receives what a sorter emits, in the order it emits it.
 */
public interface OutputCollector {
}
