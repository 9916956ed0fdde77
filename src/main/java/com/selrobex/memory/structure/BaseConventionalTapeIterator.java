package com.selrobex.memory.structure;

import com.selrobex.memory.structure.input.TapeElementInput;

import java.io.IOException;

/**
 * A tape iterator whose calls go to the subclass's *0 methods. hasNext0 prepares the element in
 * mTapeElementInput and next0 returns it.
 */
public abstract class BaseConventionalTapeIterator<T extends TapeElementInput> implements TapeIterator<T> {
    protected T mTapeElementInput;

    @Override
    public boolean hasNext() {
        return hasNext0();
    }

    @Override
    public T next() {
        return next0();
    }

    @Override
    public void reset() {
        reset0();
    }

    @Override
    public void close() throws IOException {
        close0();
    }

    @Override
    public void dispose() {
        dispose0();
    }

    protected abstract boolean hasNext0();

    protected abstract T next0();

    protected abstract void reset0();

    protected abstract void close0() throws IOException;

    protected abstract void dispose0();
}
