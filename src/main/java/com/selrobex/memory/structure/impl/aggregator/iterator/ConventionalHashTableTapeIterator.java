/*
 * Marker type that fixes a tape iterator's elements to hash table tape element inputs.
 */
package com.selrobex.memory.structure.impl.aggregator.iterator;

import com.selrobex.memory.structure.TapeIterator;
import com.selrobex.memory.structure.input.HashTableTapeElementInput;

public interface ConventionalHashTableTapeIterator extends TapeIterator<HashTableTapeElementInput> {
}
