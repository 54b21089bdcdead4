package com.bratator.kb.index.impl.remote;

import com.bratator.kb.ITopic;

import java.util.Vector;

/**
 * Topic implementation.
 */
public class RemoteTopic implements ITopic {
  
  /**
   * Constructor.
   */
  public RemoteTopic(
    long id
  , String title
  , String url
  ) {
    // Built from one topic record of the search response. Id 0 with an empty title and url marks
    // an empty result.
    id_ = id;
    title_ = title;
    url_ = url;
  }
  
  // * ITopic methods
  
    /**
     * Get topic title.
     * @return Topic title.
     */
    public String getTitle() throws Exception {
      return title_;
    }
    
    /**
     * Get topic URL.
     * @return Topic URL.
     */
    public String getUrl() throws Exception {
      return url_;
    }
    
    /**
     * Get topic ID.
     * @return Topic ID.
     */
    public long getId() {
      return id_;
    }

  // * end of ITopic methods
    
    public void setContexts(Vector contexts) {
      // Keeps the given vector as is. It stays null when the response had no context lines for
      // this topic.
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

  private long id_;
  private String title_;
  private String url_;
  private Vector contexts_;
  private String targetId_;
}
