package com.bratator.util.parse;

/**
 * Исключение, возникающее при неожиданном конце файла
 */
public class EndOfFileException
    extends ParseException {

  /**
   * The line number is taken from the source at the point where the input ran out.
   */
  public EndOfFileException(ICharacterSource in) {
    super(in, "unexpected end of file");
  }
}
