package com.bratator.util.diff.encodings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

/**
 *  Class for handling character encoding
 */
public class Encoding implements Serializable
{
  private String name_;
  private String alias_;
  private String description_;

  private IReaderWriterProvider provider_;


  /**
   *  Constructor
   */
  public Encoding (String name, String alias, String desc)
  {
    this (name, alias, desc, null);
  }


  /**
   *  Constructor
   *
   * @param  provider  Special reader/writer provider
   */
  public Encoding (String name, String alias, String desc,
                   IReaderWriterProvider provider)
  {
    name_ = name;
    // A null or empty alias falls back to the name, so getAlias returns null only when the name is
    // null.
    alias_ = (alias == null || alias.equals (""))
      ?
      name
      :
      alias;
    description_ = desc;
    provider_ = provider;
  }


  /**
   *  Accessor
   *
   * @return    Get a string representation of an encoding.
   */
  public String toString ()
  {
    // For example, alias "UTF8" with description "Unicode" gives "UTF8 - Unicode". With no
    // description, only the alias is shown.
    if (description_ == null || description_.equals (""))
      return alias_;
    else
      return alias_ + " - " + description_;
  }


  /**
   *  Accessor
   *
   * @return    Encoding name
   */
  public String getName ()
  {
    return name_;
  }


  /**
   *  Accessor
   *
   * @return    Encoding alias
   */
  public String getAlias ()
  {
    return alias_;
  }


  /**
   *  Accessor
   *
   * @return    Encoding description
   */
  public String getDescription ()
  {
    return description_;
  }


  /**
   * Create a writer for a given {@link OutputStream}.
   *
   * @param os
   *          The {@link OutputStream} to create a {@link Writer} for.
   *
   * @return The {@link Writer} for the <code>os</code>.
   *
   * @throws IOException
   *           If an I/O error occurs.
   */
  public Writer createWriter (OutputStream os) throws IOException
  {
    // With no provider, the name is passed as a JDK charset name, so an unknown name fails here
    // with UnsupportedEncodingException.
    if (provider_ == null)
      return new OutputStreamWriter (os, getName ());
    else
      return provider_.createWriter (os);
  }


  /**
   * Create a reader for a given {@link InputStream}.
   *
   * @param is
   *          The {@link InputStream} to create a {@link Reader} for.
   *
   * @return The {@link Reader} for the <code>is</code>.
   *
   * @throws IOException
   *           If an I/O error occurs.
   */
  public Reader createReader (InputStream is) throws IOException
  {
    if (provider_ == null)
      return new InputStreamReader (is, getName ());
    else
      return provider_.createReader (is);
  }


  /**
   *  Interface for special reader/writer provider
   */
  static interface IReaderWriterProvider
  {
    /**
     * Unlike the Encoding methods, provider methods declare no IOException.
     */
    Writer createWriter (OutputStream os);

    Reader createReader (InputStream is);
  }
}
