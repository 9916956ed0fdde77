/*
 * Exercises the chain byte reader-writer over 16-byte blocks. Typed values and byte arrays are
 * written both within a block and across block edges, in both byte orders, and must read back
 * unchanged. copyMemory and readNative must handle ranges that span blocks. The memory allowance
 * must refuse new blocks until the chain frees some. createWriter obtains every block up front, so
 * later writes land in blocks that already exist.
 */
package com.selrobex.memory.structure.impl.aggregator.accessor;

import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.memoryblock.MemoryTypeUsageStrategy;
import com.selrobex.memory.structure.ObjectSupplier;
import org.junit.Test;
import sun.misc.Unsafe;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reads and writes through a chain of 16-byte blocks.
 */
public class MemoryBlockChainByteReaderWriterTest {
    /**
     * Small blocks make modest offsets cross block edges; for example, an int at position 14
     * splits into 2 + 2 bytes.
     */
    private static final int BLOCK_SIZE = 16;

    private static MemoryBlockChainByteReaderWriter createWriter(final boolean theUseBigEndian, final int theBlocksCount) {
        // The third argument is the memory allowance, as the limit test below shows. 1024 bytes
        // covers 64 blocks, more than any test here takes.
        final MemoryContext aContext = new MemoryContext(BLOCK_SIZE, theUseBigEndian, 1024);
        final MemoryBlockChain aChain = new MemoryBlockChainFactory(aContext).createMemoryBlockChain();
        for (int i = 0; i < theBlocksCount; i++) {
            assertTrue(aChain.obtainNext());
        }
        final ObjectSupplier<MemoryBlockChain> aHolder = new ObjectSupplier<>();
        aHolder.set(aChain);
        return new MemoryBlockChainByteReaderWriter(aHolder, aContext);
    }

