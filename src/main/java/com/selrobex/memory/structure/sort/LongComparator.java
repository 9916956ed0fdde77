package com.selrobex.memory.structure.sort;

/**
 * The caller's order of long values.
 */
public interface LongComparator {
    /**
     * Returns a negative number, zero or a positive number as theLeft is less than, equal to or
     * greater than theRight.
     */
    int compare(long theLeft, long theRight);
}
