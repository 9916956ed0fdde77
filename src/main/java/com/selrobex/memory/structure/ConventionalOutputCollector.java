package com.selrobex.memory.structure;

/**
 * Receives elements one at a time. An element may be a reused reader, valid only during collect.
 */
public interface ConventionalOutputCollector<T> extends OutputCollector {
    void collect(T theElement);
}
