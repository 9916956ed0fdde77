package com.selrobex.memory.structure.impl.array.sorted;

import com.selrobex.common.base.AutoCloser;
import com.selrobex.common.base.Disposables;
import com.selrobex.common.io.ByteReader;
import com.selrobex.common.io.ObjectWriterFactory;
import com.selrobex.memory.accessor.MemoryAccessor;
import com.selrobex.memory.factory.CollectionFactory;
import com.selrobex.memory.memoryblock.MemoryBlock;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.memoryblock.MemoryTypeUsageStrategy;
import com.selrobex.memory.structure.Array;
import com.selrobex.memory.structure.Collection;
import com.selrobex.memory.structure.OperationTracker;
import com.selrobex.memory.structure.TapeIterator;
import com.selrobex.memory.structure.impl.array.sorted.spilling.ConventionalSpillingSupportedSortableArray;
import com.selrobex.memory.structure.impl.tape.ConventionalSpillingSupportedAddressingTape;
import com.selrobex.memory.structure.impl.tape.MemoryBlockAddressArea;
import com.selrobex.memory.structure.impl.tape.addressing.sort.ConventionalMemorySortableTape;
import com.selrobex.memory.util.Utilities;

import java.io.IOException;

/**
 * An abstract sortable {@link Array} implementation which bases on {@code MemoryBlock} addressing.
 */
