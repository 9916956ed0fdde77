/*
 * Serves a small fixed-size byte buffer through the ByteReader interface, so that values packed
 * into it can be read back as a stream. Subclasses fill the protected buffer, and the read methods
 * decode from it at a single int cursor in the byte order chosen at construction. Each read
 * advances the cursor by the number of bytes it consumed. Refilling the buffer does not move the
 * cursor, so a caller that wants to read the new contents from the start must call setPosition(0).
 */
package com.selrobex.memory.structure.impl.hashtable.source;

import com.selrobex.common.io.ByteReader;
import com.selrobex.memory.accessor.ByteAccessor;
import com.selrobex.memory.accessor.impl.ByteOrderUtil;
import com.selrobex.memory.accessor.impl.SystemMemoryAccessor;

import java.io.IOException;

abstract class BaseBufferedByteReader implements ByteReader {
  /**
   * Read cursor into mSegmentBuffer, shared by every read method and moved only by them and by
   * setPosition.
   */
  private int mPosition;
  protected final boolean mUseBigEndian;
  private final int mSegmentBytesCount;
  protected final byte[] mSegmentBuffer;

  public BaseBufferedByteReader(boolean theUseBigEndian, int theSegmentBytesCount) {
    mUseBigEndian = theUseBigEndian;
    mSegmentBytesCount = theSegmentBytesCount;
    mSegmentBuffer = new byte[theSegmentBytesCount];
  }

  @Override
  public long length() throws IOException {
    // Reports the buffer capacity, not the bytes remaining, so the result is the same at any
    // cursor position.
    return mSegmentBytesCount;
  }

  @Override
  public long getPosition() throws IOException {
    return mPosition;
  }

  @Override
  public void setPosition(long thePosition) throws IOException {
    // Narrowed to int because the cursor indexes a Java array.
    mPosition = (int) thePosition;
  }

  @Override
  public int read(byte[] theData, int theOffset, int theLength) throws IOException {
    // Copies at most the bytes left after the cursor: a 16-byte buffer at position 12 asked for 8
    // bytes yields 4, and at the end it yields 0 rather than -1.
    int aLen = Math.min(mSegmentBytesCount - mPosition, theLength);
    System.arraycopy(mSegmentBuffer, mPosition, theData, theOffset, aLen);
    mPosition += aLen;
    return aLen;
  }

  @Override
  public int readNative(long theAddress, int theLength) throws IOException {
    // Same clamping as the array read, but copies to a native address.
    int aLen = Math.min(mSegmentBytesCount - mPosition, theLength);
    SystemMemoryAccessor.NATIVE_MEMORY.copyFromByteArray(mSegmentBuffer, mPosition, theAddress, aLen);
    mPosition += aLen;
    return aLen;
  }

  @Override
  public int read(byte[] theData) throws IOException {
    return read(theData, 0, theData.length);
  }

  @Override
  public byte readByte() {
    byte aResult = mSegmentBuffer[mPosition];
    mPosition++;
    return aResult;
  }

  @Override
  public int readInt() {
    // Decodes four bytes at the cursor in the configured byte order, then steps past them.
    int aResult = ByteOrderUtil.readInt(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mSegmentBuffer, mPosition, mUseBigEndian);
    mPosition += 4;
    return aResult;
  }

  @Override
  public int readVInt() throws IOException {
    // There is no variable-length encoding here: readVInt reads the same fixed four bytes as
    // readInt, and readVLong the same fixed eight bytes as readLong.
    return readInt();
  }

  @Override
  public long readLong() {
    long aResult = ByteOrderUtil.readLong(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mSegmentBuffer, mPosition, mUseBigEndian);
    mPosition += 8;
    return aResult;
  }

  @Override
  public long readVLong() throws IOException {
    return readLong();
  }

  @Override
  public double readDouble() throws IOException {
    double aResult = ByteOrderUtil.readDouble(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mSegmentBuffer, mPosition, mUseBigEndian);
    mPosition += 8;
    return aResult;
  }

  @Override
  public float readFloat() throws IOException {
    float aResult = ByteOrderUtil.readFloat(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mSegmentBuffer, mPosition, mUseBigEndian);
    mPosition += 4;
    return aResult;
  }

  @Override
  public short readShort() throws IOException {
    short aResult = ByteOrderUtil.readShort(ByteAccessor.BYTE_ARRAY_BYTE_ACCESSOR, mSegmentBuffer, mPosition, mUseBigEndian);
    mPosition += 2;
    return aResult;
  }

  @Override
  public String readString() throws IOException {
    // The fixed layouts hold no strings, so this reader rejects string reads.
    throw new UnsupportedOperationException("");
  }
}
