package com.selrobex.memory.structure.search;

import com.selrobex.common.base.Disposable;
import com.selrobex.memory.structure.impl.array.sorted.index.BinaryIndex;

/**
 * Searches the sorted slots of an index. init binds the index, close lets it go.
 */
public interface BinarySearcher extends Disposable {
    void init(BinaryIndex theIndex);

    void close();
}
