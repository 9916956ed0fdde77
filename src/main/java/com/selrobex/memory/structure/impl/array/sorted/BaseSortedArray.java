/*
 * Keeps variable-length elements in a spillable data chain plus an address area of 8-byte entries
 * (block index and offset), and hands them out in sorted order. Each address block is quick-sorted
 * on its own. A heap sorter then merges those runs with any spilled sorted file, either into a new
 * file when the tape spills or one element at a time through the tape iterator. Subclasses supply
 * the sorters, iterators, slot size and index output. An index can be built, marked by a header
 * byte in memory or by a spilled address file, and append throws it away. The single heap sorter
 * is shared by every path, so each path configures it before use.
 */
package com.selrobex.memory.structure.impl.array.sorted;

import com.selrobex.common.io.ByteReader;
import com.selrobex.memory.accessor.ByteReaderWriter;
import com.selrobex.memory.accessor.MemoryAccessor;
import com.selrobex.memory.factory.CollectionFactory;
import com.selrobex.memory.file.impl.DefaultFileReader;
import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.memoryblock.MemoryTypeUsageStrategy;
import com.selrobex.memory.structure.Array;
import com.selrobex.memory.structure.BaseConventionalTapeIterator;
import com.selrobex.memory.structure.Collection;
import com.selrobex.memory.structure.ConventionalOutputCollector;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.TapeIterator;
import com.selrobex.memory.structure.impl.aggregator.accessor.MemoryBlockChainByteReaderWriter;
import com.selrobex.memory.structure.impl.array.sorted.index.BinaryIndex;
import com.selrobex.memory.structure.impl.array.sorted.index.DiskIndex;
import com.selrobex.memory.structure.impl.array.sorted.index.MemoryIndex;
import com.selrobex.memory.structure.impl.tape.ConventionalSpillingSupportedAddressingTape;
import com.selrobex.memory.structure.input.TapeElementInput;
import com.selrobex.memory.structure.input.TapeElementInputFactory;
import com.selrobex.memory.structure.sort.iterator.ConventionalMultiInputIterator;
import com.selrobex.memory.structure.sort.sorters.Sorter;
import com.selrobex.memory.structure.sort.sorters.quick.BaseQuickSorter;
import com.selrobex.memory.util.Utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

