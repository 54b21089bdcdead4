/*
 * Scans the inner text of a start tag, held in a char array, with a single cursor and splits it
 * into a name followed by attribute name and value pairs. parseStartTag drives the other methods:
 * readName for the tag and for each attribute name, then an optional '=' checked with readChar and
 * undone with unreadChar, then readNameOrString for a quoted or bare value.
 */
package com.bratator.kb.index.impl.html;

import java.util.Hashtable;
import java.util.NoSuchElementException;

public class HtmlTagReader {
  private char[] in_;
  private int end_;
  private int cur_;

  public HtmlTagReader(final String content) {
    end_ = content.length();
    in_ = new char[end_];
    content.getChars(0, end_, in_, 0);
    cur_ = 0;
  }

  public final boolean isEof() {
    return cur_ == end_;
  }

  public String readNameOrString() {
    skipSpace();

    if (cur_ == end_) return "";

    final char c = in_[cur_];

    return c == '"' || c == '\'' ? readString() : readName();
  }

  /**
   * Stops at '=' or whitespace without consuming it, so it returns "" when the cursor already sits
   * on one of those or at end of input.
   */
  public String readName() {
    if (cur_ == end_) return "";

    final int tokenStart = cur_;

    while (cur_ != end_) {
      final char c = in_[cur_];

      if (c != '=' && !Character.isWhitespace(c)) cur_++;
      else {
        break;
      }
    }

    return new String(in_, tokenStart, cur_ - tokenStart);
  }

  /**
   * The first character is taken as the quote, whatever it is, and an unterminated string runs to
   * the end of input.
   */
  public String readString() {
    if (cur_ == end_) return "";

    char q = in_[cur_++];
    final int tokenStart = cur_;

    while (cur_ != end_ && in_[cur_] != q) {
      cur_++;
    }

    String res = new String(in_, tokenStart, cur_ - tokenStart);

    if (cur_ != end_) cur_++;

    return res;
  }

  public void skipSpace() {
    while (cur_ != end_ && Character.isWhitespace(in_[cur_])) {
      cur_++;
    }
  }

  public char readChar() {
    if (cur_ == end_) {
      throw new NoSuchElementException("EOF is reached");
    }

    return in_[cur_++];
  }

  public void unreadChar() {
    if (cur_ != 0) cur_--;
  }

  public String rest() {
    return new String(in_, cur_, end_ - cur_);
  }

  public static HtmlStartTag parseStartTag(final String content) {
    final HtmlTagReader tag = new HtmlTagReader(content);
    final String tagName = tag.readName();
    final Hashtable attrs = new Hashtable();

    System.out.print("<"+tagName);

    while (!tag.isEof()) {
      tag.skipSpace();

      final String attName = tag.readName();
      // An attribute without '=' gets the value "true": in "br aaa = ccc bbb", aaa maps to "ccc"
      // and bbb to "true".
      String value = "true";

      tag.skipSpace();

      if (!tag.isEof()) {
        char ch = tag.readChar();

        if (ch == '=') value = tag.readNameOrString();
        else tag.unreadChar();
      }

      // Keys are lowercased so attr() finds them in any case, and a repeated attribute overwrites
      // the earlier value.
      attrs.put(attName.toLowerCase(), value);
    }

    return new HtmlStartTag(tagName, attrs);
  }

  public static void main(String[] args) {

    parseStartTag("br aaa = ccc 'adf;lkj asd' bbb = 1 ccc fff = \"ggff''\"");

  }
}
