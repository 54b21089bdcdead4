/*
 * Reads a word node: a next pointer, its UTF text, a count of address entries, then the first of
 * those entries, which chain through their own next pointers. The text has variable length, so the
 * list start is taken from the file position after the count.
 */
package com.bratator.kb.index.impl.read;

import com.bratator.kb.IWord;

public class ReadWord extends ReadDataObject implements IWord {

	public ReadWord(ReadKBIndexFile file, long pointer, long id) {
		super(file, pointer, id);
	}

	public String getText() throws Exception {
		if (this.text_ == null)
			init();
		return this.text_;
	}

	public ReadAddressEntry findAddressEntry(long addressId) throws Exception {
		long index = 0;
		ReadKBIndexFile indexFile = file();
		ReadAddressEntry entry = new ReadAddressEntry(indexFile, 
				getStartEntryListPointer());
		// The walk stops at the first entry whose address id is not below the target, so a match
		// is found only if entries ascend by address id; e.g. with ids 1,4,7 and target 5 it stops
		// at 7 and returns null.
		while (entry.getAddressId() < addressId && (++index) < getEntryListSize())
			entry = new ReadAddressEntry(indexFile, entry.nextPointer());
		return (entry.getAddressId() == addressId) ? entry : null;
	}

	protected void init() throws Exception {
		super.init();
		ReadKBIndexFile indexFile = file(); 
		this.text_ = indexFile.readUTF();
		this.entryListSize_ = indexFile.readQuantity();
		this.startEntryListPointer_ = indexFile.getFilePointer();
	}

	private long getEntryListSize() throws Exception {
		if (this.entryListSize_ == -1)
			init();
		return this.entryListSize_;
	}

	private long getStartEntryListPointer() throws Exception {
		if (this.startEntryListPointer_ == -1)
			init();
		return this.startEntryListPointer_;
	}
	
    public static IReadDataObjectFactory factory() {
		return factory_;
	}

    private String text_ = null;
    
    private long entryListSize_ = -1;
    
    private long startEntryListPointer_ = -1;
        
    private static IReadDataObjectFactory factory_ =
    	new IReadDataObjectFactory() {
    	
		public ReadDataObject createDataObject(ReadKBIndexFile file, long pointer, long id) {
			return new ReadWord(file, pointer, id);
		}
	};
}
