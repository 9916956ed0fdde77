package com.selrobex.common.io;

import java.io.IOException;

/**
 * Reads bytes and fixed-width values from a positioned source. Every read starts at the current
 * position and moves it past what was read.
 */
public interface ByteReader {
    long length() throws IOException;

    long getPosition() throws IOException;

    void setPosition(long thePosition) throws IOException;

    int read(byte[] theData) throws IOException;

    /**
     * Copies up to theLength bytes into theData from theOffset on and returns how many it copied.
     */
    int read(byte[] theData, int theOffset, int theLength) throws IOException;

    /**
     * Copies theLength bytes to the native memory at theAddress and returns how many it copied.
     */
    int readNative(long theAddress, int theLength) throws IOException;

    byte readByte() throws IOException;

    short readShort() throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;

    float readFloat() throws IOException;

    double readDouble() throws IOException;

    int readVInt() throws IOException;

    long readVLong() throws IOException;

    String readString() throws IOException;
}
