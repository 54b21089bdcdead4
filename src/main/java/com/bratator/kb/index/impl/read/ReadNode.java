/*
 * Base of the lazily read nodes: each node begins with a next pointer, and -1 marks a pointer not
 * yet read. Subclasses override init and call super.init before their own reads, so the file sits
 * just past that pointer when they read their own fields.
 */
package com.bratator.kb.index.impl.read;

class ReadNode {

	public ReadNode(ReadKBIndexFile file, long pointer) {
		this.file_ = file;
		this.pointer_ = pointer;
		this.nextPointer_ = -1;
	}

	public ReadKBIndexFile file() {
		return this.file_;
	}

	public long pointer() {
		return this.pointer_;
	}

	public long nextPointer() throws Exception {
		if (this.nextPointer_ == -1)
			init();
		return this.nextPointer_;
	}

	protected void init() throws Exception {
		this.file_.seek(this.pointer_);
		this.nextPointer_ = this.file_.readPointer();
	}

	private ReadKBIndexFile file_;

	private long pointer_;

	private long nextPointer_;
}
