package com.selrobex.memory.structure.sort.iterator;

import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.input.TapeElementInputFactory;

/**
 * A multi-input iterator whose inputs are plain element readers.
 */
public interface GenericMultiInputIterator extends ConventionalMultiInputIterator<TapeElementInput, TapeElementInputFactory<TapeElementInput>> {
}
