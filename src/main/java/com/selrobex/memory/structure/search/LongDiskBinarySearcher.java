/*
 * A long binary searcher that also manages an index resource provider. The provider is built from
 * the memory context, file reader, data chain holder and chain factory. It is opened after the
 * base init, closed after the base close, and disposed after the base dispose.
 */
package com.selrobex.memory.structure.search;

import com.selrobex.memory.file.impl.DefaultFileReader;
import com.selrobex.memory.memoryblock.MemoryBlockChain;
import com.selrobex.memory.memoryblock.MemoryBlockChainFactory;
import com.selrobex.memory.memoryblock.MemoryContext;
import com.selrobex.memory.structure.ObjectSupplier;
import com.selrobex.memory.structure.impl.array.sorted.index.BinaryIndex;
import com.selrobex.memory.structure.search.resource.DefaultIndexResourceProvider;
import com.selrobex.memory.structure.search.resource.IndexResourceProvider;

/**
 * binary search for disk based index implementation for long values
 */
public final class LongDiskBinarySearcher extends LongBinarySearcher
{
	private final IndexResourceProvider mIndexResourceProvider;

	public LongDiskBinarySearcher(final MemoryContext theMemoryContext,
								  final DefaultFileReader theDefaultFileReader,
								  final ObjectSupplier<MemoryBlockChain> theDataMemoryBlockChainHolder,
								  final MemoryBlockChainFactory theMemoryBlockChainFactory)
	{
		mIndexResourceProvider = new DefaultIndexResourceProvider(theMemoryContext, theDefaultFileReader, theDataMemoryBlockChainHolder, theMemoryBlockChainFactory);
	}

	@Override
	public void init(final BinaryIndex theIndex)
	{
		super.init(theIndex);
		// The provider is opened only after the base has taken the index.
		mIndexResourceProvider.open();
	}

	@Override
	public void close()
	{
		super.close();
		mIndexResourceProvider.close();
	}

	@Override
	public void dispose()
	{
		// close runs first, so the provider is closed before the base and the provider are
		// disposed.
		close();
		super.dispose();
		mIndexResourceProvider.dispose();
	}
}
