/*
 * Static helpers that copy, read, compare, search and checksum byte and character streams, and
 * unpack zip archives onto disk. Most copy overloads open a file stream, pass it to the 1024-byte
 * buffered copy loop and close it in finally. find, replace and findIgnoreCase build a KMP prefix
 * table once per pattern and then scan the input one byte or char at a time, so the input is never
 * held in memory as a whole. The equals methods consume both streams they are given and close them
 * when done.
 */
package com.bratator.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import util.BinaryData;
import util.FileBinaryDataImpl;
import util.PutbackInputStream;

/**
 * Вспомогательные методы работы с потоками.
 */
public class Streams {

  public static interface CloseableProcessor {
    void process(Closeable closeable) throws IOException;
  }

  /**
   * The closeable is closed in finally even when process throws. Close errors are swallowed by
   * silentClose, so any exception that propagates comes from the processor.
   */
  public static void withCloseable(Closeable closeable, CloseableProcessor processor) throws IOException {
    try {
      processor.process(closeable);
    }
    finally {
      silentClose(closeable);
    }
  }

  /**
   * A single read may return fewer bytes than asked, so reading continues at offset result until
   * out is full or the stream ends. Returns -1 only when the first read finds end of stream;
   * otherwise the count, which is below out.length only if the stream ended early.
   */
  public static final int read(InputStream in, byte[] out) throws IOException {
    int result = in.read(out);
    if (result == -1) {
      return result;
    }
    int n;
    for (; result < out.length && (n = in.read(out, result, out.length - result)) != -1; ) {
      result += n;
    }
    return result;
  }

  /**
   * The loop stops on count <= 0, so a read returning 0 ends the copy just as end of stream does.
   * Neither stream is closed; the return is the total number of bytes written.
   */
  public static final long copy(InputStream in, OutputStream out) throws IOException {
    byte[] buf = new byte[1024];
    long result = 0;
    for (int count = in.read(buf); count > 0; count = in.read(buf)) {
      out.write(buf, 0, count);
      result += count;
    }
    return result;
  }

  /**
   * Same loop as the OutputStream version, for DataOutput targets such as RandomAccessFile.
   */
  public static final long copy(InputStream in, DataOutput out) throws IOException {
    byte[] buf = new byte[1024];
    long result = 0;
    for (int count = in.read(buf); count > 0; count = in.read(buf)) {
      out.write(buf, 0, count);
      result += count;
    }
    return result;
  }

  public static long copy(BinaryData in, OutputStream out) throws util.Exception, IOException {
    return copy(new util.InputStream(in), out);
  }

  public static long copy(BinaryData in, File out) throws util.Exception, IOException {
    // FileOutputStream opens without append, so an existing file is overwritten. The stream is
    // closed even if copying fails.
    OutputStream stream = new FileOutputStream(out);
    try {
      return copy(in, stream);
    }
    finally {
      stream.close();
    }
  }

  /**
   * Copies the inclusive range [start, end], counted from the stream's current position: start 4
   * and end 9 give bytesToRead 6. If the stream ends first, copying stops early, and the result
   * counts only the bytes written.
   */
  public static final long copy(InputStream in, long start, long end, OutputStream out) throws IOException {
    // skip may move past fewer bytes than asked; a stream that skips none is read instead
    for (long skipped = 0, n; skipped < start; skipped += n) {
      n = in.skip(start - skipped);
      if (n <= 0) {
        if (in.read() < 0) {
          break;
        }
        n = 1;
      }
    }
    long bytesToRead = end - start + 1;
    byte[] buffer = new byte[1024];
    long result = 0;
    int len;
    while (bytesToRead > 0) {
      len = in.read(buffer);
      if (len < 0) {
        break;
      }
      if (bytesToRead >= len) {
        out.write(buffer, 0, len);
        bytesToRead -= len;
      }
      else {
        // The last buffer holds more than is needed, so only the remaining bytesToRead bytes are
        // written and counted. The total therefore never exceeds end - start + 1. Bytes read past
        // end are still consumed from the stream.
        out.write(buffer, 0, (int) bytesToRead);
        len = (int) bytesToRead;
        bytesToRead = 0;
      }
      result += len;
    }
    return result;
  }

  public static long copy(InputStream is, File file) throws IOException {
    return copy(is, file, false);
  }

