/*
 * Packs one hash-table slot (data address, hash code, partition hash code and records count) into
 * the inherited buffer, so the ByteReader methods can read it back field by field.
 */
package com.selrobex.memory.structure.impl.hashtable.source;

import com.selrobex.memory.accessor.ByteAccessor;
import com.selrobex.memory.accessor.impl.ByteOrderUtil;

public final class HashTableSlotByteReader extends BaseBufferedByteReader {
  public HashTableSlotByteReader(boolean theUseBigEndian, int theSlotBytesCount) {
    super(theUseBigEndian, theSlotBytesCount);
  }

  /**
   * Writes the address at offset 0 (8 bytes), the hash code at 8, the partition hash code at 12
   * and the records count at 16. The buffer must therefore hold at least 24 bytes, and the read
   * position is left where it was.
   */
  public void setSlot(long theSegmentDataAddress, int theHashCode, int thePartitionHashCode, long theRecordsCount) {
    int aPosition = 0;
    ByteOrderUtil
      .writeLong(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mSegmentBuffer, aPosition, theSegmentDataAddress, mUseBigEndian);
    aPosition += 8;
    ByteOrderUtil.writeInt(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mSegmentBuffer, aPosition, theHashCode, mUseBigEndian);
    aPosition += 4;
    ByteOrderUtil
      .writeInt(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mSegmentBuffer, aPosition, thePartitionHashCode, mUseBigEndian);
    aPosition += 4;
    ByteOrderUtil.writeLong(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mSegmentBuffer, aPosition, theRecordsCount, mUseBigEndian);
  }
}
