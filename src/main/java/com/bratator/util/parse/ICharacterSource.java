package com.bratator.util.parse;

import java.io.IOException;

/**
 * Интерфейс для итератора по исходному коду
 * Позволяет знать номер текущей строки, а также 
 * "отгонять" считанный символ
 */
public interface ICharacterSource {
  /**
   * Прочитать следующий символ
   * @return ...
   * @throws EndOfFileException если достигнут конец файла
   * @throws IOException
   */
  public char getc() throws EndOfFileException, IOException;
  /**
   * "Отгонит" символ обратно
   * @param c 
   */
  public void ungetc(char c);
  /**
   * Определить номер текущей строки
   * @return ...
   */
  public int getLineNumber();
}
