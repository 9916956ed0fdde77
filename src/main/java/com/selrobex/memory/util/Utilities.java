package com.selrobex.memory.util;

import com.selrobex.common.io.ByteReader;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Constants and small helpers shared by the memory structures: power-of-two arithmetic for block
 * addresses, and unchecked wrappers for IO.
 */
public final class Utilities {
    /**
     * Means "no id", "no index" or the end of a chain. It is negative.
     */
    public static final int DUMMY_INDEX = -1;

    /**
     * The long just above Long.MIN_VALUE.
     */
    public static final long PRE_MIN_LONG_VALUE = Long.MIN_VALUE + 1;

    private Utilities() {
    }

    /**
     * Returns floor(log2(theValue)), or -1 for 0.
     */
    public static int log2(final long theValue) {
        return 63 - Long.numberOfLeadingZeros(theValue);
    }

    public static int multiplyIntPowerOfTwoAsInt(final int theValue, final int theBitPosition) {
        return theValue << theBitPosition;
    }

    public static long multiplyIntPowerOfTwoAsLong(final int theValue, final int theBitPosition) {
        return (long) theValue << theBitPosition;
    }

    public static long multiplyLongPowerOfTwoAsLong(final long theValue, final int theBitPosition) {
        return theValue << theBitPosition;
    }

    public static int divideLongPowerOfTwoAsInt(final long theValue, final int theBitPosition) {
        return (int) (theValue >> theBitPosition);
    }

    public static long divideLongPowerOfTwoAsLong(final long theValue, final int theBitPosition) {
        return theValue >> theBitPosition;
    }

    public static int maskLongPowerOfTwoAsInt(final long theValue, final int theMask) {
        return (int) (theValue & theMask);
    }

    /**
     * Wraps an IOException so that it can be thrown where no checked exception is declared.
     */
    public static RuntimeException rethrow(final IOException theE) {
        return new UncheckedIOException(theE);
    }

    /**
     * Returns theArray when it holds at least theSize values, else a new array of theSize values
     * set to theFillValue.
     */
    public static long[] ensureArray(final int theSize, final long[] theArray, final long theFillValue) {
        if (theArray != null && theArray.length >= theSize) {
            return theArray;
        }
        final long[] aArray = new long[theSize];
        Arrays.fill(aArray, theFillValue);
        return aArray;
    }

    /**
     * Moves the reader back to its start.
     */
    public static void resetByteReader(final ByteReader theByteReader) {
        try {
            theByteReader.setPosition(0L);
        } catch (final IOException theE) {
            throw rethrow(theE);
        }
    }

    /**
     * Deletes the file if it is there.
     */
    public static void deleteFile(final File theFile) {
        try {
            Files.deleteIfExists(theFile.toPath());
        } catch (final IOException theE) {
            throw rethrow(theE);
        }
    }
}
