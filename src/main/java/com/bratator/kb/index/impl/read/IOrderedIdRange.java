/*
 * Contract for a forward-only cursor over ascending ids, where inc and shrink return true once
 * exhausted.
 */
package com.bratator.kb.index.impl.read;

import com.bratator.util.IKbLongIterator;

import java.io.IOException;

public interface IOrderedIdRange {
	public abstract boolean inc() throws IOException;

	public abstract boolean shrink(long id) throws IOException;

	public abstract long firstId() throws IOException;

	public abstract IKbLongIterator iterator();
}
