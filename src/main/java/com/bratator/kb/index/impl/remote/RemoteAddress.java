package com.bratator.kb.index.impl.remote;

import com.bratator.kb.IAddress;

/**
 * Address implementation.
 */
public class RemoteAddress implements IAddress {
  
  /**
   * Конструктор.
   */
  public RemoteAddress(
    long id
  , String title
  ) {
    // There are no setters: id and title stay as parsed from one id/title pair of the server's
    // address list.
    id_ = id;
    title_ = title;
  }
  
  // * IAddress methods
  
    /**
     * Получить название адреса.
     * @return Название адреса.
     */
    public String getTitle() throws Exception {
      return title_;
    }
    
    /**
     * Получить ID адреса.
     * @return ID адреса.
     */
    public long getId() {
      return id_;
    }

  // * end of IAddress methods

  private long id_;
  private String title_;
  
}
