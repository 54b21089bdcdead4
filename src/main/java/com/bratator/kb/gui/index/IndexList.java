/*
 * Index list with two lookups over its top-level nodes: the first node, or null when the root has
 * none, and a case-insensitive prefix search by caption.
 */
package com.bratator.kb.gui.index;

import com.bratator.kb.gui.AwtList;
import com.bratator.kb.gui.AwtListNode;

import java.util.Enumeration;

public class IndexList extends AwtList {
  public AwtListNode getFirstChild () {
    if (getRoot().hasChildren()) {
      return (AwtListNode) getRoot().getChildren().elementAt(0);
    } else {
      return null;
    }
  }

  public AwtListNode findNodeByCaption(String text) {
    text = text.toLowerCase();
    Enumeration it = getRoot().getChildren().elements();
    while (it.hasMoreElements()) {
      AwtListNode node = (AwtListNode)it.nextElement();
      String caption = node.getCaption();
      // Returns the first match in list order, e.g. "ja" finds "Java".
      if (caption.toLowerCase().startsWith(text)) {
        return node;
      }
    }
    return null;
  }  
}
