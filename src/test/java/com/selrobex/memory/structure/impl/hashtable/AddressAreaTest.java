/*
 * Exercises AddressArea over a factory whose context allows five 64-byte blocks in all. Two areas
 * are created by id and share that limit, so the second is capped by what the first already holds.
 * Calls that touch partitions act on whichever area gotoArea last selected. The test then checks
 * iteration order, that reset keeps partitions while dropping a spilled file, and that disposing
 * one area leaves the other's blocks in place.
 */
package com.selrobex.memory.structure.impl.hashtable;

import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.util.Utilities;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Keeps several chains by id in an address area.
 */
public class AddressAreaTest {

    @Test
    public void areasAreCreatedSelectedFilledAndDisposedById() throws Exception {
        // Room for five blocks in all.
        final MemoryContext aContext = new MemoryContext(64, true, 5 * 64);
        final AddressArea aArea = new AddressArea(new MemoryBlockChainFactory(aContext));
        assertNull(aArea.get());
        final int aFirst = aArea.createArea();
        final int aSecond = aArea.createArea();
        // Creating areas selects none, so the id stays the dummy index until gotoArea.
        assertEquals(Utilities.DUMMY_INDEX, aArea.getId());

        aArea.gotoArea(aFirst);
        aArea.createPartitions(3);
        assertEquals(3, aArea.getPartitionsCount());
        aArea.getPartition(1).putLong(0L, 77L);

        // The memory limit stops the second area after two blocks.
        aArea.gotoArea(aSecond);
        assertTrue(aArea.isEmpty());
        aArea.createPartitions(4);
        // The first area took 3 blocks, so only 5 - 3 = 2 remain; createPartitions(4) stops at 2
        // and does not throw.
        assertEquals(2, aArea.getPartitionsCount());

        aArea.gotoArea(aFirst);
        final List<MemoryBlock> aBlocks = new ArrayList<>();
        // Iterating the area yields its partitions in order, so index 1 is the block written
        // through getPartition(1).
        for (final MemoryBlock aBlock : aArea) {
            aBlocks.add(aBlock);
        }
        assertEquals(3, aBlocks.size());
        assertEquals(77L, aBlocks.get(1).getLong(0L));

        // reset keeps the blocks and deletes a spilled file.
        final File aFile = File.createTempFile("spilled", ".bin");
        aArea.get().setSpilledFile(aFile);
        aArea.reset();
        assertFalse(aFile.exists());
        assertNull(aArea.get().getSpilledFile());
        assertEquals(3, aArea.getPartitionsCount());

        // After dispose, get returns null until gotoArea selects an area again, and the chain
        // manager is left with the first area's single chain.
        aArea.dispose(aSecond);
        assertNull(aArea.get());
        assertEquals(1, aArea.getMemoryBlockChainManager().chainSize());
        aArea.gotoArea(aFirst);
        // The same block object comes back, so disposing the second area did not move or copy the
        // first area's partitions.
        assertSame(aBlocks.get(1), aArea.getPartition(1));
        aArea.disposeMemory(aFirst);
        assertTrue(aArea.isEmpty());
    }
}
