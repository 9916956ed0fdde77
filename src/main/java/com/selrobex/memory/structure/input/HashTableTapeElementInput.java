package com.selrobex.memory.structure.input;

/** A reader over one element of a hash tape's data chain. */
public interface HashTableTapeElementInput extends TapeElementInput {}
