package com.bratator.util.diff.encodings;

import com.bratator.util.Streams;
import com.bratator.util.diff.engine.MergeException;

import java.io.CharConversionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.swing.text.ChangedCharSetException;

import java.nio.charset.MalformedInputException;

/**
 *  Class for handling errors of character encoding
 */
public class EncodingException extends MergeException
{
  private Encoding encoding_;
  private String filePath_;
  private String message_;


  /**
   *  Constructor
   *
   * @param  encoding  Wrong encoding
   * @param  filePath  Path to the file with wrong encoding
   */
  public EncodingException (String message, Encoding encoding, String filePath)
  {
    // The message is kept here rather than passed to MergeException; getMessage returns this
    // field.
    message_ = message;
    encoding_ = encoding;
    filePath_ = filePath;
  }


  /**
   *  Constructor
   *
   * @param  e         IOException thrown during processing
   * @param  encoding  Wrong encoding
   * @param  filePath  Path to the file with wrong encoding
   */
  private EncodingException (IOException e, Encoding encoding, String filePath)
  {
    // The encoding is shown through Encoding.toString, i.e. its alias plus any description.
    message_ = "File '" + filePath + "' does not appear to use\n"
      + "character encoding '" + encoding + "'."
      + "\nException class: " + e.getClass ();

    if (e.getMessage () != null)
      message_ += "\nException details: " + e.getMessage ();

    message_ += "\n\nTry to select an appropriate character encoding for this file.";

    encoding_ = encoding;
    filePath_ = filePath;
  }


  /**
   *  Accessor
   *
   * @return    Encoding that caused the error
   */
  public Encoding getEncoding ()
  {
    return encoding_;
  }


  /**
   *  Accessor
   *
   * @return    Full path to a file that has wrong encoding
   */
  public String getFilePath ()
  {
    return filePath_;
  }


  /**
   *  Returns error message
   */
  public String getMessage ()
  {
    // Overridden because neither constructor passes the message to the superclass.
    return message_;
  }


  /**
   *  Predicts if file can be read/written in this encoding
   *
   * @param  filePath  Path to the file to check
   * @param  encoding  Encoding to use
   * @return           Exception with message why encoding is not applicable
   */
  public static EncodingException predict (String filePath,
                                           Encoding encoding)
  {
    // A null or empty path, or a null encoding, gives null, the same result as "no problem found".
    if (filePath == null
        || filePath.length () == 0)
      return null;

    if (encoding == null)
      return null;

    File file = new File (filePath);
    // Sized to the file length plus 3 chars, e.g. a 10-byte file gives 13, so a single read has
    // room for the whole file. Any IOException, including one from opening the file, is reported
    // as an encoding mismatch.
    char[] c = new char [(int) file.length () + 1 + 2];

    Reader reader = null;
    try {
      reader = encoding.createReader (new FileInputStream (file));
      reader.read (c);
      reader.close ();
    }

    catch (IOException e) {
      return new EncodingException (e, encoding, file.getAbsolutePath ());
    }

    finally {
      Streams.silentClose (reader);
    }

    return null;
  }


  /**
   *  Tries to process exception that occured during input-output from the file
   *  with specified encoding
   *
   * @param  e         IOException thrown during processing
   * @param  encoding  Wrong encoding
   * @param  filePath  Path to the file with wrong encoding
   * @exception MergeException always; an EncodingException for encoding errors
   */
  public static void process (IOException e, Encoding encoding, String filePath)
    throws MergeException
  {
    // Only these four types count as an encoding mismatch. Every other IOException becomes a plain
    // MergeException, so this method never returns normally.
    if (e instanceof ChangedCharSetException
        || e instanceof MalformedInputException
        || e instanceof CharConversionException
        || e instanceof UnsupportedEncodingException)
      throw new EncodingException (e, encoding, filePath);

    String message = "Failed to process file '" + filePath + "'."
      + "\nException class: " + e.getClass ();
    
    if (e.getMessage () != null)
      message += "\nException details: " + e.getMessage ();
    
    message += "\n\nCheck the file or change character encoding.";
 
    throw new MergeException (message);
  }
}
