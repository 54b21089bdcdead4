/*
 * Node of the index tree built by IndexParser: a caption, ordered child nodes and the name/path
 * references read from one OBJECT section. addChild casts its argument, so only IndexItem children
 * are accepted.
 */
package com.bratator.kb.parsers;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Index tree item. Index tree items.
 */
public class IndexItem implements IItem {

  private Vector<IndexItem> children_ = new Vector<IndexItem>();

  private Vector<IndexRef> references_ = new Vector<IndexRef>();

  private String caption_;

  IndexItem() {
  }

  /**
   * Adds a child item.
   */
  public void addChild(IItem item) {
    children_.addElement((IndexItem)item);
  }

  public Enumeration<IndexItem> getChildren() {
    return children_.elements();
  }

  public boolean hasChildren() {
    return !children_.isEmpty();
  }

  public void setCaption(String caption) {
    caption_ = caption;
  }

  public String getCaption() {
    return caption_;
  }

  public void addIndexRef(IndexRef ref) {
    references_.addElement(ref);
  }

  /**
   * Returns the internal vector itself, so changes made by callers affect this item.
   */
  public Vector<IndexRef> getIndexRefs() {
    return references_;
  }
}
