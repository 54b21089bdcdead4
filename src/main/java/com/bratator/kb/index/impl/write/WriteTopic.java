package com.bratator.kb.index.impl.write;

import com.bratator.kb.IDataObject;
import com.bratator.kb.ITopic;

import java.io.IOException;
import java.util.Vector;

/**
 * Topic record.
 * Represents topic record in topic dictionary.
 * Must be locked, unlocked via close() method.
 */
class WriteTopic
extends WriteDataObject
implements ITopic {
  
  /**
   * Constructor.
   * @param file  Write index file.
   * @param pointer  Topic record pointer.
   * @param topic  Topic source data.
   */
  public WriteTopic(WriteKBIndexFile file, long pointer, ITopic topic) throws Exception {
    super(file, pointer, topic);
    title_ = topic.getTitle();
    url_ = topic.getUrl();
    // Runs after title_ and url_ are set, because write() stores both.
    write();
  }
  
  // * ITopic methods
  
    /**
     * Get topic title.
     * @return Topic title.
     */
    public String getTitle() {
      return title_;
    }
  
    /**
     * Get topic URL.
     * @return Topic URL.
     */
    public String getUrl() {
      return url_;
    }
    
  // * end of ITopic methods
  
  
  // * Constructor helpers

    private void write() throws IOException {
      WriteKBIndexFile f = file();
      seekFirstData();
      f.writeUTF(title_);
      f.writeUTF(url_);
      // The next topic starts right after the url.
      setNextPointer(f.getFilePointer());
    }
  
  // * end of constructor helpers


  // * Factory caller
      
    public static IWriteDataObjectFactory factory() {
      return factory_;
    }
    
    /**
     * One shared stateless factory. WriteDictionary calls it for each topic added.
     */
    private static IWriteDataObjectFactory factory_ = new IWriteDataObjectFactory() {
        
        /**
         * Factory method.
         * @param file  Write index file.
         * @param pointer  Topic record pointer.
         * @param data  Data object (topic) to write.
         * @return WriteTopic instance.
         */
        public WriteDataObject createDataObject(
          WriteKBIndexFile file
        , long pointer
        , IDataObject data
        ) throws Exception {
          // data must be an ITopic; anything else throws ClassCastException.
          return new WriteTopic(file, pointer, (ITopic)data);
        }
      
    };
    
  // * end of factory caller

    
  private String title_, url_;
  
    /**
     * Contexts and target ID live in memory only; write() stores just title and url.
     */
    public void setContexts(Vector contexts) {
      contexts_ = contexts;
    }
    
    public Vector getContexts() {
      return contexts_;
    }
    
    public void setTargetId(String id) {
      targetId_ = id;
    }
    
    public String getTargetId() {
      return targetId_;
    }
    private Vector contexts_;
    private String targetId_;
}
