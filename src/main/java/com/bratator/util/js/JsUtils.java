package com.bratator.util.js;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Утилиты для генерации Js-кода
 */
public class JsUtils {
  /**
   * Список параметров через запятую
   * @param args
   * @return ...
   */
  public static String list(String... args) {
    StringBuilder sb = new StringBuilder();
    boolean addSeparator = false;
    // A comma goes before every argument but the first, so ("a", "b") gives "a,b" and no arguments
    // give an empty string.
    for (String arg: args) {
      if (addSeparator)
        sb.append(',');
      sb.append(arg);
      addSeparator = true;
    }
    return sb.toString();
  }

  /**
   * Преобразовать строку в ее JsLiteral.
   * @param s
   * @return ...
   */
  public static String str(String s) {
    // Null becomes the bare JS null rather than a quoted string. Quoting must come first, or the
    // quotes inserted by workaroundScriptTag would be escaped.
    return s == null ? "null" : workaroundScriptTag(quote(s));
  }

  /**
   * Заключить строку (s) в одинарные кавычки.
   * [todo] проверить, чтобы &, <, >, '" не воспринимались
   *        как html-сущности
   */
  public static String quote(String src) {
    StringBuilder s = new StringBuilder();
    s.append('\'');
    quoteChars(src, s);
    s.append('\'');
    return s.toString();
  }

  /**
   * Записать в буфер строку с экранированием всех символов,
   * которые не могут находиться в JS непосредственно
   */
  public static void quoteChars(String src, StringBuilder s) {
    if (src != null)
      for (int i = 0; i < src.length(); i++) {
        char c = src.charAt(i);
        // Each listed character becomes a two-character escape. All other characters, including
        // '<', pass through unchanged.
        switch (c) {
          case '\\': s.append("\\\\"); break;
          case '\'': s.append("\\'"); break;
          case '"': s.append("\\\""); break;
          case '\r': s.append("\\r"); break;
          case '\n': s.append("\\n"); break;
          case '\t': s.append("\\t"); break;
          case '\f': s.append("\\f"); break;
          case '\b': s.append("\\b"); break;
          default: s.append(c); break;
        }
      }
  }

  // разбивает "</script>" внутри литерала, чтобы он не закрыл тег script
  private static String workaroundScriptTag(String s) {
    Matcher matcher = PATTERN.matcher(s);
    // Example: "</script>" inside a literal becomes "<'+'/script>". JS joins the two halves back
    // into the same text.
    return matcher.replaceAll("$1'+'$2");
  }

  /**
   * Case-insensitive, so "</SCRIPT>" is split too.
   */
  private static final Pattern PATTERN =
      Pattern.compile("(<)(/script>)",
                      Pattern.CASE_INSENSITIVE);
}
