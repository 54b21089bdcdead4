/*
 * Reads characters one at a time from a Reader, with room for one pushed-back character and a
 * running line count that getc raises on each newline and ungetc lowers when a newline is pushed
 * back.
 */
package com.bratator.util.parse;

import java.io.IOException;
import java.io.Reader;

/**
 * Реализация ICharacterSource на базе reader-а
 */
public class InputSource implements ICharacterSource {
  public InputSource(Reader in) {
    in_ = in;
    // в начале файла
    pushedBack_ = -1;
    lineNumber_ = 1;
  }

  public char getc() throws EndOfFileException, IOException {
    int c;
    if (pushedBack_ == -1)
      c = in_.read();
    else {
      c = pushedBack_;
      pushedBack_ = -1;
    }
    if (c == '\n')
      ++lineNumber_;
    else
    if (c == -1)
      throw new EndOfFileException(this);
    return (char)c;
  }

  public void ungetc(char c) {
    if (c == '\n')
      --lineNumber_;
    // Holds only one character; a second ungetc before the next getc replaces the first.
    pushedBack_ = c;
  }

  public int getLineNumber() {
    return lineNumber_;
  }

  private Reader in_; // исходный поток
  private int pushedBack_; // "отогнанный" символ 
  private int lineNumber_; // номер строки 
}
