/*
 * Fills a long hash tape with 500 seeded random keys plus one known key, then lays out one memory
 * block as 64 slots of 16 bytes, sorts it by key and binary-searches it for a key read before the
 * sort. The tape, its address area and the chain all take blocks from one context of 1024-byte
 * big-endian blocks under a limit of 1 << 20 bytes, so at most 1024 blocks can be held at once.
 * put is the only path into the tape: it prepares the tape for the key, grows the tape when the
 * threshold check asks for it, and then inserts.
 */
import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.memoryblock.MemoryTypeUsageStrategy;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.impl.aggregator.accessor.MemoryBlockChainByteReaderWriter;
import com.selrobex.memory.structure.impl.hashtable.AddressArea;
import com.selrobex.memory.structure.impl.hashtable.MemoryBlockArea;
import com.selrobex.memory.structure.impl.tape.hashtape.impl.HashTableUtil;
import com.selrobex.memory.structure.impl.tape.hashtape.impl.LongMemoryHashTapeImpl;
import com.selrobex.memory.structure.search.LongBinarySearcher;
import com.selrobex.memory.structure.sort.SortOrder;
import com.selrobex.memory.structure.sort.sorters.quick.LongMemoryBlockQuickSorter;

import java.util.Random;

/**
 * Puts longs into a long hash tape, then sorts one block of 16-byte slots and searches it.
 */
public class LongTapeExample {

    /**
     * Returns whatever putIfAbsent on the initiated table gives back; initContext is called first,
     * before both the threshold check and the table lookup.
     */
    private static int put(final LongMemoryHashTapeImpl theTape, final AddressArea theArea, final long theKey) {
        theTape.initContext(theKey);
        // A full partition makes the tape grow before the key goes in.
        if (!theTape.checkExpansionThreshold()) {
            HashTableUtil.resizeHashTable(theArea, theArea.get(), theTape);
        }
        return theTape.getInitiatedOpenAddressingTable().putIfAbsent(theKey);
    }

    public static void main(final String[] theArgs) throws Exception {
        final MemoryContext aContext = new MemoryContext(1024, true, 1 << 20);
        final MemoryBlockChainFactory aFactory = new MemoryBlockChainFactory(aContext);
        final AddressArea aArea = new AddressArea(aFactory);
        final LongMemoryHashTapeImpl aTape = new LongMemoryHashTapeImpl(aArea, new MemoryBlockArea(aFactory), aContext, 1,
                MemoryTypeUsageStrategy.DIRECT);
        aTape.createTape();
        // A fixed seed makes the keys the same on every run.
        final Random aRandom = new Random(42);
        for (int i = 0; i < 500; i++) {
            put(aTape, aArea, aRandom.nextLong());
        }
        System.out.println("500 keys in " + aArea.getPartitionsCount() + " partitions");
        // The key 42 is put once and then put again; the second result is tested for being
        // negative, which the message reads as the key being found.
        put(aTape, aArea, 42L);
        System.out.println("key 42 found when put again: " + (put(aTape, aArea, 42L) < 0));

        // One block of 64 slots: the slot number at 0, a long key at 8.
        final MemoryBlockChain aChain = aFactory.createMemoryBlockChain();
        // A fresh chain's cursor sits before any block, so this call takes the chain's first block
        // from the context, and get(0) then returns it.
        aChain.obtainNext();
        final MemoryBlock aBlock = aChain.get(0);
        // 64 slots of 16 bytes fill the 1024-byte block exactly; slot i gets i at offset i * 16
        // and a key below 1000 at i * 16 + 8, so slot 20's key sits at offset 328.
        for (int i = 0; i < 64; i++) {
            aBlock.putLong(i * 16, i);
            aBlock.putLong(i * 16 + 8, aRandom.nextInt(1000));
        }
        // The key is read before sorting, while it is still in slot 20.
        final long aSearched = aBlock.getLong(20 * 16 + 8);
        final LongMemoryBlockQuickSorter aSorter = new LongMemoryBlockQuickSorter();
        aSorter.initSorter(SortOrder.ASC, Long::compare);
        aSorter.gotoSource(aBlock);
        aSorter.sort(0, 64);
        // Offsets 8 and 63 * 16 + 8 = 1016 are the key fields of the first and last slots.
        System.out.println("sorted keys run from " + aBlock.getLong(8) + " to " + aBlock.getLong(63 * 16 + 8));

        // The byte reader reaches the chain through a holder that is asked for the chain on each
        // use.
        final ObjectSupplier<MemoryBlockChain> aChainHolder = new ObjectSupplier<>();
        aChainHolder.set(aChain);
        final MemoryBlockChainByteReaderWriter aReader = new MemoryBlockChainByteReaderWriter(aChainHolder, aContext);
        final LongBinarySearcher aSearcher = new LongBinarySearcher();
        aSearcher.initSorter(SortOrder.ASC, Long::compare);
        aSearcher.init(() -> aReader);
        // The returned slot number is turned back into the key's offset as aSlot * 16 + 8 to show
        // which key it holds.
        final long aSlot = aSearcher.search(aSearched, 64);
        System.out.println("key " + aSearched + " of slot 20 is now in slot " + aSlot + ", which holds "
                + aBlock.getLong(aSlot * 16 + 8));
        aTape.dispose();
    }
}
