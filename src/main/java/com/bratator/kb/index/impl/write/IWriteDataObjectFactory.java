package com.bratator.kb.index.impl.write;

import com.bratator.kb.IDataObject;

/**
 * Write data object factory interface.
 * Different data objects require different factories.
 */
interface IWriteDataObjectFactory {
  /**
   * Must write the record at pointer and set its next pointer, because the dictionary places the
   * following record there.
   */
  public WriteDataObject createDataObject(
    WriteKBIndexFile file
  , long pointer
  , IDataObject data
  ) throws Exception;
}
