package com.bratator.util.parse;

/**
 * Символьный итератор по строке
 * Позволяет узнать номер текущей строки, а также "отгонять"
 * считанные символы
 */
public class StringCharacterSource implements ICharacterSource {
  /**
   * Контруктор
   * @param in исходная строка
   */
  public StringCharacterSource(String in) {
    in_ = in;
    lineNumber_ = 1; // счет всегда начинается с 1 
    pushedBack_ = -1; // отогнанных символов нет
    pos_ = 0; // в начале
  }

  public char getc() throws EndOfFileException {
    int c = -1;
    // A pushed-back character is returned before the position moves. A second ungetc before getc
    // replaces the first.
    if (pushedBack_ != -1) {
      c = pushedBack_;
      pushedBack_ = -1;
    } else
    if (pos_ < in_.length())
      c = in_.charAt(pos_++);
    else
      throw new EndOfFileException(this);
    // Newlines are counted on every read, pushed back or not. ungetc undoes the count.
    if (c == '\n')
      ++lineNumber_;
    return (char)c;
  }

  public void ungetc(char c) {
    pushedBack_ = (int)c;
    if (c == '\n')
      --lineNumber_;
  }

  public int getLineNumber() {
    return lineNumber_;
  }

  private String in_;
  private int lineNumber_;
  private int pushedBack_;
  private int pos_;
}
