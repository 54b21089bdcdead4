/*
 * Reads one address entry of a word: a next pointer, the address id, a topic count, then that many
 * topic ids, which OrderedIdRangeUnion reads as a range.
 */
package com.bratator.kb.index.impl.read;

public class ReadAddressEntry extends ReadNode {

	public ReadAddressEntry(ReadKBIndexFile file, long pointer) {
		super(file, pointer);
	}

	public long getAddressId() throws Exception {
		if (this.addressId_ == -1)
			init();
		return this.addressId_;
	}

	public long getFirstTopicIdPointer() throws Exception {
		return getStartTopicList();
	}

	public long getLastTopicIdPointer() throws Exception {
		// Pointer of the last id; e.g. 3 ids of width 4 end 8 bytes after the first.
		return getStartTopicList()
				+ (getTopicListSize() - 1) * file().idWidth();
	}

	protected void init() throws Exception {
		super.init();
		ReadKBIndexFile indexFile = file();
		this.addressId_ = indexFile.readId();
		this.topicListSize_ = indexFile.readQuantity();
		// Computed from the field widths, not the file position, because the list follows the
		// three fixed-width header fields.
		this.startTopicList_ = pointer()
				+ indexFile.pointerWidth() + indexFile.idWidth()
				+ indexFile.quantityWidth();
	}

	public long getTopicListSize() throws Exception {
		if (this.topicListSize_ == -1)
			init();
		return this.topicListSize_;
	}

	private long getStartTopicList() throws Exception {
		if (this.startTopicList_ == -1)
			init();
		return this.startTopicList_;
	}

	private long addressId_ = -1;

	private long topicListSize_ = -1;

	private long startTopicList_ = -1;
}
