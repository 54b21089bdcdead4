/*
 * Builds an index tree from a KB index file by supplying index-specific OBJECT handling to the
 * list traversal in IKBParser. For each OBJECT, the first PARAM value becomes the caption, and the
 * following PARAMs are read in pairs, name then path, as references of that item.
 */
package com.bratator.kb.parsers;

import com.bratator.kb.KBException;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Parses Index file.
 */
public class IndexParser extends IKBParser {

  public IndexParser() {
    super();
  }

  public static IndexItem parseIndex(URL url) throws KBException {
    Header header = (new IndexParser()).parse(url, "UTF-8");
    return (IndexItem)header.getLeadingItem();
  }

  protected IItem parseObjectParams(Tokenizer tok, IItem parent)
      throws IOException, KBException {
    try {
      IndexItem item = new IndexItem();

      int type = ParseUtils.gotoNextElement(tok);
      Hashtable attrs = ParseUtils.collectAttributes(tok.getContent());
      String caption = ParseUtils.unescape(requiredValue(attrs));
      item.setCaption(caption);

      // Each pass reads a name PARAM and then a path PARAM; the first end tag met here ends the
      // loop.
      while (ParseUtils.gotoNextElement(tok) != Tokenizer.END_TAG) {
        attrs = ParseUtils.collectAttributes(tok.getContent());
        String name = ParseUtils.unescape(requiredValue(attrs));
        type = ParseUtils.gotoNextElement(tok);
        if (type != Tokenizer.START_TAG) {
          throw new KBException("Unexpected end of 'OBJECT' section");
        }
        attrs = ParseUtils.collectAttributes(tok.getContent());
        // Unlike the name, the path is optional and stays null when the attribute is absent.
        String path = (String)attrs.get("value");

        IndexRef ref = new IndexRef(name, path);
        item.addIndexRef(ref);
      }
      parent.addChild(item);

      return item;
    } catch (EndException e) {
      throw new KBException("Unexpected end of file");
    }
  }

  private static String requiredValue(Hashtable attrs) throws KBException {
    String value = (String)attrs.get("value");
    if (value == null) {
      throw new KBException("Missing 'value' attribute in 'OBJECT' section");
    }
    return value;
  }

  /**
   * Returns index tree root
   */
  protected IItem createNewItem() {
    return new IndexItem();
  }
}
