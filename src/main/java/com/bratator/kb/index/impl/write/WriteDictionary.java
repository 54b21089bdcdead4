package com.bratator.kb.index.impl.write;

import com.bratator.kb.IDataObject;
import com.bratator.kb.KBException;

import java.io.IOException;

/**
 * Index dictionary record.
 * Represents dictionary record in index file.
 * Dictionaries are: topics dictionary, addresses dictionary & words dictionary.
 * Must be locked, unlocked via close() method.
 */
class WriteDictionary extends WriteNode {
  
  /**
   * Constructor.
   * @param file  Write index file.
   * @param pointer  Dictionary start pointer.
   * @param size  Number of elements in dictionary.
   * @param factory  Data objects factory.
   */
  public WriteDictionary(
    WriteKBIndexFile file
  , long pointer
  , long size
  , IWriteDataObjectFactory factory
  ) throws IOException {
    super(file, pointer);
    factory_ = factory;
    size_ = size;
    init();
    write();
  }
  
  
  /**
   * Add data object to dictionary.
   * Writes ID an pointer.
   * @param data  Added data object
   */
  public WriteDataObject addDataObject(IDataObject data) throws Exception {
    // Closing the previous record fixes its end offset, which becomes where this record starts.
    if (current_ != null) current_.close();
    WriteKBIndexFile f = file();
    long pointer = (current_ != null
      ? current_.nextPointer()
      : getEntryPointer(size_) //start of data, offset from size_ entries
    );
    // Pre-increment, so the first entry lands at index 0.
    f.seek(getEntryPointer(++currentIndex_));
    f.writeId(data.getId());
    f.writePointer(pointer);
    return current_ = factory_.createDataObject(f, pointer, data);
  }
  
  
  /**
   * Close dictionary, unlock it for writing.
   */
  protected void close() throws Exception {
    // Exactly size_ objects must have been added. An empty dictionary passes when size_ is 0.
    if (currentIndex_ + 1 != size_) {throw new KBException("dictionary size error");}
    if (current_ != null) {current_.close();}
    setNextPointer(current_ != null
      ? current_.nextPointer()
      : startEntryPointerList_
    );
    super.close();
  }
  
  
  // * Constructor helpers
  
    private void init() {
      currentIndex_ = -1;
      current_ = null;
      WriteKBIndexFile f = file();
      // Layout: pointer field, element count, size_ entries of (ID, pointer), then the data
      // records.
      startEntryPointerList_ = pointer() + f.pointerWidth() + f.quantityWidth();
      entryPointerWidth_ = f.idWidth() + f.pointerWidth();
    }
    
    private void write() throws IOException {
      seekFirstData();
      file().writeQuantity(size_);
    }
    
  // * end of constructor helpers
    
    
  private long getEntryPointer(long i) {
    // E.g. with idWidth 4 and pointerWidth 8, entry 2 sits 24 bytes after the list start.
    return startEntryPointerList_ + i * entryPointerWidth_;
  }
  
  private long startEntryPointerList_; //start of entries list
  private long size_;
  private long currentIndex_;
  private WriteDataObject current_;
  private IWriteDataObjectFactory factory_;
  private int entryPointerWidth_;
}