abstract class BaseSortedArray<I extends ConventionalMultiInputIterator<TapeElementInput, TapeElementInputFactory<TapeElementInput>>, H extends Sorter<I, ConventionalOutputCollector<TapeElementInput>>, Q extends BaseQuickSorter<MemoryBlock>,
        IQ extends BaseQuickSorter<ByteReaderWriter>, SO extends TapeIterator, T extends Collection> extends ConventionalSpillingSupportedAddressingTape<T> implements Array {

    protected final H mHeapSorter;
    protected final Q mQuickSorter;
    protected final IQ mIndexQuickSorter;
    /**
     * Writes merged elements to mDiskDataBlocksWriter in the spilled file layout; used by
     * spillBlob and spillTapeToTheDisk.
     */
    protected final ConventionalOutputCollector<TapeElementInput> mSpillingOutputCollector = new SpillingOutputCollector();
    /**
     * Merging iterator returned by getTapeIterator while no index is built.
     */
    private final TapeIterator mTapeIterator;
    protected final I mBlobInputIterator;
    protected final I mMemoryInputIterator;
    protected final I mDiskInputIterator;
    /**
     * Chunk size for the heap sorter on the spill paths; equal to the spilling buffer size.
     */
    protected final int mSortingChunkSize;
    /**
     * Merge pairs: the incoming blob with the spilled file, and the spilled file with the
     * in-memory blocks.
     */
    protected final I mBlobToSpilledDualIterator;
    protected final I mSpilledToMemoryDualIterator;
    /**
     * Holds the current address chain for the address accessor; set by gotoArray and cleared by
     * dispose.
     */
    protected final ObjectSupplier<MemoryBlockChain> mAddressObjectSupplier;
    private final ByteReaderWriter mAddressMemoryBlockChainAccessor;
    /**
     * Holds the blob reader only while spillBlob runs.
     */
    private final ObjectSupplier<ByteReader> mReaderObjectSupplier;
    protected final BinaryIndex mDiskIndex;
    protected final BinaryIndex mMemoryIndex;

    protected BaseSortedArray(int theSpillingBufferSize, MemoryContext theMemoryContext, MemoryTypeUsageStrategy theMemoryTypeUsageStrategy,
                              CollectionFactory<T> theCollectionFactory) {
        super(theSpillingBufferSize, theMemoryContext, theMemoryTypeUsageStrategy, theCollectionFactory);
        mSortingChunkSize = theSpillingBufferSize;

        mReaderObjectSupplier = new ObjectSupplier<>();
        mAddressObjectSupplier = new ObjectSupplier<>();
        // These abstract factories are called from this constructor, so subclass overrides run
        // before the subclass's own fields are initialized. The dual iterators must come after the
        // inputs they wrap.
        mHeapSorter = createHeapSorter(theMemoryContext);
        mQuickSorter = createQuickSorter(theMemoryContext);
        mMemoryInputIterator = createMemoryInputIterator(theMemoryContext);
        mBlobInputIterator = createByteReaderIterator(mReaderObjectSupplier);
        mDiskInputIterator = createDiskInputIterator(mMemoryBlockChainFactory, mDiskDataBlocksReader, theMemoryContext);
        mBlobToSpilledDualIterator = createDualInputIterator(mBlobInputIterator, mDiskInputIterator);
        mSpilledToMemoryDualIterator = createDualInputIterator(mDiskInputIterator, mMemoryInputIterator);
        mAddressMemoryBlockChainAccessor = new MemoryBlockChainByteReaderWriter(mAddressObjectSupplier, theMemoryContext);
        mTapeIterator = new SortedArrayTapeIterator();
        mIndexQuickSorter = createIndexQuickSorter();
        mDiskIndex = createDiskIndex();
        mMemoryIndex = createMemoryIndex();
    }

    protected abstract int slotSizeBitPosition();

    protected abstract IQ createIndexQuickSorter();

    protected abstract H createHeapSorter(MemoryContext theMemoryContext);

    protected abstract Q createQuickSorter(MemoryContext theMemoryContext);

    protected abstract I createMemoryInputIterator(MemoryContext theMemoryContext);

    protected abstract I createByteReaderIterator(ObjectSupplier<ByteReader> theReaderObjectSupplier);

    @Override
    public int createArray() {
        // Creates the address area alongside the tape; the returned id comes from createTape.
        mAddressArea.createArea();
        return super.createTape();
    }

    @Override
    public void append(ByteReader theDataReader) throws IOException {
        // Any new element makes a built index stale, so the index is dropped before appending.
        if (isIndexBuilt()) {
            disposeIndex();
        }
        super.append(theDataReader);
    }

    private void disposeIndex() {
        // A disk index is removed by deleting its file. A memory index is only marked unbuilt, by
        // clearing header byte 0 of the first address block.
        if (mAddressArea.get().getSpilledFile() != null) {
            deleteFile(mAddressArea.get().getSpilledFile());
            mAddressArea.get().setSpilledFile(null);
        } else {
            resetIndexByte(mAddressArea.get().get(0));
        }
    }

    @Override
    public TapeIterator getTapeIterator() {
        // With an index, the subclass iterator reads it directly. Without one, each address block
        // is sorted in place and the heap sorter merges the blocks with any spilled file.
        if (isIndexBuilt()) {
            TapeIterator aIndexIterator = getIterator();
            aIndexIterator.reset();
            return aIndexIterator;
        }
        if (!mAddressArea.get().isEmpty()) {
            sortDataInBlocks();
        }
        mTapeIterator.reset();
        return mTapeIterator;
    }

    @Override
    public void gotoArray(int theId) {
        super.gotoTape(theId);
        mAddressArea.gotoArea(theId);
        // Points the address accessor, and so the memory index and the index sorter that use it,
        // at the selected area.
        mAddressObjectSupplier.set(mAddressArea.get());
    }

    @Override
    public void gotoTape(int theId) {
        super.gotoTape(theId);
        // The dummy id skips repositioning; any other id moves the data chain's cursor to a
        // position derived from the array length.
        if (theId != DUMMY_INDEX_ID) {
            gotoLastBlock();
        }
    }

    @Override
    public void dispose(int theId) {
        super.dispose(theId);
        mTapeIterator.dispose();
        mHeapSorter.dispose();
        mQuickSorter.dispose();
        mBlobInputIterator.dispose();
        mIndexQuickSorter.dispose();
        mDiskInputIterator.dispose();
        mMemoryInputIterator.dispose();
        mBlobToSpilledDualIterator.dispose();
        mSpilledToMemoryDualIterator.dispose();
        mAddressObjectSupplier.set(null);
    }

    @Override
    protected void spillTapeToTheDisk() {
        // Blocks are sorted first so the merge sees sorted runs; nothing is written when memory
        // holds no elements.
        sortDataInBlocks();
        if (!isEmpty()) {
            sortAndSpillDataToFile();
        }
    }

    @Override
    protected void spillBlob(ByteReader theDataReader) throws IOException {
        // Merges the incoming blob with the existing spilled data into a fresh file, which then
        // replaces the old one once the merge succeeds. The reader supplier is cleared so that the
        // blob reader is not kept.
        File aDestinationFile = ensureFile();
        try {
            // The shared sorter is configured afresh because the tape iterator may have left it at
            // chunk size 1 with itself as collector.
            mHeapSorter.setChunkSize(mSortingChunkSize);
            mHeapSorter.resetTo(mBlobToSpilledDualIterator, mSpillingOutputCollector);
            openDiskReader();
            mReaderObjectSupplier.set(theDataReader);
            sortAndSpill(aDestinationFile);
        } finally {
            mReaderObjectSupplier.set(null);
            mDiskDataBlocksReader.close();
        }
        deleteFile(mDataMemoryBlockChain.getSpilledFile());
        mDataMemoryBlockChain.setSpilledFile(aDestinationFile);
    }

    @Override
    protected void writeDataAddressToAddressSpace(int theBlockIndex, int theOffset) throws IOException {
        MemoryBlockChain aMemoryBlockChain = mAddressArea.get();
        writeElementAddress(theBlockIndex, theOffset, aMemoryBlockChain);
        stepToNextOffset(aMemoryBlockChain);
        refreshActualBlocks(mAddressArea.get());
    }

    @Override
    protected boolean checkAvailableAddressSpace() {
        return checkAvailableAddressSpace(mAddressArea.get());
    }

    @Override
    protected boolean obtainNextBlock(MemoryBlockChain theMemoryBlockChain) {
        // A freshly obtained address block clears the index flag in the first block's header, so a
        // memory index counts as unbuilt once the area grows.
        if (theMemoryBlockChain.obtainNext()) {
            resetIndexByte(theMemoryBlockChain.get(0));
            return true;
        }
        return false;
    }

    protected final SO getIterator() {
        // Any spilled bytes mean the index lives on disk; otherwise it is in memory.
        return mDataMemoryBlockChain.getTotalSpilledBytes() > 0 ? getDiskIterator() : getMemoryIterator();
    }

    protected DiskIndex createDiskIndex() {
        return new DiskIndex(mAddressingSpaceDefaultFileReader, mAddressArea, mDataMemoryBlockChainHolder);
    }

    protected MemoryIndex createMemoryIndex() {
        return new MemoryIndex(mAddressMemoryBlockChainAccessor, mDataMemoryBlockChainHolder);
    }

    protected abstract SO getDiskIterator();

    protected abstract SO getMemoryIterator();

    /**
     * Entry layout: an int block index at the cursor, then an int offset 4 bytes later.
     * stepToNextOffset then advances past the 8 bytes written.
     */
    protected void writeElementAddress(int theBlockIndex, int theOffset, MemoryBlockChain theMemoryBlockChain) {
        MemoryAccessor aMemoryAccessor = theMemoryBlockChain.current();
        aMemoryAccessor.putInt(theMemoryBlockChain.currentBlockOffset(), theBlockIndex);
        aMemoryAccessor.putInt(theMemoryBlockChain.currentBlockOffset() + 4, theOffset);
    }

    protected void stepToNextOffset(MemoryBlockChain theMemoryBlockChain) {
        super.stepToNextOffset(theMemoryBlockChain, 8);
    }

    protected abstract I createDualInputIterator(I theFirstInput, I theSecondInput);

    private boolean isIndexBuilt() {
        // An empty tape never counts as indexed. A spilled tape is indexed when an address file
        // exists; an in-memory one when header byte 0 of the first address block holds true.
        if (mDataMemoryBlockChain.getTotalElementsCount() == 0) {
            return false;
        }
        if (mDataMemoryBlockChain.getTotalSpilledBytes() > 0) {
            return mAddressArea.get().getSpilledFile() != null;
        }
        return mAddressArea.get().get(0).getHeader().getByte(0) == Utilities.toByte(true);
    }

    private void resetIndexByte(MemoryBlock theMemoryBlock) {
        theMemoryBlock.getHeader().putByte(0, Utilities.toByte(false));
    }

    private void setIndexByte(MemoryBlock theMemoryBlock) {
        theMemoryBlock.getHeader().putByte(0, Utilities.toByte(true));
    }

    private void sortAndSpillDataToFile() {
        sortAndSpillDataToFile(mSpillingOutputCollector);
    }

    /**
     * Merges spilled and in-memory data into a new file. Both chains' memory parameters are reset
     * afterwards because everything now lives on disk. If sorting throws, the old file is kept,
     * the new file is not installed and the memory is not reset.
     */
    private void sortAndSpillDataToFile(ConventionalOutputCollector<TapeElementInput> theOutputCollector) {
        // The collector decides what is written: spilled data for spilling, or the subclass index
        // collector when building a disk index.
        mHeapSorter.setChunkSize(mSortingChunkSize);
        mHeapSorter.resetTo(mSpilledToMemoryDualIterator, theOutputCollector);
        MemoryBlockChain aMemoryBlockChain = mAddressArea.get();
        File aNewSpilledFile = ensureFile();
        try {
            openDiskReader();
            sortAndSpill(aNewSpilledFile);
        } finally {
            mDiskDataBlocksReader.close();
        }
        deleteFile(mDataMemoryBlockChain.getSpilledFile());
        mDataMemoryBlockChain.setSpilledFile(aNewSpilledFile);
        aMemoryBlockChain.resetMemoryParams();
        mDataMemoryBlockChain.resetMemoryParams();
    }

    private boolean isEmpty() {
        // True if either the address area or the in-memory part of the data chain holds nothing;
        // spilled elements are not counted.
        return mAddressArea.get().isEmpty() || mDataMemoryBlockChain.getMemoryElementsCount() == 0;
    }

    private void sortAndSpill(File theNewSpilledFile) {
        // A failing setOutput is rethrown unchecked before the sorter has run.
        try {
            mDiskDataBlocksWriter.setOutput(theNewSpilledFile);
        } catch (FileNotFoundException theE) {
            throw Utilities.rethrow(theE);
        }

        // The writer is closed even when assembling throws.
        try {
            mHeapSorter.assembleAll();
        } finally {
            mDiskDataBlocksWriter.close();
        }
    }

    private void gotoLastBlock() {
        // The cursor position is the length times 8, split at the block size. Example: length 1000
        // gives 8000 bytes. With 4096-byte blocks (mask 4095, bit position 12), the offset is 8000
        // & 4095 = 3904 and the block index is 8000 >> 12 = 1.
        long aArrayLength = getLength();
        long aWrittenBytesCount = getSortedBlockBytesCount(aArrayLength);
        int aOffset = Utilities.maskLongPowerOfTwoAsInt(aWrittenBytesCount, blockSizeMask());
        int aBlockIndex = Utilities.divideLongPowerOfTwoAsInt(aWrittenBytesCount, blockSizeBitPosition());
        mDataMemoryBlockChain.setCurrentBlockOffset(aOffset);
        mDataMemoryBlockChain.setCurrentBlock(aBlockIndex);
    }

    private long getSortedBlockBytesCount(long theArrayLength) {
        return Utilities.multiplyLongPowerOfTwoAsLong(theArrayLength, 3);
    }

    private void sortDataInBlocks() {
        if (isEmpty()) {
            return;
        }

        // Example: with an 8-byte slot (bit position 3), 4096-byte blocks and 1000 in-memory
        // elements, the total is 8000 bytes. One full block of 512 slots is sorted, then block 1
        // with 3904 / 8 = 488 slots. Each block is sorted alone, so the result is a set of sorted
        // runs for the heap merge, not one sorted sequence.
        long aTotalMemory = Utilities.multiplyLongPowerOfTwoAsLong(mDataMemoryBlockChain.getMemoryElementsCount(), slotSizeBitPosition());
        int aMemoryBlockCount = Utilities.divideLongPowerOfTwoAsInt(aTotalMemory, mMemoryContext.getBlockSizeBitPosition());
        int aFullBlockSlotCount = slotCount(mMemoryContext.getBlockSize());
        int aLastBlockSlotCount = slotCount(Utilities.maskLongPowerOfTwoAsInt(aTotalMemory, mMemoryContext.getBlockSizeMask()));
        MemoryBlockChain aAddressMemoryBlockChain = mAddressArea.get();
        for (int aIndex = 0; aIndex < aMemoryBlockCount; aIndex++) {
            sort(aAddressMemoryBlockChain.get(aIndex), aFullBlockSlotCount);
        }
        // Skipped when the elements fill whole blocks exactly.
        if (aLastBlockSlotCount > 0) {
            sort(aAddressMemoryBlockChain.get(aMemoryBlockCount), aLastBlockSlotCount);
        }
    }

    private void sort(MemoryBlock theMemoryBlock, int theSlotCount) {
        // Sorts the slots of one block in place over the range 0 to theSlotCount.
        mQuickSorter.gotoSource(theMemoryBlock);
        mQuickSorter.sort(0, theSlotCount);
    }

    protected void buildSortedIndex() {
        // Chooses the index kind by whether anything was spilled; an empty tape gets none.
        if (mDataMemoryBlockChain.getTotalElementsCount() == 0) {
            return;
        }
        if (mDataMemoryBlockChain.getTotalSpilledBytes() > 0) {
            buildDiskSortedIndex();
        } else {
            buildMemorySortedIndex();
        }
    }

    protected void buildMemorySortedIndex() {
        // Header byte 0 guards against sorting twice. Unlike sortDataInBlocks, the index sorter
        // spans the whole address chain through the accessor, so all in-memory entries end up in
        // one ordering.
        if (getHeaderBlock().getHeader().getByte(0) == Utilities.toByte(false)) {
            mIndexQuickSorter.gotoSource(mAddressMemoryBlockChainAccessor);
            mIndexQuickSorter.sort(0, mDataMemoryBlockChain.getMemoryElementsCount());
            setIndexByte(getHeaderBlock());
        }
    }

    protected void buildDiskSortedIndex() {
        // An existing address file means the disk index is already built.
        if (mAddressArea.get().getSpilledFile() == null) {
            // The address writer stays open through block sorting and the merge, and is closed in
            // the finally block.
            openDiskWriter(mAddressingSpaceDefaultFileWriter, mAddressArea.get());
            try {
                sortDataInBlocks();
                ConventionalOutputCollector<TapeElementInput> aIndexOutputCollector = getIndexOutputCollector();
                aIndexOutputCollector.reset();
                sortAndSpillDataToFile(aIndexOutputCollector);
            } finally {
                // Runs even when the merge throws: both chains get their block counts zeroed and
                // unused blocks released before the address writer is closed.
                mDataMemoryBlockChain.setActualBlocksCount(0);
                mDataMemoryBlockChain.releaseUnusedBlocks();
                mAddressArea.get().setActualBlocksCount(0);
                mAddressArea.get().releaseUnusedBlocks();
                mAddressingSpaceDefaultFileWriter.close();
            }
        }
    }

    private MemoryBlock getHeaderBlock() {
        return mAddressArea.get().get(0);
    }

    protected abstract ConventionalOutputCollector<TapeElementInput> getIndexOutputCollector();

    protected abstract I createDiskInputIterator(MemoryBlockChainFactory theBlockChainFactory, DefaultFileReader theFileReader, MemoryContext theMemoryContext);

    /**
     * Converts bytes to slots by shifting; for example, 4096 bytes with bit position 3 gives 512.
     */
    private int slotCount(int theBytesCount) {
        return Utilities.divideIntPowerOfTwoAsInt(theBytesCount, slotSizeBitPosition());
    }

    private final class SpillingOutputCollector implements ConventionalOutputCollector<TapeElementInput> {

        @Override
        public void collect(TapeElementInput theTapeElementInput) {
            // length prefix (8 bytes) followed by the element bytes
            long aWrittenBytes = 8L + theTapeElementInput.getElementLength();
            // Example: a 20-byte element writes the long 20 and then 20 bytes, adding 28 to the
            // spilled byte total.
            mDiskDataBlocksWriter.writeLong(theTapeElementInput.getElementLength());
            mDiskDataBlocksWriter.writeByteReader(theTapeElementInput);
            mDataMemoryBlockChain.incrementTotalSpilledBytes(aWrittenBytes);
        }
    }

    /**
     * Merges spilled and in-memory data lazily, taking in each merged element through its own
     * collect method.
     */
    private final class SortedArrayTapeIterator extends BaseConventionalTapeIterator implements ConventionalOutputCollector<TapeElementInput> {

        private boolean mActive;

        @Override
        public boolean hasNext0() {
            // Activation waits for the first hasNext0, and reset0 clears mActive, so every pass
            // reopens the disk reader and configures the shared sorter again.
            if (!mActive) {
                activate();
            }
            // A true result from assemble ends the pass: the iterator resets and reports no more
            // elements. Otherwise next0 returns what collect last received.
            if (mHeapSorter.assemble()) {
                reset0();
                return false;
            }
            return true;
        }

        @Override
        public TapeElementInput next0() {
            return mTapeElementInput;
        }

        @Override
        public void collect(TapeElementInput theTapeElementInput) {
            mTapeElementInput = theTapeElementInput;
        }

        @Override
        public void reset0() {
            // Closes the reader and rewinds the merge inputs so the next hasNext0 starts a fresh
            // pass.
            mActive = false;
            mDiskDataBlocksReader.close();
            mSpilledToMemoryDualIterator.reset();
        }

        @Override
        public void dispose0() {
            reset0();
            mHeapSorter.dispose();
            mTapeElementInput = null;
            mDiskDataBlocksReader.close();
            mSpilledToMemoryDualIterator.dispose();
        }

        @Override
        public void close0() throws IOException {
            reset0();
        }

        private void activate() {
            openDiskReader();
            mActive = true;
            mTapeElementInput = null;
            // Uses chunk size 1, unlike the spill paths' mSortingChunkSize, with this iterator as
            // the collector.
            mHeapSorter.setChunkSize(1);
            mHeapSorter.resetTo(mSpilledToMemoryDualIterator, this);
        }
    }
}
