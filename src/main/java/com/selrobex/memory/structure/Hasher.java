package com.selrobex.memory.structure;

import com.selrobex.common.io.ByteReader;

/**
 * Hashes the key a reader holds. Hashing may consume the reader, so a hasher positions the reader
 * itself before it reads.
 */
public interface Hasher {
    int hash(ByteReader theReader);
}
