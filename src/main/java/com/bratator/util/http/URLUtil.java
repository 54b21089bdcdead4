/*
 * URLEncode writes the string's bytes in the given charset, keeping ASCII letters, digits and the
 * SAFE characters and turning every other byte into %XX with uppercase hex; URLDecode turns valid
 * %XX escapes back into bytes and decodes the whole byte run in that charset.
 */
package com.bratator.util.http;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Percent-encoding of URL paths: '/' and ':' stay as they are, and decoding leaves '+' alone.
 */
public class URLUtil {
    private static final String SAFE = "-_.~/:";

    public static String URLEncode(String s, String enc) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(Charset.forName(enc))) {
            // Masking makes bytes of 0x80 and above positive, e.g. byte -61 becomes 195 and is
            // written "%C3".
            int c = b & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || SAFE.indexOf(c) >= 0) {
                sb.append((char)c);
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                  .append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            }
        }
        return sb.toString();
    }

    public static String URLDecode(String s, String enc) {
        Charset charset = Charset.forName(enc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            // A '%' not followed by two hex digits stays literal, e.g. "100%" decodes to "100%".
            if (s.charAt(i) == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                && Character.digit(s.charAt(i + 2), 16) >= 0) {
                // The plain text before the escape is added as bytes too, so a multi-byte sequence
                // such as "%C3%A9" is joined before the single decode at the end.
                out.writeBytes(s.substring(start, i).getBytes(charset));
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
                start = i + 1;
            }
        }
        out.writeBytes(s.substring(start).getBytes(charset));
        return new String(out.toByteArray(), charset);
    }
}
