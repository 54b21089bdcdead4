/*
 * Plugs the UTF-7 reader and writer into the Encoding provider hook. Only the shared INSTANCE
 * exists; each call makes a fresh stream object with its own bit state.
 */
package com.bratator.util.diff.encodings;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class Utf7ReaderWriterProvider implements Encoding.IReaderWriterProvider
{
  private Utf7ReaderWriterProvider () {}

  public Writer createWriter (OutputStream os)
  {
    return new UTF7Encoding.Utf7Writer (os);
  }

  public Reader createReader (InputStream is)
  {
    return new UTF7Encoding.Utf7Reader (is);
  }

  public static final Utf7ReaderWriterProvider INSTANCE =
                                          new Utf7ReaderWriterProvider ();
}
