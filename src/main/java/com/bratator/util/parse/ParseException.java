package com.bratator.util.parse;

/**
 * Базовое ислючение для обработки шаблонов
 * Может быть автоматически дополнено номером
 * строки и текстом шаблона, чтобы получить
 * ошибку, более информативную для пользователя
 */

public class ParseException extends Exception {
  public ParseException(ICharacterSource in, String msg) {
    super(msg);
    // A null source reports line 1.
    lineNumber_ = in == null ? 1 : in.getLineNumber();
  }

  public ParseException(String msg) {
    super(msg);
    // Without a source the line is always 0.
    lineNumber_ = 0;
  }

  public int getLineNumber() {
    return lineNumber_;
  }

  public String getTemplate() {
    return template_;
  }

  /**
   * The template may be set after the exception is created.
   */
  public void setTemplate(String template) {
    template_ = template;
  }

  private int lineNumber_; // номер строки, на которой произошла ошибка
  private String template_; // текстовое представление шаблона 
}
