package com.bratator.kb.index.impl.write;

import com.bratator.kb.IAddress;
import com.bratator.kb.IDataObject;

import java.io.IOException;

/**
 * Address record.
 * Represents address record in index file.
 * Must be locked, unlocked via close() method.
 */
class WriteAddress
extends WriteDataObject
implements IAddress {
  
  /**
   * Constructor.
   * @param file  Write index file.
   * @param pointer  Address start pointer.
   * @param address  Source data object.
   */
  public WriteAddress(WriteKBIndexFile file, long pointer, IAddress address) throws Exception {
    // The base constructor keeps the address ID. That ID goes into the dictionary entry, not into
    // this record.
    super(file, pointer, address);
    title_ = address.getTitle();
    // Runs after title_ is set, because write() stores it.
    write();
  }
  
  // * IAddress methods
  
    /**
     * Get title.
     */
    public String getTitle() {
      return title_;
    }
  
  // * end of IAddress methods
  
  
  // * Constructor helpers
  
  private void write() throws IOException {
    WriteKBIndexFile f = file();
    seekFirstData();
    f.writeUTF(title_);
    // The next record starts right after the title. The dictionary uses this offset for the
    // following address and writes it into this record's pointer field on close.
    setNextPointer(f.getFilePointer());
  }
  
  // * end of constructor helpers

  
  // * Factory caller
    
    public static IWriteDataObjectFactory factory() {
      return factory_;
    }
    
    /**
     * One shared stateless factory. WriteDictionary calls it for each address added.
     */
    private static IWriteDataObjectFactory factory_ = new IWriteDataObjectFactory() {
        
        /**
         * Factory method.
         * @param file  Write index file.
         * @param pointer  Address start pointer.
         * @param data  Data object (address) to write.
         * @return WriteAddress instance.
         */
        public WriteDataObject createDataObject(
          WriteKBIndexFile file
        , long pointer
        , IDataObject data
        ) throws Exception {
          // data must be an IAddress; anything else throws ClassCastException.
          return new WriteAddress(file, pointer, (IAddress)data);
        }
      
    };
    
  // * end of factory caller
  
  private String title_;
  
}
