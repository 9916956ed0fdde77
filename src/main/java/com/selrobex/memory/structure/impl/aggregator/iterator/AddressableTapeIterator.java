/*
 * Tape iterator over tape element inputs that can also jump straight to a given long address.
 */
package com.selrobex.memory.structure.impl.aggregator.iterator;

import com.selrobex.memory.structure.TapeIterator;
import com.selrobex.memory.structure.input.TapeElementInput;

public interface AddressableTapeIterator<T extends TapeElementInput> extends TapeIterator<T> {

    void gotoAddress(long theAddress);
}
