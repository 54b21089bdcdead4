package com.bratator.kb.index.impl.write;

import com.bratator.kb.IDataObject;

/**
 * Base class for data object records.
 * Represents data object record in writing index file.
 * Must be locked, unlocked via close() method.
 */
class WriteDataObject extends WriteNode {
  
  /**
   * Constructor.
   * @param file  Write index file.
   * @param pointer  Data object pointer.
   * @param data  Data object.
   */
  public WriteDataObject(
    WriteKBIndexFile file
  , long pointer
  , IDataObject data
  ) {
    super(file, pointer);
    // Only the ID is kept here. Subclasses copy their own fields and write the record body.
    id_ = data.getId();
  }
  
  /**
   * Get record ID.
   */
  public long getId() {
    return id_;
  }
  
  private long id_;
  
}
