package com.selrobex.memory.structure.sort.sorters.quick;

import com.selrobex.memory.structure.sort.LongComparator;
import com.selrobex.memory.structure.sort.SortOrder;
import com.selrobex.memory.structure.sort.sorters.LongSorterInitiator;

/**
 * Базовый сортировщик по алгоритму быстрой сортировки для сортировки лонгов;
 * лонг хранится непосредственно в теле элемента, поэтому ссылка на
 * тело элемента не создается
 */
public abstract class LongBaseQuickSorter<S> extends BaseQuickSorter<S> implements LongSorterInitiator {

    /**
     * Pivot value is copied once, so each comparison needs only one read from memory, for the
     * element.
     */
    private long mPivotLongValue;
    private final int mLongValueOffset;
    private LongComparator mComparator;


    public LongBaseQuickSorter() {
        // Default layout: a 16-byte slot (2^4) with the long in its second 8 bytes, at offset 8.
        this(16, 4, 8);
    }

    /**
     * Конструктор
     * @param theSlotSize размер слота
     * @param theSlotSizeBitPosition битовая позиция размера слота
     * @param theLongValueOffset смещение от начала слота, где стоит лонг
     */
    public LongBaseQuickSorter(int theSlotSize, int theSlotSizeBitPosition, int theLongValueOffset) {
        super(theSlotSize, theSlotSizeBitPosition);
        mLongValueOffset = theLongValueOffset;
    }

    @Override
    protected void readCurrent(long theIndex) {
        mPivotLongValue = longValue(theIndex);
    }

    @Override
    public void initSorter(SortOrder theDirection, LongComparator theComparator) {
        setDirection(theDirection);
        mComparator = theComparator;
    }

    @Override
    protected int compare(long theIndex) {
        // The element is the left argument and the pivot the right, so a negative result means the
        // element is less than the pivot.
        return mComparator.compare(longValue(theIndex), mPivotLongValue);
    }

    private long longValue(long theIndex) {
        final long aAddress = addressOfIndex(theIndex);

        // Requires offset + 8 <= slot size. With the defaults, 8 + 8 = 16.
        return mSourceAccessor.readLong(aAddress + mLongValueOffset);
    }
}
