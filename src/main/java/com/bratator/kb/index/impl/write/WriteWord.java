package com.bratator.kb.index.impl.write;

import com.bratator.kb.IDataObject;
import com.bratator.kb.IWord;
import com.bratator.kb.KBException;

import java.io.IOException;

/**
 * Word record.
 * Represents word record in word dictionary.
 * Must be locked, unlocked via close() method.
 */
class WriteWord
extends WriteDataObject
implements IWord {
  
  /**
   * Constructor.
   * @param file  Write index file.
   * @param pointer  Pointer to word record.
   * @param word  Soucre data.
   */
  public WriteWord(WriteKBIndexFile file, long pointer, IWord word)
  throws Exception {
    // The word ID goes into the dictionary entry; this record holds text, entry count and address
    // entries.
    super(file, pointer, word);
    text_ = word.getText();
    init();
    // Runs after init() and text_, because it stores the text and sets the entry list start.
    write();
  }
  
  
  // * IWord methods

    /**
     * Get word text.
     * @return Word text.
     */
    public String getText() {
      return text_;
    }
    
  // * end of IWord methods

  
  public void setAddressEntryListSize(long entryListSize) throws IOException {
    entryListSize_ = entryListSize;
    WriteKBIndexFile f = file();
    f.seek(startEntryListPointer_);
    // The count is written right after the text, and entries begin after it.
    f.writeQuantity(entryListSize_);
    // Call once per word: a second call moves the start again.
    startEntryListPointer_ += f.quantityWidth();
  }
  
  public WriteAddressEntry createAddressEntry(long addressId, long topicListSize)
  throws Exception {
    // Closing the previous entry checks its topic count and fixes where it ended.
    if (current_ != null) current_.close();
    // The first entry starts right after the count field.
    long pointer = (current_ != null ? current_.nextPointer() : startEntryListPointer_);
    ++currentIndex_;
    current_ = new WriteAddressEntry(file(), pointer, addressId, topicListSize);
    return current_;
  }
  
  
  // * Constructor helpers
  
    private void init() {
      currentIndex_ = -1;
      current_ = null;
    }
    
    private void write() throws IOException {
      WriteKBIndexFile f = file();
      seekFirstData();
      f.writeUTF(text_);
      // Provisional start. setAddressEntryListSize() moves it past the count field.
      startEntryListPointer_ = f.getFilePointer();
    }
    
  // * end of constructor helpers

  
  /**
   * Close record, unlock it for writing.
   * Checks address entry list size.
   */
  protected void close() throws Exception {
    // Exactly entryListSize_ entries must have been created; 0 entries pass when the size is 0 or
    // was never set.
    if (currentIndex_ + 1 != entryListSize_) {throw new KBException("address entry list size error");}
    // Closed before setting the next pointer, because its nextPointer() is only known after close.
    if (current_ != null) {current_.close();}
    setNextPointer(current_ != null
      ? current_.nextPointer()
      : startEntryListPointer_
    );
    super.close();
  }

  
  // * Factory caller
    
    public static IWriteDataObjectFactory factory() {
      return factory_;
    }
    
    private static IWriteDataObjectFactory factory_ = new IWriteDataObjectFactory() {
        
        /**
         * Factory method.
         * @param file  Write index file.
         * @param pointer  Word record pointer.
         * @param data  Data object (word) to write.
         * @return WriteWord instance.
         */
        public WriteDataObject createDataObject(
          WriteKBIndexFile file
        , long pointer
        , IDataObject data
        ) throws Exception {
          return new WriteWord(file, pointer, (IWord)data);
        }
      
    };
    
  // * end of factory caller

  
  private String text_;
  private long entryListSize_;
  private long currentIndex_;
  private WriteAddressEntry current_;
  private long startEntryListPointer_;
  
}
