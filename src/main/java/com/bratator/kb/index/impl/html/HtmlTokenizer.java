/*
 * Splits a character stream into HTML tokens one at a time: each next() reads one token, records
 * every character it consumes in a buffer, and returns the token's kind. getContent then hands
 * over that raw text. The caller must fetch it before calling next() again, because next() clears
 * the buffer. A single pushed-back character lets a token end on the '<' or '&' that starts the
 * next one. Named references for Latin letters are replaced in place by the letter and reported as
 * text.
 */
package com.bratator.kb.index.impl.html;

import java.io.IOException;
import java.io.Reader;

public class HtmlTokenizer {
  public static final int EMPTY = 1;
  public static final int COMMENT = 2;
  public static final int START_TAG = 3;
  public static final int END_TAG = 4;
  public static final int EMPTY_TAG = 5;
  public static final int ENTITY_REF = 6;
  public static final int CONTENT = 7;
  public static final int END_DOCUMENT = 8;

  private Reader in_;
  private StringBuffer out_ = new StringBuffer();
  /**
   * Holds one character returned by less(), or -1 for none; more() replays it before reading the
   * stream again.
   */
  private int pushBack_;
  private int st_;
  private KbHtmlLatinCharParser latinParser_ = new KbHtmlLatinCharParser();

  public HtmlTokenizer() {}

  public HtmlTokenizer(final Reader in) {
    this();
    setInput(in);
  }

  public void setInput(final Reader in) {
    in_ = in;
    pushBack_ = -1;
    st_ = EMPTY;
  }

  public int next() throws IOException {
    out_.setLength(0);

    // Running out of input inside any token other than text ends the document.
    try {
      switch (more()) {
        case '<':
          switch (more()) {
            case '!':
              // is a comment
              if (more() == '-' && more() == '-') { // <!--
                // Keeps the last three characters read, so the loop ends on the first "-->" after
                // "<!--".
                int t1 = 0, t2 = 0, gt = 0;
                while (t1 != '-' || t2 != '-' || gt != '>') {
                  // -->
                  t1 = t2; t2 = gt; gt = more();
                }

                st_ = COMMENT;

                break;
              } else {
                // Any other "<!" construct is skipped up to its '>' and reported as a start tag.
                while (more() != '>') {}
                st_ = START_TAG;
              }
              break;
            case '/':
              // end tag
              while (more() != '>') {}

              st_ = END_TAG;
              break;
            case 's':
            case 'S':
              // script
              if (Character.toLowerCase(more()) == 'c' && Character.toLowerCase(more()) == 'r' &&
                Character.toLowerCase(more()) == 'i' && Character.toLowerCase(more()) == 'p' &&
                Character.toLowerCase(more()) == 't') {

                // After "<script", everything up to the first "</" and then on to the next '>' is
                // consumed and reported as a comment, so script text never reaches the content
                // events.
                int t1 = 0, t2 = 0;

                while (t1 != '<' || t2 != '/') {
                  t1 = t2; t2 = more();
                }

                while (t2 != '>') {
                  t2 = more();
                }

                st_ = COMMENT;

                break;
              }

              // If the failed match already consumed the closing '>', as in "<s>", the tag is
              // complete; otherwise, as in "<span", it is read up to '>'.
              if (out_.charAt(out_.length() - 1) != '>') {
                while (more() != '>') {}
              }
              st_ = START_TAG;
              break;
            default:
              // start tag or empty tag
              int prev = 0;

              while (true) {
                char c = more();

                if (c == '>') {
                  // A '/' right before '>' marks an empty tag: "<br/>" gives EMPTY_TAG, "<br>"
                  // gives START_TAG.
                  st_ = prev == '/' ? EMPTY_TAG : START_TAG;
                  break;
                }

                prev = c;
              }
          }

          break;
        case '&':
          // entity ref
          char end;
          // Reads the reference name until ';' or a character that cannot belong to it.
          while ((end = more()) != ';' && end != '<' && end != '&' && !Character.isWhitespace(end)) {}
          if (end != ';') {
            // A bare '&' is plain text. The character that ended it is handed back.
            less();
            st_ = CONTENT;
            break;
          }
          // The buffer holds exactly "&name;" here, which is the form the Latin parser strips. A
          // known Latin name is replaced by its letter and reported as CONTENT; any other
          // terminated reference, such as "&amp;", stays raw as ENTITY_REF.
          if (isLatinChar()) {
            st_ = CONTENT;
            entityRefToLatinChar();
          } else {
            st_ = ENTITY_REF;
          }
          break;
        // Reached only when the stream yields the character U+FFFF itself, since end of input
        // raises EndException from more().
        case 0xFFFF:
          st_ = END_DOCUMENT;
          break;
        default:
          skipContent();
          st_ = CONTENT;
      }

      return st_;
    } catch (EndException e) {
      return (st_ = END_DOCUMENT);
    }
  }

  public String getContent() {
    final String result = out_.toString();
    out_.setLength(0);
    st_ = EMPTY;

    return result;
  }

  /**
   * Returns the pushed-back character if there is one, else reads one; either way the character is
   * appended to the token buffer, and end of input throws EndException.
   */
  private char more() throws IOException {
    if (pushBack_ != -1) {
      char ch = (char) pushBack_;
      pushBack_ = -1;
      out_.append(ch);
      return ch;
    }

    int c = in_.read();

    if (c == -1) throw new EndException();

    out_.append((char)c);
    return (char)c;
  }

  /**
   * Moves the last buffered character back into pushBack_; with an empty buffer it does nothing.
   */
  private void less() {
    if (out_.length() > 0) {
      int index = out_.length()-1;
      pushBack_ = out_.charAt(index);
      out_.setLength(index);
    }
  }

  /**
   * Reads text up to the next '<' or '&', then pushes that character back so it starts the next
   * token.
   */
  private void skipContent() throws IOException {
    try {
      char ch = more();

      while (ch != '<' && ch != '&') {
        ch = more();
      }
    } catch (EndException e) {
      // Text at the end of input is still content. The next call reports the end.
      return;
    }

    less();
  }

  private boolean isLatinChar() {
    return latinParser_.parse(out_.toString());
  }

  /**
   * Cuts the span from '&' to ';' out of the buffer and splices in the letter, replacing out_ with
   * a new buffer: "&eacute;" becomes the single character with code 233.
   */
  private void entityRefToLatinChar() {
    String token = out_.toString();
    int ampersand = token.indexOf("&");
    if (ampersand == -1) return;
    int semicolon = token.indexOf(";");
    if (semicolon == -1) return;
    out_ = new StringBuffer(token.substring(0, ampersand) + latinParser_.getLatinChar() + token.substring(semicolon + 1));
  }

  /**
   * Private marker for end of input; next() and skipContent() catch it, so it never reaches
   * callers.
   */
  private static class EndException extends IOException {
    private EndException() { super("end"); }
  }
}
