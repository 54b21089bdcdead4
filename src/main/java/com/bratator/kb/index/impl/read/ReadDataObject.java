/*
 * A file node whose id comes from its dictionary entry, not from the node itself.
 */
package com.bratator.kb.index.impl.read;

import com.bratator.kb.IDataObject;

class ReadDataObject extends ReadNode implements IDataObject {

	public ReadDataObject(ReadKBIndexFile file, long pointer, long id) {
		super(file, pointer);
		this.id_ = id;
	}

	public long getId() {
		return this.id_;
	}

	private long id_;
}