    @Test
    public void everyValueRoundTripsInsideAndAcrossBlocks() throws Exception {
        for (final boolean aBigEndian : new boolean[]{true, false}) {
            // Start 0 keeps the values inside blocks; start 13 makes most of them straddle one.
            for (final long aStart : new long[]{0L, 13L}) {
                final MemoryBlockChainByteReaderWriter aWriter = createWriter(aBigEndian, 6);
                aWriter.setPosition(aStart);
                aWriter.writeLong(0x0102030405060708L);
                aWriter.writeInt(-123456789);
                aWriter.writeShort((short) -2);
                aWriter.writeByte((byte) 7);
                aWriter.writeDouble(Math.PI);
                aWriter.writeFloat(2.5F);
                aWriter.writeVLong(-5L);
                aWriter.writeVInt(9);
                aWriter.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18});
                final long aEnd = aWriter.getPosition();
                // The fixed-width values take 8 + 4 + 2 + 1 + 8 + 4 bytes. writeVLong(-5) and
                // writeVInt(9) take 8 and 4, and the raw array takes 18, so 57 bytes are written
                // in all.
                assertEquals(aStart + 8 + 4 + 2 + 1 + 8 + 4 + 8 + 4 + 18, aEnd);

                aWriter.setPosition(aStart);
                assertEquals(0x0102030405060708L, aWriter.readLong());
                assertEquals(-123456789, aWriter.readInt());
                assertEquals((short) -2, aWriter.readShort());
                assertEquals((byte) 7, aWriter.readByte());
                assertEquals(Math.PI, aWriter.readDouble(), 0.0);
                assertEquals(2.5F, aWriter.readFloat(), 0.0F);
                assertEquals(-5L, aWriter.readVLong());
                assertEquals(9, aWriter.readVInt());
                final byte[] aBytes = new byte[18];
                assertEquals(18, aWriter.read(aBytes));
                assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18}, aBytes);
                assertEquals(aEnd, aWriter.getPosition());
                // length reports the capacity of the six obtained blocks, 96 bytes, not the 57
                // bytes written.
                assertEquals(6 * BLOCK_SIZE, aWriter.length());
            }
        }
    }

    @Test
    public void straddlingValuesKeepTheContextByteOrder() throws Exception {
        for (final boolean aBigEndian : new boolean[]{true, false}) {
            final MemoryBlockChainByteReaderWriter aWriter = createWriter(aBigEndian, 2);
            // Written inside a block, read back byte by byte across the boundary and as a whole.
            aWriter.setPosition(4L);
            // At position 4 the int lies wholly in block 0. At 14 it spans bytes 14 and 15 of
            // block 0 and bytes 0 and 1 of block 1.
            aWriter.writeInt(0x11223344);
            aWriter.setPosition(14L);
            aWriter.writeInt(0x11223344);
            final byte[] aInside = new byte[4];
            final byte[] aAcross = new byte[4];
            aWriter.setPosition(4L);
            aWriter.read(aInside);
            aWriter.setPosition(14L);
            aWriter.read(aAcross);
            assertArrayEquals(aInside, aAcross);
            // The first byte is the most significant one in big-endian order and the least
            // significant one in little-endian order.
            assertEquals(aBigEndian ? 0x11 : 0x44, aAcross[0]);
            aWriter.setPosition(14L);
            assertEquals(0x11223344, aWriter.readInt());
        }
    }

    @Test
    public void copyMemoryMovesARangeAcrossBlocks() throws Exception {
        final MemoryBlockChainByteReaderWriter aWriter = createWriter(true, 4);
        final byte[] aSource = new byte[20];
        for (int i = 0; i < aSource.length; i++) {
            aSource[i] = (byte) (i + 1);
        }
        aWriter.setPosition(3L);
        aWriter.write(aSource);
        // The source range 3 to 23 spans blocks 0 and 1, and the target range 37 to 57 spans
        // blocks 2 and 3. The two ranges do not overlap, and reading at 37 shows that the
        // arguments run source, target, length.
        aWriter.copyMemory(3L, 37L, 20L);
        final byte[] aCopy = new byte[20];
        aWriter.setPosition(37L);
        aWriter.read(aCopy);
        assertArrayEquals(aSource, aCopy);
    }

    @Test
    public void readNativeCopiesAcrossBlocksIntoNativeMemory() throws Exception {
        // Reading the theUnsafe field by reflection gives the instance used below to allocate,
        // read and free raw native memory.
        final Field aField = Unsafe.class.getDeclaredField("theUnsafe");
        aField.setAccessible(true);
        final Unsafe aUnsafe = (Unsafe) aField.get(null);
        final MemoryBlockChainByteReaderWriter aWriter = createWriter(false, 3);
        aWriter.setPosition(10L);
        aWriter.writeLong(0x0102030405060708L);
        aWriter.writeLong(-1L);
        final long aAddress = aUnsafe.allocateMemory(16);
        try {
            aWriter.setPosition(10L);
            // Positions 10 to 26 span blocks 0 and 1. readNative returns the byte count and
            // advances the position by that count.
            assertEquals(16, aWriter.readNative(aAddress, 16));
            assertEquals(26L, aWriter.getPosition());
            // Little endian: the lowest byte comes first.
            assertEquals((byte) 0x08, aUnsafe.getByte(aAddress));
            assertEquals((byte) 0x01, aUnsafe.getByte(aAddress + 7));
            // The second long, -1, has every byte set, so its last byte at offset 15 reads as -1.
            assertEquals((byte) -1, aUnsafe.getByte(aAddress + 15));
        } finally {
            // Freed in finally so that a failed assertion does not leak the native allocation.
            aUnsafe.freeMemory(aAddress);
        }
    }

    @Test
    public void memoryLimitStopsNewBlocksUntilSomeAreFreed() {
        // The allowance is three blocks plus 5 bytes. After three blocks, 5 bytes remain, which is
        // too few for a fourth block.
        final MemoryContext aContext = new MemoryContext(BLOCK_SIZE, true, 3 * BLOCK_SIZE + 5);
        final MemoryBlockChain aChain = new MemoryBlockChainFactory(aContext).createMemoryBlockChain();
        assertTrue(aChain.obtainNext());
        assertTrue(aChain.obtainNext());
        assertTrue(aChain.obtainNext());
        assertEquals(5L, aContext.getAvailableMemory(MemoryTypeUsageStrategy.DIRECT));
        assertFalse(aChain.obtainNext());
        assertEquals(3, aChain.size());
        // reset keeps the blocks, so obtainNext walks them again without taking memory.
        aChain.reset();
        assertTrue(aChain.obtainNext());
        assertEquals(3, aChain.size());
        // Block 2 is marked so the trim below can be seen to move it to the front rather than drop
        // it.
        aChain.get(2).putInt(0L, 42);
        // trim frees the first blocks and moves the later ones to the front.
        aChain.trim(2);
        assertEquals(1, aChain.size());
        assertEquals(42, aChain.get(0).getInt(0L));
        aChain.setCurrentBlock(0);
        // Trimming two blocks returns 32 bytes, so 37 are available. That is room for exactly two
        // new blocks after the kept one, so the third obtainNext fails.
        assertTrue(aChain.obtainNext());
        assertTrue(aChain.obtainNext());
        assertFalse(aChain.obtainNext());
        aChain.dispose();
        // dispose gives back every block, restoring the full 53-byte allowance.
        assertEquals(3L * BLOCK_SIZE + 5, aContext.getAvailableMemory(MemoryTypeUsageStrategy.DIRECT));
    }
}