  public static long copy(InputStream is, File file, boolean append) throws IOException {
    // Parent directories are created first so opening the file does not fail on a missing folder.
    // getAbsoluteFile gives a bare file name a parent to create.
    file.getAbsoluteFile().getParentFile().mkdirs();
    OutputStream os = new FileOutputStream(file, append);
    try {
      return copy(is, os);
    }
    finally {
      os.close();
    }
  }

  public static long copy(File file, OutputStream os) throws IOException {
    InputStream is = new FileInputStream(file);
    try {
      return copy(is, os);
    }
    finally {
      is.close();
    }
  }

  /**
   * Only the source stream is closed here; the target stream is opened and closed by
   * copy(InputStream, File).
   */
  public static long copy(String source, String target) throws IOException {
    InputStream is = new FileInputStream(source);
    try {
      return copy(is, new File(target));
    }
    finally {
      is.close();
    }
  }

  public static long copy(File source, File target) throws IOException {
    InputStream is = new FileInputStream(source);
    try {
      return copy(is, target);
    }
    finally {
      is.close();
    }
  }

  /**
   * Reads in to end of stream without closing it. Closing a ByteArrayOutputStream has no effect,
   * so toByteArray still returns everything written.
   */
  public static final byte[] getBytes(final InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      copy(in, out);
    }
    finally {
      out.close();
    }
    return out.toByteArray();
  }

  public static final byte[] getBytes(final BinaryData data) throws IOException {
    util.InputStream in = new util.InputStream(data);
    try {
      return getBytes(in);
    }
    finally {
      in.close();
    }
  }

  /**
   * The String constructor decodes with UTF-8 and replaces malformed bytes rather than throwing.
   */
  public static final String getString(final BinaryData data) throws IOException {
    return new String(getBytes(data), "UTF-8");
  }

  public static final String getString(InputStream in) throws IOException {
    return getString(new InputStreamReader(in, UTF8.getDecoder()));
  }

  /**
   * Stops when read returns <= 0 and leaves the reader open; getStringAndClose adds the close.
   */
  public static final String getString(Reader r) throws IOException {
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[1024];
    int count;
    while ((count = r.read(buf)) > 0) {
      sb.append(buf, 0, count);
    }
    return sb.toString();
  }

  public static final String getStringAndClose(Reader r) throws IOException {
    try {
      return getString(r);
    }
    finally {
      r.close();
    }
  }

  public static final String getStringAndClose(InputStream in) throws IOException {
    return getStringAndClose(new InputStreamReader(in, UTF8.getDecoder()));
  }

  /**
   * Reads the stream to its end, discarding the bytes, and leaves it open.
   */
  public static void skip(InputStream in) throws IOException {
    byte[] buf = new byte[1024];
    while (in.read(buf) >= 0) {}
  }

  public static void skipAndClose(InputStream in) throws IOException {
    try {
      skip(in);
    }
    finally {
      in.close();
    }
  }

  public static void skip(Reader r) throws IOException {
    char[] buf = new char[1024];
    while (r.read(buf) >= 0) {}
  }

  public static void skipAndClose(Reader r) throws IOException {
    try {
      skip(r);
    }
    finally {
      r.close();
    }
  }

  /**
   * Закрывает поток и при этом обрабатывает возможные исключения.
   */
  public static void silentClose(Closeable... closeables) {
    // Null entries are skipped and any exception from close is ignored, so each later non-null
    // closeable still gets its close call.
    for (Closeable closeable : closeables) {
      if (closeable != null) {
        try {
          closeable.close();
        }
        catch (Exception ignore) {}
      }
    }
  }

  /**
   * Spools the stream into a temp file marked for deletion when the JVM exits. The input stream is
   * closed in every case, and any IOException is rethrown as util.Exception carrying only the
   * message.
   */
  public static FileBinaryDataImpl createFileBinaryData(InputStream is) throws util.Exception {
    try {
      File file;
      try {
        file = File.createTempFile("data", "copy");
        file.deleteOnExit();
        FileOutputStream os = new FileOutputStream(file);
        copy(is, os);
        os.close();
      }
      catch (IOException e) {
        throw new util.Exception(e.getMessage());
      }
      finally {
        is.close();
      }
      return new FileBinaryDataImpl(file.getAbsolutePath(), true);
    }
    catch (IOException e) {
      throw new util.Exception(e.getMessage());
    }
  }

  /**
   * Same temp-file spooling as createFileBinaryData, but the bytes pass through the streaming
   * replace on the way to disk.
   */
  public static FileBinaryDataImpl replace(InputStream is, String oldStr, String newStr) throws util.Exception {
    try {
      File file;
      try {
        file = File.createTempFile("data", "copy");
        file.deleteOnExit();
        FileOutputStream os = new FileOutputStream(file);
        replace(is, oldStr, newStr, os);
        os.close();
      }
      catch (IOException e) {
        throw new util.Exception(e.getMessage());
      }
      finally {
        is.close();
      }
      return new FileBinaryDataImpl(file.getAbsolutePath(), true);
    }
    catch (IOException e) {
      throw new util.Exception(e.getMessage());
    }
  }

  /**
   * Вычисление таблицы переходов для алгоритма Кнута-Морриса-Пратта.
   */
  private static int[] computePrefixFunctionForKMP(final byte[] pattern) {
    // pi[q] is the index of the last byte of the longest proper prefix of pattern[0..q] that is
    // also its suffix, or -1 if there is none. For "abab" this gives [-1, -1, 0, 1]. The pattern
    // must be non-empty, because pi[0] is written unconditionally; callers return before reaching
    // here when it is empty.
    final int m = pattern.length;
    final int[] pi = new int[m];
    pi[0] = -1;
    int k = -1;
    for (int q = 1; q < m; ++q) {
      while (k >= 0 && pattern[k + 1] != pattern[q]) {
        k = pi[k];
      }
      if (pattern[k + 1] == pattern[q]) {
        k++;
      }
      pi[q] = k;
    }
    return pi;
  }

  /**
   * Char version of the table above, used by findIgnoreCase on the lower-cased pattern.
   */
  private static int[] computePrefixFunctionForKMP(final char[] pattern) {
    final int m = pattern.length;
    final int[] pi = new int[m];
    pi[0] = -1;
    int k = -1;
    for (int q = 1; q < m; ++q) {
      while (k >= 0 && pattern[k + 1] != pattern[q]) {
        k = pi[k];
      }
      if (pattern[k + 1] == pattern[q]) {
        k++;
      }
      pi[q] = k;
    }
    return pi;
  }

  /**
   * Поиск образа в байтовом потоке (алгоритм Кнута-Морриса-Пратта).
   * @param in Входной поток.
   * @return Позиция первого байта искомого образа, -1 если образ не найден.
   */
  public static int find(InputStream in, String text) throws IOException {
    // The result is a byte offset, not a char index: the pattern is the bytes that
    // UTF8.stringToBytes returns, and pos counts bytes read. The stream is consumed up to the last
    // byte of the first match.
    final byte[] pattern = UTF8.stringToBytes(text);
    final int m = pattern.length;
    if (m == 0) {
      return 0;
    }
    final int[] pi = computePrefixFunctionForKMP(pattern);
    int q = -1;
    int b = in.read();
    int pos = 0;
    while (b != -1) {
      final byte c = (byte) b;
      while (q >= 0 && pattern[q + 1] != c) {
        q = pi[q];
      }
      if (pattern[q + 1] == c) {
        q++;
      }
      // The match is complete once its last byte has been read at pos. For stream "xxab" and text
      // "ab" that happens at pos 3, so the result is 3 - 2 + 1 = 2.
      if (q == m - 1) {
        return pos - m + 1;
      }
      b = in.read();
      pos++;
    }
    return -1;
  }

  /**
   * After each match q is reset to -1, so matches do not overlap. Input "aaa" with oldStr "aa" and
   * newStr "b" gives "ba": the first two bytes are replaced and the trailing "a" is flushed at the
   * end. Neither stream is closed, and the return counts the bytes written.
   */
  public static long replace(InputStream in, String oldStr, String newStr, OutputStream out) throws IOException {
    final byte[] pattern = UTF8.stringToBytes(oldStr);
    final byte[] replacement = UTF8.stringToBytes(newStr);
    final int m = pattern.length;
    final int n = replacement.length;
    // An empty search string copies the input unchanged; an empty replacement deletes each
    // occurrence.
    if (m == 0) {
      return copy(in, out);
    }
    final int[] pi = computePrefixFunctionForKMP(pattern);
    long result = 0;
    int q = -1;
    int b = in.read();
    while (b != -1) {
      final byte c = (byte) b;
      // On a mismatch, the matched bytes that can no longer begin an occurrence are written
      // unchanged, and the current byte is tried against the longest matched tail that is still a
      // start of the pattern, as in find.
      while (q >= 0 && pattern[q + 1] != c) {
        // q - pi[q] is the number of leading matched bytes that are dropped. With pattern "aab"
        // (pi [-1, 0, -1]) and input "aaab", the third 'a' arrives with q at 1, so one "a" is
        // written and q falls to 0, after which "aab" still matches.
        out.write(pattern, 0, q - pi[q]);
        result += q - pi[q];
        q = pi[q];
      }
      if (pattern[q + 1] == c) {
        q++;
      }
      else {
        // The byte is written here only when q is -1, because the loop above leaves q there unless
        // the byte extends a match. Such a byte cannot start an occurrence, so it is copied
        // unchanged.
        out.write(b);
        result++;
      }
      if (q == m - 1) {
        out.write(replacement);
        result += n;
        q = -1;
      }
      b = in.read();
    }
    // A partial match still open at end of input is written out unchanged.
    if (q >= 0) {
      out.write(pattern, 0, q + 1);
      result += q + 1;
    }
    return result;
  }

  /**
   * Поиск нечувствительный к регистру.
   * @param in Входной поток символов.
   * @return Позиция первого символа искомого образа, -1 если образ не найден.
   */
  public static int findIgnoreCase(Reader in, String text) throws IOException {
    // The result is a char index counted from the reader's position, and the reader is left just
    // after the match. For input "xAb" and text "ab" the result is 1.
    final char[] pattern = text.toLowerCase().toCharArray();
    final int m = pattern.length;
    if (m == 0) {
      return 0;
    }
    final int[] pi = computePrefixFunctionForKMP(pattern);
    int q = -1;
    int c = Character.toLowerCase((char) in.read());
    int pos = 0;
    while (c != -1) {
      while (q >= 0 && pattern[q + 1] != c) {
        q = pi[q];
      }
      if (pattern[q + 1] == c) {
        q++;
      }
      if (q == m - 1) {
        return pos - m + 1;
      }
      c = in.read();
      // Lower-casing is applied only to real chars, so the -1 end marker still ends the loop.
      if (c != -1) {
        c = Character.toLowerCase((char) c);
      }
      pos++;
    }
    return -1;
  }

  public static String calculateCrc32IgnoreSpaces(InputStream in) throws IOException {
    final CRC32 crc = new CRC32();
    calculateCrc32IgnoreSpaces(crc, in);
    // Long.toString with radix 16 gives lower-case hex with no leading zeros.
    return Long.toString(crc.getValue(), 16);
  }

  public static void calculateCrc32IgnoreSpaces(CRC32 crc, InputStream in) throws IOException {
    // Chars come from a reader built with UTF8.getDecoder. Each non-whitespace char is fed to crc
    // as bytes, so texts that differ only in spacing give the same checksum. crc is updated in
    // place and may already hold earlier data; the stream is not closed.
    for (Reader r = new InputStreamReader(in, UTF8.getDecoder()); true; ) {
      final int i = r.read();
      if (i == -1) {
        break;
      }
      final char ch = (char) i;
      if (!Character.isWhitespace(ch)) {
        crc.update(UTF8.stringToBytes(String.valueOf(ch)));
      }
    }
  }

  public static long calculateCrc32(InputStream in) throws IOException {
    final CRC32 crc = new CRC32();
    final byte[] buffer = new byte[8192];
    int n;
    // Every byte up to end of stream goes into the checksum; the stream is not closed.
    while ((n = in.read(buffer)) != -1) {
      crc.update(buffer, 0, n);
    }
    return crc.getValue();
  }

  /**
   * Подсчитывает crc32, для больших файлов позволяет проглатывать часть файла, побыстреть
   * @param file  Входной файл
   * @param segmentSize Размер куска, на котором производится расчет
   * @param step Пропускаемое количество
   * @return    Значение контрольной суммы
   */
  public static long calculateCrc32WithStep(RandomAccessFile file, int segmentSize, long step) throws IOException {
    // Reads segments of up to segmentSize bytes starting at 0, step, 2*step, and so on. A step
    // equal to segmentSize covers the whole file, and a larger step skips the gaps between
    // segments. step must be positive for pos to advance, and the file pointer is left after the
    // last segment.
    final CRC32 crc = new CRC32();
    final byte[] buffer = new byte[segmentSize];
    long length = file.length();
    // Each pass reads at pos, and toRead is capped by what remains after pos:
    // length 10, segmentSize 4, pos 8 gives toRead 2.
    for (long pos = 0; pos < length; pos += step) {
      long toRead = length - pos;
      if (toRead > segmentSize) {
        toRead = segmentSize;
      }
      file.seek(pos);
      file.readFully(buffer, 0, (int)toRead);
      crc.update(buffer, 0, (int)toRead);
    }
    return crc.getValue();
  }

  /**
   * Character counterpart of the byte copy: it stops when read returns <= 0, closes neither side,
   * and returns the number of chars written.
   */
  public static final long copy(final Reader in, final Writer out) throws IOException {
    char[] buf = new char[1024];
    long result = 0;
    for (int count = in.read(buf); count > 0; count = in.read(buf)) {
      out.write(buf, 0, count);
      result += count;
    }
    return result;
  }

  /**
   * Базовая реализация входного потока, не содержащего данных.
   */
  public static class EmptyInputStream extends InputStream {

    /**
     * Always at end of stream. The inherited read(byte[]) variants call this method and so also
     * return -1 for any non-zero length.
     */
    public int read() {
      return -1;
    }

    public int available() throws IOException {
      return 0;
    }

  }

  /**
   * EmptyInputStream holds no state, so one shared instance serves all callers.
   */
  public static final InputStream EMPTY_INPUT_STREAM = new EmptyInputStream();

  // Compares two streams byte by byte; both streams are closed afterwards.
  public static final boolean equals(final InputStream is1, final InputStream is2) throws IOException {
    // Each round fills a 64 KiB buffer per stream through readBuffer, so the blocks line up
    // however each stream splits its reads. The loop ends as soon as either side reports end of
    // stream.
    try {
      byte[] buf1 = new byte[65536];
      byte[] buf2 = new byte[65536];
      int n1, n2;
      while (true) {
        n1 = readBuffer(is1, buf1);
        n2 = readBuffer(is2, buf2);
        if (n1 == -1 || n2 == -1) break;
        if (n1 != n2) return false;
        if (!Arrays.equals(buf1, buf2)) return false;
      }
      // n1 equals n2 here only when both are -1, meaning both streams ended on the same round.
      return n1 == n2;
    }
    finally {
      is1.close();
      is2.close();
    }
  }

  /**
   * Keeps reading until buf is full or the stream ends. Returns -1 only if the first read found
   * end of stream; a short final block returns its count, and the next call then returns -1.
   */
  private static final int readBuffer(final InputStream is, byte[] buf) throws IOException {
    int total = is.read(buf);
    int n = total;
    while (n != -1 && total < buf.length) {
      n = is.read(buf, total, buf.length - total);
      if (n != -1) {
        total += n;
      }
    }
    return total;
  }

  /**
   * Reads both sides with PutbackInputStream.readChar and skips every run of whitespace on either
   * side, until one side returns -1. As a result, "a b" equals "ab".
   */
  public static boolean equalsIgnoreAllWhitespace(final InputStream is1, final InputStream is2) throws IOException {
    try {
      final PutbackInputStream pis1 = new PutbackInputStream(is1);
      final PutbackInputStream pis2 = new PutbackInputStream(is2);
      int b1, b2;
      while (true) {
        b1 = pis1.readChar();
        b2 = pis2.readChar();
        if (Character.isWhitespace((char) b1)) {
          while (true) {
            b1 = pis1.readChar();
            if (b1 == -1 || !Character.isWhitespace((char) b1)) break;
          }
        }
        if (Character.isWhitespace((char) b2)) {
          while (true) {
            b2 = pis2.readChar();
            if (b2 == -1 || !Character.isWhitespace((char) b2)) break;
          }
        }
        if (b1 == -1 || b2 == -1) break;
        if (b1 != b2) return false;
      }
      return b1 == b2;
    }
    finally {
      is1.close();
      is2.close();
    }
  }

  /**
   * Each run of whitespace counts as one separator: both sides need whitespace in the same gaps,
   * but runs may differ in length and kind. So "a  b" equals "a\tb", while "a b" differs from
   * "ab". start ignores leading whitespace, and trailing whitespace is ignored because reaching -1
   * breaks out before the check.
   */
  public static boolean equalsIgnoreWhitespace(final InputStream is1, final InputStream is2) throws IOException {
    try {
      final PutbackInputStream pis1 = new PutbackInputStream(is1);
      final PutbackInputStream pis2 = new PutbackInputStream(is2);
      int b1, b2;
      boolean start = true;
      while (true) {
        b1 = pis1.readChar();
        b2 = pis2.readChar();
        boolean is1w = false;
        if (Character.isWhitespace((char) b1)) {
          is1w = true;
          while ((b1 = pis1.readChar()) != -1 && Character.isWhitespace((char) b1)) {
          }
        }
        boolean is2w = false;
        if (Character.isWhitespace((char) b2)) {
          is2w = true;
          while ((b2 = pis2.readChar()) != -1 && Character.isWhitespace((char) b2)) {
          }
        }
        if (b1 == -1 || b2 == -1) break;
        if (!start && is1w != is2w) return false;
        if (b1 != b2) return false;
        start = false;
      }
      return b1 == b2;
    }
    finally {
      is1.close();
      is2.close();
    }
  }

  /**
   * Both BinaryData values are wrapped in util.InputStream, and equals closes those wrappers.
   */
  public static final boolean equals(BinaryData data1, BinaryData data2) throws IOException {
    return equals(new util.InputStream(data1), new util.InputStream(data2));
  }

  public static final boolean equalsIgnoreWhitespace(BinaryData data1, BinaryData data2) throws IOException {
    return equalsIgnoreWhitespace(new util.InputStream(data1), new util.InputStream(data2));
  }

  /**
   * Unlike getBytes(BinaryData), this closes the BinaryData itself rather than the wrapper stream.
   */
  public static byte[] toBytes(BinaryData data) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      copy(new util.InputStream(data), baos);
    }
    finally {
      data.close();
    }
    return baos.toByteArray();
  }

  public static String toString(BinaryData data) throws IOException {
    return new String(toBytes(data), "UTF-8");
  }

  // unpack file into directory
  public static void unzipFile(final String file, final String destDir) throws IOException {
    unzipFile(new File(file), new File(destDir));
  }

  /**
   * Extracts every entry under destDir and copies the entry times onto the files. Each entry's
   * canonical path must equal destDir or lie under it; any other path throws IOException, and
   * entries already written stay on disk.
   */
  public static void unzipFile(final File file, final File destDir) throws IOException {
    destDir.mkdirs();
    FileOutputStream fos = null;
    ZipFile zip = null;
    try {
      zip = new ZipFile(file);
      final String destPath = destDir.getCanonicalPath();
      // The trailing separator stops a sibling such as /out2 from passing the prefix check for
      // /out.
      final String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
      Enumeration<? extends ZipEntry> entries = zip.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        File newFile = new File(destDir, entry.getName());
        String newPath = newFile.getCanonicalPath();
        if (!newPath.equals(destPath) && !newPath.startsWith(destPrefix)) {
          throw new IOException("Entry is outside of the target directory: " + entry.getName());
        }
        if (entry.isDirectory()) {
          // Assume directories are stored parents first then children.
          if (!newFile.exists()) {
            newFile.mkdir();
          }
          continue;
        }
        // Parents are created for file entries as well, since an archive may list a file without
        // its directory entries.
        newFile.getParentFile().mkdirs();
        newFile.createNewFile();
        // fos is held in the outer variable so the finally block can close it if the copy fails.
        // The entry's input stream is closed when zip is closed.
        fos = new FileOutputStream(newFile);
        copy(zip.getInputStream(entry), fos);
        fos.close();
        // The time is set after the stream is closed, so no later write to the file changes it.
        newFile.setLastModified(entry.getTime());
      }
    }
    finally {
      try {
        if (zip != null) {
          zip.close();
        }
      }
      catch (IOException ioe) {}
      silentClose(fos);
    }
  }
}
