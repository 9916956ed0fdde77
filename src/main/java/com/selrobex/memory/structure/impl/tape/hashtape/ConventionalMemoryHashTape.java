package com.selrobex.memory.structure.impl.tape.hashtape;

import com.selrobex.common.io.ByteReader;
import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.structure.Comparator;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.impl.hashtable.comparator.HashComparator;
import com.selrobex.memory.structure.impl.hashtable.context.ConventionalHashTableContext;
import com.selrobex.memory.structure.openaddressing.ConventionalOpenAddressingTable;

/**
 * A MemoryHashTape over a ConventionalOpenAddressingTable whose per-partition payload is an int
 * hash code. Its context is initialised from a key reader rather than the single long used by
 * LongMemoryHashTape. The data chain is exposed as an ObjectSupplier.
 * MemoryAddressableTapeIterator calls get() on it at every step rather than once, so a holder sees
 * whichever chain the supplier returns at that moment.
 */
public interface ConventionalMemoryHashTape extends MemoryHashTape<ConventionalOpenAddressingTable<MemoryBlock>, ConventionalHashTableContext> {
    /**
     * Returns the hash code associated with the ConventionalOpenAddressingTable
     *
     * @return the hashcode associated with the table
     * @see com.selrobex.memory.structure.openaddressing.ConventionalOpenAddressingTable
     */
    int getHashCode();

    /**
     * The payload for each partition is its hash code, this method returns the actual partition payload for the given
     * partition
     *
     * @return the payload associated with the partition
     */
    int getPartitionHashCode();

    /**
     * Writes the cached partition hash code into the given partition, beside the hash code cell.
     *
     * @param thePartition           the partition to update
     * @param theHashCodeCellAddress the address of the slot's hash code cell
     */
    void updatePartitionHashCode(final MemoryBlock thePartition, final int theHashCodeCellAddress);

    /**
     * Initializes the ConventionalHashTableContext with the key that the given reader holds
     *
     * @param theKeyReader the key to init the HashTableContext with
     */
    void initContext(final ByteReader theKeyReader);

    /**
     * Sets the comparator for this Tape to the given Comparator
     *
     * @param theComparator the comparator to set
     */
    void setComparator(Comparator theComparator);

    /**
     * Returns the currently set default comparator used by this instance
     *
     * @return the default comparator of this MemoryHashTape
     */
    Comparator getDefaultComparator();

    /**
     * Returns the HashComparator currently being used
     *
     * @return this HashComparator this hash tape is using
     */
    HashComparator getHashComparator();

    /**
     * Returns the ObjectSupplier which holds the comparator instance used by this tape
     *
     * @return the ObjectSupplier which supplies the comparator currently set for this tape
     */
    ObjectSupplier<Comparator> getComparatorHolder();

    /**
     * Returns an ObjectSupplier which will expose the currently
     * set MemoryBlockChain to this hash tape
     *
     * @return the ObjectSupplier of the MemoryBlockChain
     */
    ObjectSupplier<MemoryBlockChain> getDataMemoryBlockChainHolder();

    /**
     * Sets whether keys entered into this tape are checked for uniqueness before insertion.
     * This should be set before entering any keys.
     *
     * @param theUniquenessFlag the flag to indicate if keys must be unique
     */
    void setUniquenessMode(final boolean theUniquenessFlag);
}
