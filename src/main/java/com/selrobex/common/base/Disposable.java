package com.selrobex.common.base;

/**
 * Something that holds memory or other resources until it is disposed.
 */
public interface Disposable {
    /**
     * Gives back everything this object holds.
     */
    void dispose();
}
