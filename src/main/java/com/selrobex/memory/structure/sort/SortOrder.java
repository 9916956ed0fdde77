package com.selrobex.memory.structure.sort;

/**
 * The direction of a sort or of a sorted array.
 */
public enum SortOrder {
    ASC,
    DESC
}
