/*
 * Lazily reads an address node's title, a UTF string right after the node's next pointer, and
 * supplies the factory the address dictionary uses.
 */
package com.bratator.kb.index.impl.read;

import com.bratator.kb.IAddress;

public class ReadAddress extends ReadDataObject implements IAddress {

	public ReadAddress(ReadKBIndexFile file, long pointer, long id) {
		super(file, pointer, id);
	}

	public String getTitle() throws Exception {
		if (this.title_ == null)
			init();
		return this.title_;
	}

	/**
	 * The title read relies on super.init having seeked to the node and read its next pointer.
	 */
	protected void init() throws Exception {
		super.init();
		this.title_ = file().readUTF();
	}

	public static IReadDataObjectFactory factory() {
		return factory_;
	}

	private String title_ = null;

	private static IReadDataObjectFactory factory_ = new IReadDataObjectFactory() {

		public ReadDataObject createDataObject(ReadKBIndexFile file,
				long pointer, long id) {
			return new ReadAddress(file, pointer, id);
		}
	};
}
