package com.bratator.kb.index.impl.write;

import java.io.IOException;

/**
 * Base class for index file records.
 */
class WriteNode {
  
  /**
   * Constructor.
   * @param file  Write index file
   * @param pointer  Record pointer
   */
  public WriteNode(WriteKBIndexFile file, long pointer) {
    file_ = file;
    pointer_ = pointer;
    // -1 marks a next pointer not set yet. close() writes it as is if setNextPointer() was never
    // called.
    nextPointer_ = -1;
  }
  
  /**
   * Get index system.
   * @return  Write indew file.
   */
  public WriteKBIndexFile file() {
    return file_;
  }
  
  /**
   * Get record pointer.
   */
  public long pointer() {
    return pointer_;
  }
  
  /**
   * Get pointer to next record.
   */
  public long nextPointer() {
    return nextPointer_;
  }
  
  /**
   * Close record, unlock it for writing.
   * Write next record pointer.
   */
  protected void close() throws Exception {
    // The first field of each record holds the offset of the record after it.
    file_.seek(pointer_);
    file_.writePointer(nextPointer_);
  }
  
  /**
   * Seek to pointer after pointer field.
   */
  protected void seekFirstData() throws IOException {
    // Record bodies start after that leading pointer field.
    file_.seek(pointer_ + file_.pointerWidth());
  }

  /**
   * Set pointer to next record.
   * This pointer is used to lock
   * the next record.
   * @param nextPointer  Pointer to next record
   */
  protected void setNextPointer(long nextPointer) {
    nextPointer_ = nextPointer;
  }
  
  /**
   * Record pointer.
   */
  private long pointer_;
  
  /**
   * Next record pointer.
   */
  private long nextPointer_;
  private WriteKBIndexFile file_;
}
