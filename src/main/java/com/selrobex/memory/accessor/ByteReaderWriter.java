/*
 * Combines positioned byte reading and writing with a copy between two positions; closing does
 * nothing unless overridden.
 */
package com.selrobex.memory.accessor;

import com.selrobex.common.io.ByteReader;
import com.selrobex.common.io.ByteWriter;

public interface ByteReaderWriter extends  ByteReader, ByteWriter, AutoCloseable{
    default void close(){};
    void copyMemory(long theSourcePosition, long theTargetPosition, long theBytesCount);
}
