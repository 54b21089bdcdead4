/*
 * Reads a run of fixed-size file entries, each starting with an id, from a start pointer to an
 * inclusive end pointer at the last entry. findId's binary search needs the ids in ascending
 * order. inc and shrink only move the start forward and clear the cached first id. They return
 * true, leaving the start unchanged, once the start would pass the end. The iterator reads from
 * the start that is current when it is created and never moves it.
 */
package com.bratator.kb.index.impl.read;

import com.bratator.util.IKbLongIterator;

import java.io.IOException;

public class OrderedIdRange implements IOrderedIdRange {

	public OrderedIdRange(ReadKBIndexFile file, long startPointer,
			long endPointer, long entrySize) {
		this.file_ = file;
		this.startPointer_ = startPointer;
		this.endPointer_ = endPointer;
		this.entrySize_ = entrySize;
		clearCachedData();
	}

	public boolean inc() {
		return setNewStartPointer(this.startPointer_ + this.entrySize_);
	}

	@Override
	public boolean shrink(long id) throws IOException {
		// Nothing to skip when the range already begins at or past id, so the range is not
		// exhausted.
		if (firstId() >= id)
			return false;
		long pointer = findId(id);
		// A miss arrives as -(start + (low+1)*size) and becomes start + low*size, the first entry
		// above id; e.g. ids 3,7,9 at 100 with size 4 and shrink(8) give -112, then 108.
		if (pointer < 0)
			pointer = -(pointer + this.entrySize_);
		return setNewStartPointer(pointer);
	}

	public long firstId() throws IOException {
		if (this.firstId_ == -1)
			this.firstId_ = getValue(0);
		return this.firstId_;
	}

	public IKbLongIterator iterator() {
		return new  IdIterator();
	}

	public long findId(long id) throws IOException {
		long low = 0;
		long high = (this.endPointer_ - this.startPointer_) / this.entrySize_;
		while (low <= high) {
			long mid = (low + high) / 2;
			long midVal = getValue(mid);
			if (midVal < id)
				low = mid + 1;
			else if (midVal > id)
				high = mid - 1;
			else
				// key found
				return getIndexPointer(mid);
		}
		// Encoding low+1 keeps a miss strictly negative even when the insertion point is the first
		// entry.
		return -getIndexPointer(low + 1);
	}

	public long getStartPointer() {
		return this.startPointer_;
	}

	public long getEndPointer() {
		return this.endPointer_;
	}

	private long getValue(long index) throws IOException {
		this.file_.seek(getIndexPointer(index));
		return this.file_.readId();
	}

	private long getIndexPointer(long index) {
		return this.startPointer_ + index * this.entrySize_;
	}

	private boolean setNewStartPointer(long pointer) {
		if (pointer > this.endPointer_)
			return true;
		this.startPointer_ = pointer;
		clearCachedData();
		return false;
	}

	private void clearCachedData() {
		this.firstId_ = -1;
	}

	private ReadKBIndexFile file_;

	private long startPointer_;

	private long endPointer_;

	private long entrySize_;

	private long firstId_;

	private class IdIterator implements IKbLongIterator {

		public boolean hasNext() {
			return this.cursor_ != (OrderedIdRange.this.endPointer_ + OrderedIdRange.this.entrySize_);
		}

		public long next() {
			try {
				OrderedIdRange.this.file_.seek(this.cursor_);
				this.cursor_ +=  OrderedIdRange.this.entrySize_;
				return OrderedIdRange.this.file_.readId();
			} catch (IOException e) {
				throw new RuntimeException(e.getMessage());
			}
		}

		public void remove() {
			throw new RuntimeException("Unsupported");
		}
		
		private long cursor_ = OrderedIdRange.this.startPointer_;
	}
}
