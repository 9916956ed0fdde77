package com.selrobex.memory.structure.sort.iterator;

import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.input.TapeElementInputFactory;

/**
 * Several sorted inputs of elements, numbered from 0. After reset() no input stands on an element;
 * next(id) moves input id to its next element and getInput(id) reads it. Used without an id, it is
 * input 0.
 */
public interface ConventionalMultiInputIterator<T extends TapeElementInput, F extends TapeElementInputFactory<T>> {
    /**
     * Moves every input back before its first element.
     */
    void reset();

    int inputsCount();

    /**
     * Moves the input to its next element.
     *
     * @return false once the input has no more elements
     */
    boolean next(int theInputId);

    /**
     * Returns the element the input stands on; valid until the input moves.
     */
    T getInput(int theInputId);

    default boolean next() {
        return next(0);
    }

    default T getInput() {
        return getInput(0);
    }
}
