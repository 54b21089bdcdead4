/*
 * Loads the character encodings list as an XML tree from the given path or the default file, and
 * repairs the file when needed. A missing file is replaced with defaults without asking; an empty
 * or unloadable file is replaced after Utils.promptUser returns. In every repair case Serializer
 * writes the default list back to the same path, and that list is returned. The caller then gets a
 * usable tree, or a MergeException if the rewrite itself fails.
 */
package com.bratator.util.diff.encodings;

import com.bratator.util.UTF8;
import com.bratator.util.diff.engine.MergeException;
import com.bratator.util.xml.XmlElementNode;
import com.bratator.util.xml.XmlLoader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

public class Deserializer
{
  public static XmlElementNode execute (String path) throws MergeException
  {
    XmlElementNode encodings = null;

    // Null and empty path both map to Const.DEFAULT_PATH, the same rule Serializer applies, so
    // reading and rewriting always target the same file.
    String filePath = (path == null || path.equals (""))
      ?
      Const.DEFAULT_PATH
      :
      path;

    try {
      InputStreamReader reader = new InputStreamReader (
        new FileInputStream (filePath), UTF8.getDecoder ());

      try {
        encodings = XmlLoader.load (reader);

        // The file parsed but its root has no child elements, so there is nothing to offer the
        // user.
        if (!encodings.childElements ().hasNext ()) {
          Utils.promptUser ("Loading character encodings -- Missing character encodings",
            "File '" + filePath + "' is empty.\n"
            + "Fill it with a default list of character encodings?",
            "Fill");

          encodings = Utils.getDefaultEncodings ();
          Serializer.execute (filePath, encodings);
        }
      }
      finally {
        reader.close ();
      }
    }

    catch (Exception e) {
      // A missing file gets defaults without asking. Any other exception, including a
      // MergeException from the rewrite above, takes the invalid-file path.
      if (e instanceof FileNotFoundException) {
        // file does not exist - silently generate default file
        encodings = Utils.getDefaultEncodings ();
        Serializer.execute (filePath, encodings);
      }
      else {
        Utils.promptUser ("Loading character encodings -- Invalid XML file",
          "File '" + filePath + "' can not be loaded.\n"
          + "Replace file content with the default list of character encodings?",
          "Replace");

        encodings = Utils.getDefaultEncodings ();
        // A MergeException thrown here is outside any try and propagates to the caller.
        Serializer.execute (filePath, encodings);
      }
    }

    return encodings;
  }
}
