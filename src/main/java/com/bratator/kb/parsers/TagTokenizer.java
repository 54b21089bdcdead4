/*
 * Splits the text of one tag into its element name, attribute names and double-quoted attribute
 * values. next() reports the kind of token found and marks its span. content() returns that token
 * trimmed and without a leading '/', then drops all text scanned so far, so it must come after the
 * next() whose token it reads.
 */
package com.bratator.kb.parsers;

class TagTokenizer {
  static final int EMPTY = 0;
  static final int END_OF_INPUT = 1;
  static final int ELEMENT_NAME = 2;
  static final int ATTRIBUTE_NAME = 3;
  static final int ATTRIBUTE_VALUE = 4;

  private StringBuffer in_;
  private int cur_;
  private int start_;
  private int st_;
  private int prev_;

  TagTokenizer(String tag) {
    in_ = new StringBuffer(tag);
    cur_ = 0;
    st_ = EMPTY;
  }

  int next() {
    // An unquoted word counts as the element name only while no token has been read yet; later
    // words are attribute names ending at '='.
    prev_ = st_;
    try {
      while (true) {
        char ch = (char) skipS(more());
        start_ = cur_;
        switch (ch) {
          case '"':
            start_ = cur_ + 1;
            while (more() != '"') {
            }
            st_ = ATTRIBUTE_VALUE;
            return st_;
          case '<':
            continue;
          default:
            if (prev_ == EMPTY) {
              do {
                ch = more();
              }
              while (!isS(ch) && ch != '>');
              st_ = ELEMENT_NAME;
              return st_;
            }
            while (isS(more())) {
            }
            while (more() != '=') {
            }
            st_ = ATTRIBUTE_NAME;
            return st_;
        }
      }
    } catch (EndException e) {
      return END_OF_INPUT;
    }
  }

  String content() {
    // start_ sits one past the token's first character and cur_ one past its terminator (space,
    // '>', '=' or closing quote), so the -1 offsets select exactly the token.
    String result = in_.toString().substring(start_ - 1, cur_ - 1);

    String tail = in_.toString().substring(cur_);
    in_ = new StringBuffer(tail);
    cur_ = 0;

    result = result.trim();
    if (result.startsWith("/")) {
      result = result.substring(1);
    }
    return result;
  }

  private char more() throws EndException {
    if (cur_ < in_.length()) {
      return in_.charAt(cur_++);
    }
    else {
      throw new EndException();
    }
  }

  private boolean isS(int ch) {
    return ch == 0x20 ||
        ch == 0x0a ||
        ch == 0x09 ||
        ch == 0x0d;
  }

  private int skipS(int ch) throws EndException {
    while (ch == 0x20 ||
           ch == 0x0a ||
           ch == 0x09 ||
           ch == 0x0d) {
      ch = more();
    }
    return ch;
  }
}
