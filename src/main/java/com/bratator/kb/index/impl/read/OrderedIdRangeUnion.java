/*
 * Merges several ordered id ranges, one per address entry, into one ascending stream that gives
 * each id once. firstId finds the smallest first id, records in index_ which range holds it,
 * caches it, and shrinks every other range past it, so duplicates are dropped. inc then advances
 * only that range, so firstId must run before inc. Ranges that run out are removed from the
 * vector. The iterator consumes the union itself.
 */
package com.bratator.kb.index.impl.read;

import com.bratator.util.IKbLongIterator;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class OrderedIdRangeUnion implements IOrderedIdRange {

	public OrderedIdRangeUnion(ReadKBIndexFile file, Vector addressEntries, long entrySize)
			throws Exception {
		this.orderedIdRanges_ = new Vector(addressEntries.size());
		ReadAddressEntry addressEntry;
		for (int i = 0; i < addressEntries.size(); i++) {
			addressEntry = (ReadAddressEntry) addressEntries.elementAt(i);
			orderedIdRanges_.addElement(new OrderedIdRange(file, addressEntry
					.getFirstTopicIdPointer(), addressEntry
					.getLastTopicIdPointer(), entrySize));
		}
		clearCachedData();
	}

	@SuppressWarnings("unchecked")
	public boolean inc() throws IOException {
		clearCachedData();
		if (this.index_ < 0)
			return true;
		if (((OrderedIdRange) this.orderedIdRanges_.elementAt(this.index_)).inc()) {
			this.orderedIdRanges_.removeElementAt(this.index_);
			// The exhausted range is gone, so the union is finished only if recomputing the
			// minimum finds no range left.
			return firstId() == -1;
		}
		return false;
	}

	public boolean shrink(long id) throws IOException {
		clearCachedData();
		return shrink(id, false);
	}

	@SuppressWarnings("unchecked")
	public long firstId() throws IOException {
		if (this.firstId_ != -1)
			return this.firstId_;
		long firstId = Long.MAX_VALUE;
		OrderedIdRange range;
		long currentFirstId;
		int index = -1;
		this.index_ = -1;
		Enumeration rangeEnum = this.orderedIdRanges_.elements();
		while (rangeEnum.hasMoreElements()) {
			index++;
			range = (OrderedIdRange) rangeEnum.nextElement();
			currentFirstId = range.firstId();
			if (currentFirstId < firstId) {
				firstId = currentFirstId;
				this.index_ = index;
			}
		}
		if (firstId != Long.MAX_VALUE) {
			this.firstId_ = firstId;
			// Ranges before index_ have first ids above the minimum, so this pass removes none of
			// them and index_ stays valid.
			shrink(firstId_ + 1, true);
		} else
			this.firstId_ = -1;
		return this.firstId_;
	}

	public IKbLongIterator iterator() {
		return new IdIterator();
	}

	@SuppressWarnings("unchecked")
	private boolean shrink(long id, boolean skipCurrent) throws IOException {
		boolean allShrinked = true;
		boolean isShrinked;
		OrderedIdRange range;
		for (int i = 0; i < this.orderedIdRanges_.size(); i++) {
			if (!skipCurrent || i != index_) {
				range = (OrderedIdRange) this.orderedIdRanges_.elementAt(i);
				isShrinked = range.shrink(id);
				if (isShrinked)
					this.orderedIdRanges_.removeElementAt(i--);
				// True only if every visited range ran out; with no ranges left it stays true.
				allShrinked = allShrinked && isShrinked;
			}
		}
		return allShrinked;
	}

	private void clearCachedData() {
		this.firstId_ = -1;
	}

	/**
	 * Cached minimum; -1 means not yet computed or, after firstId, that no range remains.
	 */
	private long firstId_;

	private int index_;

	private Vector orderedIdRanges_;

	private class IdIterator implements IKbLongIterator {

		public boolean hasNext() {
			try {
				return  OrderedIdRangeUnion.this.firstId() != -1;
			} catch (IOException e) {
				throw new RuntimeException(e.getMessage());
			}
		}

		public long next() {
			try {
				long id = OrderedIdRangeUnion.this.firstId();
				OrderedIdRangeUnion.this.inc();
				return id;
			} catch (IOException e) {
				throw new RuntimeException(e.getMessage());
			}
		}

		public void remove() {
			throw new RuntimeException("Unsupported");
		}
		
	}
}