abstract class BaseConventionalSortableArray<C extends ConventionalSpillingSupportedSortableArray, M extends ConventionalMemorySortableTape, T extends Collection>
  extends ConventionalSpillingSupportedAddressingTape<T>
  implements Array
{
  // ########[ FIELDS ]########

  /**
   * A barrier to flush the cached data.
   */
  volatile boolean mBarrier = true;

  /**
   * Represents address area, block indexes and block offsets, contiguous in the memory.
   */
  final MemoryBlockAddressArea mAddressArea;

  /**
   * A Conventional Memory sortable tape.
   */
  final M mConventionalMemorySortableTape;

  /**
   * A Spilling Supported sortable array.
   */
  final C mSpillingSupportedSortableArray;

  // ########[ CTOR ]########

  /**
   * Creates an instance of {@code BaseConventionalSortableArray}.
   *
   * @param theSpillingBufferSize        represents a maximal allowed size for an in-memory buffer which can be used to store
   * data.
   * @param theMemoryContext             represents an array of memory factories and memory block addressing
   * specification.
   * @param theMemoryTypeUsageStrategy   specifies the memory type usage strategy.
   * @param theOperationTracker          basic functionality to track memory status and optimize memory usage.
   */
  BaseConventionalSortableArray(int theSpillingBufferSize, MemoryContext theMemoryContext,
                                MemoryTypeUsageStrategy theMemoryTypeUsageStrategy,
                                CollectionFactory<T> theCollectionFactory, OperationTracker theOperationTracker) {
    super(theSpillingBufferSize, theMemoryContext, theMemoryTypeUsageStrategy,
      theCollectionFactory, theOperationTracker);

    // The fields are final, so a failure part way through construction must release whatever was
    // already built before rethrowing. dispose checks mAddressArea for null because it may not
    // have been assigned yet.
    try {
      mAddressArea = new MemoryBlockAddressArea(mMemoryBlockChainFactory);
      mConventionalMemorySortableTape = createMemorySortableTape();
      mSpillingSupportedSortableArray =
        createSpillingSupportedSortableArray(mConventionalMemorySortableTape, theOperationTracker);
    } catch (Throwable theE) {
      dispose(getId());
      throw theE;
    }
  }

  // ########[ METHODS ]########

  @Override
  public int createArray() {
    try {
      mAddressArea.createArea();
      return super.createTape();
    } finally {
      // Runs even if creation throws, so readers still see whatever state was left behind.
      mBarrier = true; // in order to flush state;
    }
  }

  @Override
  public void append(ByteReader theDataReader) throws IOException {
    mConventionalMemorySortableTape.checkIndex();
    super.append(theDataReader);
    // The volatile write must stay after the append. A thread that later reads mBarrier then sees
    // everything the append wrote.
    mBarrier = true; // in order to flush state;
  }

  @Override
  public <TT> void append(TT theObject, ObjectWriterFactory<TT> theFactory) throws IOException {
    mConventionalMemorySortableTape.checkIndex();
    super.append(theObject, theFactory);
    mBarrier = true; // in order to flush state;
  }

  @Override
  protected void spillBlob(ByteReader theDataReader) throws IOException {
    mSpillingSupportedSortableArray.spillBlob(theDataReader);
    mBarrier = true; // in order to flush state;
  }

  @Override
  protected <TT> void spillBlob(TT theObject, ObjectWriterFactory<TT> theFactory) throws IOException {
    mSpillingSupportedSortableArray.spillBlob(theObject, theFactory);
    mBarrier = true; // in order to flush state;
  }

  @Override
  public TapeIterator getTapeIterator() {
    // The unused volatile read pairs with the writes of mBarrier after each change. It makes those
    // changes visible to this thread before the iterator is built, so it must not be removed as
    // dead code.
    boolean aBarrier = mBarrier; // reading the barrier to flush cached state
    return mSpillingSupportedSortableArray.getTapeIterator();
  }

  @Override
  public TapeIterator createTapeIterator() {
    // Same ordering as in getTapeIterator: read the volatile barrier before building the iterator.
    boolean aBarrier = mBarrier; // reading the barrier to flush cached state
    return mSpillingSupportedSortableArray.createTapeIterator();
  }

  @Override
  public void gotoArray(int theId) {
    super.gotoTape(theId);
    mSpillingSupportedSortableArray.gotoId(theId);
    mBarrier = true; // in order to flush state;
  }

  @Override
  public void gotoTape(int theId) {
    super.gotoTape(theId);

    // The dummy id has no data to position on, so the data chain is left where super.gotoTape put
    // it.
    if (theId != ConventionalSpillingSupportedAddressingTape.DUMMY_INDEX_ID) {
      gotoLastBlock();
    }
  }

  @Override
  public void dispose(int theId) {
    AutoCloser
      .close(
        () -> super.dispose(theId),
        () -> { if (mAddressArea != null) { mAddressArea.dispose(theId); }},
        Disposables.asCloseable(mConventionalMemorySortableTape),
        Disposables.asCloseable(mSpillingSupportedSortableArray)
      );
  }

  @Override
  protected void writeDataAddressToAddressSpace(int theBlockIndex, int theOffset) throws IOException {
    // Each element's address takes 8 bytes in the address area. The entry is written, then the
    // chain steps 8 bytes on, then the actual blocks are refreshed.
    MemoryBlockChain aMemoryBlockChain = mAddressArea.get();
    writeElementAddress(theBlockIndex, theOffset, aMemoryBlockChain);
    stepToNextOffset(aMemoryBlockChain);
    refreshActualBlocks(aMemoryBlockChain);
  }

  @Override
  protected boolean checkAvailableAddressSpace() {
    return checkAvailableAddressSpace(mAddressArea.get());
  }

  @Override
  protected boolean obtainNextBlock(MemoryBlockChain theMemoryBlockChain) {
    if (theMemoryBlockChain.obtainNext()) {
      // if array has just started
      if (theMemoryBlockChain.size() == 1) {
        MemoryBlock aMemoryBlock = theMemoryBlockChain.get(0);
        mConventionalMemorySortableTape.unsetMemoryIndexByte(aMemoryBlock);
        mConventionalMemorySortableTape.unsetMemorySortedSeparatelyByte(aMemoryBlock);
      }

      return true;
    } else {
      return false;
    }
  }

  abstract protected M createMemorySortableTape();

  abstract protected C createSpillingSupportedSortableArray(M theMemorySortableTape, OperationTracker theOperationTracker);

  protected void writeElementAddress(int theBlockIndex, int theOffset, MemoryBlockChain theMemoryBlockChain) {
    MemoryAccessor aMemoryAccessor = theMemoryBlockChain.current();
    int aCurrentBlockOffset = theMemoryBlockChain.currentBlockOffset();
    // Entry layout: the block index as an int at the current offset, then the data offset as an
    // int at +4.
    aMemoryAccessor.putInt(aCurrentBlockOffset, theBlockIndex);
    aMemoryAccessor.putInt(aCurrentBlockOffset + 4, theOffset);
  }

  protected void stepToNextOffset(MemoryBlockChain theMemoryBlockChain) {
    // Two ints per entry: 2 * 4 = 8 bytes, matching writeElementAddress.
    super.stepToNextOffset(theMemoryBlockChain, 2 * 4);
  }

  @Override
  final protected void spillTapeToTheDisk() {
    mSpillingSupportedSortableArray.spillToTheDisk();
  }

  // ########[ UTIL ]########

  private void gotoLastBlock() {
    // Moves the data chain to just past length * 8 bytes. For example, length 1000 gives 8000
    // bytes; with 4096-byte blocks (mask 4095, bit position 12) that is block 1, offset 3904.
    long aArrayLength = getLength();
    long aWrittenBytesCount = getSortedBlockBytesCount(aArrayLength);
    int aOffset = Utilities.maskLongPowerOfTwoAsInt(aWrittenBytesCount, blockSizeMask());
    int aBlockIndex = Utilities.divideLongPowerOfTwoAsInt(aWrittenBytesCount, blockSizeBitPosition());
    mDataMemoryBlockChain.setCurrentBlockOffset(aOffset);
    mDataMemoryBlockChain.setCurrentBlock(aBlockIndex);
  }

  private long getSortedBlockBytesCount(long theArrayLength) {
    // A shift of 3 multiplies by 8 bytes per element.
    return Utilities.multiplyLongPowerOfTwoAsLong(theArrayLength, 3);
  }
}
