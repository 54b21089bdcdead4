/*
 * Holds a tag name and its attribute table; attr lowercases the requested key, so the table's keys
 * must already be lowercase to be found.
 */
package com.bratator.kb.index.impl.html;

import java.util.Hashtable;

public class HtmlStartTag {
  final String name;
  final Hashtable attributes;

  public HtmlStartTag(
    final String name,
    final Hashtable attributes
  ) {
    this.name = name;
    this.attributes = attributes;
  }

  public String attr(String name) {
    return (String) attributes.get(name.toLowerCase());
  }
}
