package com.selrobex.common.io;

import java.io.IOException;

/**
 * Writes bytes and fixed-width values at the current position of a target and moves the position
 * past what was written.
 */
public interface ByteWriter {
    void write(byte[] theData) throws IOException;

    void write(byte[] theData, int theOffset, int theLength) throws IOException;

    void writeByte(byte theValue) throws IOException;

    void writeShort(short theValue) throws IOException;

    void writeInt(int theValue) throws IOException;

    void writeLong(long theValue) throws IOException;

    void writeFloat(float theValue) throws IOException;

    void writeDouble(double theValue) throws IOException;

    void writeVInt(int theValue) throws IOException;

    void writeVLong(long theValue) throws IOException;

    void writeString(String theValue) throws IOException;

    /**
     * Tells whether more was written than the target can hold.
     */
    boolean isOverflowed();
}
