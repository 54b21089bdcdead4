/*
 * Reads a dictionary node: a next pointer, an entry count, then that many entries, each an id
 * followed by a pointer to the object's node. get looks entries up by position and find looks them
 * up by id with a binary search over an OrderedIdRange, so entries must be sorted by id. The
 * factory turns each entry into a topic, address or word object. init loads the count and the
 * entry layout lazily.
 */
package com.bratator.kb.index.impl.read;

import com.bratator.kb.KBException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class ReadDictionary extends ReadNode {

	public ReadDictionary(ReadKBIndexFile file, long pointer,
			IReadDataObjectFactory factory) {
		super(file, pointer);
		this.factory_ = factory;
		this.size_ = -1;
	}

	public long size() throws Exception {
		if (this.size_ == -1)
			init();
		return this.size_;
	}

	public boolean isEmpty() throws Exception {
		return size() == 0;
	}

	@SuppressWarnings("unchecked")
	public void enumerate(Vector objects) throws Exception {
		for (int i = 0; i < size(); i++)
			objects.addElement(get(i));
	}

	public ReadDataObject find(long dataObjectId) throws Exception {
		ReadKBIndexFile indexFile = file();
		// size() runs init first, which sets the entry base that getEntryPointer needs; with zero
		// entries the end falls before the start and findId reports a miss.
		long size = size();
		OrderedIdRange range = new OrderedIdRange(indexFile,
				getEntryPointer(0), getEntryPointer(size - 1), indexFile
						.idWidth()
						+ indexFile.pointerWidth());
		long pointer = range.findId(dataObjectId);
		if (pointer < 0)
			return null;
		try {
			// Skip the entry's id to read the object pointer stored after it.
			indexFile.seek(pointer + indexFile.idWidth());
			return this.factory_.createDataObject(indexFile, indexFile
					.readPointer(), dataObjectId);
		} catch (IOException e) {
			throw new KBException("cannot find data object", e);
		}
	}

	public ReadDataObject get(long index) throws Exception {
		if (index >= 0 && index < size()) {
			try {
				ReadKBIndexFile indexFile = file();
				indexFile.seek(getEntryPointer(index));
				long id = indexFile
						.readId();
				long pointer = indexFile
						.readPointer();
				return this.factory_.createDataObject(indexFile, pointer,
						id);
			} catch (IOException e) {
				throw new KBException("cannot get data object for index: "
						+ index, e);
			}
		}
		throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
				+ size());
	}

	public Enumeration elements() {
		return new DataObjectIterator();
	}

	protected void init() throws Exception {
		ReadKBIndexFile indexFile = file();
		this.startEntryPointerList_ = pointer()
				+ indexFile.pointerWidth() + indexFile.quantityWidth();
		this.entryPointerWidth_ = indexFile.idWidth()
				+ indexFile.pointerWidth();
		// The count must be read after super.init seeks to the node and reads its next pointer.
		super.init();
		this.size_ = indexFile.readQuantity();
	}

	private long getEntryPointer(long i) {
		return this.startEntryPointerList_ + i * this.entryPointerWidth_;
	}

	private IReadDataObjectFactory factory_;

	private long size_;

	private long startEntryPointerList_;

	private int entryPointerWidth_;

	private class DataObjectIterator implements Enumeration {

		public boolean hasMoreElements() {
			try {
				return this.cursor_ != size();
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage());
			}
		}

		public Object nextElement() {
			try {
				return get(this.cursor_++);
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage());
			}
		}
		
		private int cursor_ = 0;

	}
}
