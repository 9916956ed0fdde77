/*
 * Checks the readers that present packed hash-table records as byte streams:
 * HashTableSlotByteReader over a 24-byte slot in both byte orders, and SegmentByteReader over a
 * 16-byte segment of int, int and long.
 */
package com.selrobex.memory.structure.impl.hashtable.source;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Packs hash table slots and segments and reads their fields back.
 */
public class SlotByteReaderTest {

    @Test
    public void slotFieldsReadBackInBothByteOrders() throws Exception {
        for (final boolean aBigEndian : new boolean[]{true, false}) {
            final HashTableSlotByteReader aReader = new HashTableSlotByteReader(aBigEndian, 24);
            // The fields come back in the order they were set (long, int, vint, vlong), and the
            // position then ends at the slot length of 24.
            aReader.setSlot(0x1122334455L, -7, 99, 123456789012L);
            assertEquals(24L, aReader.length());
            assertEquals(0x1122334455L, aReader.readLong());
            assertEquals(-7, aReader.readInt());
            assertEquals(99, aReader.readVInt());
            assertEquals(123456789012L, aReader.readVLong());
            assertEquals(24L, aReader.getPosition());
        }
    }

    @Test
    public void segmentFieldsReadBackAndBulkReadStopsAtTheEnd() throws Exception {
        final SegmentByteReader aReader = new SegmentByteReader(true);
        aReader.setSegment(0x01020304, 5, 6L);
        assertEquals(0x01020304, aReader.readInt());
        assertEquals(5, aReader.readInt());
        assertEquals(6L, aReader.readLong());

        // Only bytes 12 to 15 remain of the 16-byte segment, which are the last four bytes of the
        // long 6.
        aReader.setPosition(12L);
        final byte[] aRest = new byte[10];
        // The 4 bytes land at indexes 1 to 4 of the array, so big-endian 0, 0, 0, 6 puts the 6 at
        // index 4 and leaves the other slots zero.
        assertEquals(4, aReader.read(aRest, 1, 10));
        assertArrayEquals(new byte[]{0, 0, 0, 0, 6, 0, 0, 0, 0, 0}, aRest);
        // At the end, read returns 0 rather than a negative count.
        assertEquals(0, aReader.read(aRest));

        // Big endian puts the most significant byte first.
        aReader.setPosition(0L);
        assertEquals(1, aReader.readByte());
        aReader.setPosition(0L);
        assertEquals(0x0102, aReader.readShort());
    }
}
