package com.selrobex.memory.structure;

/**
 * Holds one object that may be replaced at any time; callers ask for it on every use.
 */
public final class ObjectSupplier<T> {
    private T mObject;

    public T get() {
        return mObject;
    }

    /**
     * Returns the object held, or theDefaultObject when none is.
     */
    public T get(final T theDefaultObject) {
        return mObject != null ? mObject : theDefaultObject;
    }

    public void set(final T theObject) {
        mObject = theObject;
    }
}
