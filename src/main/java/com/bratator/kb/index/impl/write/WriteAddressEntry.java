package com.bratator.kb.index.impl.write;

import com.bratator.kb.KBException;

import java.io.IOException;

/**
 * Write word address entry.
 * Represents address entry record in word dictionary entry list.
 */
class WriteAddressEntry extends WriteNode {
  
  /**
   * Constructor.
   */
  public WriteAddressEntry(
    WriteKBIndexFile file
  , long pointer
  , long addressId
  , long topicListSize) throws IOException {
    super(file, pointer);
    addressId_ = addressId;
    topicListSize_ = topicListSize;
    write();
  }
  
  
  /**
   * Add topic ID to topics list.
   * @param topicId  Topic ID
   */
  public void addTopic(long topicId) throws IOException {
    WriteKBIndexFile f = file();
    f.writeId(topicId);
    // Writes at the current file position without seeking. No other write may move the file
    // pointer between topics of one entry.
    currentTopicRefPointer_ += f.idWidth();
  }
  
  
  /**
   * Close record, unlock it for writing.
   * checks topic list size.
   */
  protected void close() throws Exception {
    // E.g. topicListSize 3 with idWidth 4 must end 12 bytes after the list start; any other count
    // throws.
    long expectValue = startTopicList_ + (topicListSize_ * file().idWidth());
    if (currentTopicRefPointer_ != expectValue) {
      throw new KBException("address entry list size error");
    }
    setNextPointer(currentTopicRefPointer_);
    super.close();
  }
  
  
  // * Constructor helpers
  
    private void write() throws IOException {
      seekFirstData();
      WriteKBIndexFile f = file();
      f.writeId(addressId_);
      f.writeQuantity(topicListSize_);
      // Layout: pointer field, address ID, topic count, then topicListSize IDs.
      startTopicList_ = pointer() + f.pointerWidth() + f.idWidth() + f.quantityWidth();
      currentTopicRefPointer_ = startTopicList_;
    }
    
  // * end of constructor helpers
  
  private long addressId_;
  private long topicListSize_, startTopicList_;
  private long currentTopicRefPointer_;
}
