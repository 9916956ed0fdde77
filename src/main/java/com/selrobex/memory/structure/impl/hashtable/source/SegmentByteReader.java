/*
 * Packs a segment header into a fixed 16-byte buffer, so it can be read back through the
 * ByteReader methods.
 */
package com.selrobex.memory.structure.impl.hashtable.source;

import com.selrobex.memory.accessor.ByteAccessor;
import com.selrobex.memory.accessor.impl.ByteOrderUtil;

public final class SegmentByteReader extends BaseBufferedByteReader {
  /**
   * The hash code (4 bytes), the partition hash code (4) and the records count (8) give 16 bytes.
   */
  public static final int SEGMENT_BYTES_COUNT = 4 + 4 + 8;

  public SegmentByteReader(boolean theUseBigEndian) {
    super(theUseBigEndian, SEGMENT_BYTES_COUNT);
  }

  /**
   * Writes the fields at offsets 0, 4 and 8 in the reader's byte order. Unlike the slot layout it
   * has no leading 8-byte address, and it leaves the read position unchanged.
   */
  public void setSegment(int theHashCode, int thePartitionHashCode, long theRecordsCount) {
    int aPosition = 0;
    ByteOrderUtil.writeInt(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mSegmentBuffer, aPosition, theHashCode, mUseBigEndian);
    aPosition += 4;
    ByteOrderUtil
      .writeInt(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mSegmentBuffer, aPosition, thePartitionHashCode, mUseBigEndian);
    aPosition += 4;
    ByteOrderUtil.writeLong(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mSegmentBuffer, aPosition, theRecordsCount, mUseBigEndian);
  }
}
