/*
 * Writes an encodings tree to a UTF-8 XML file, replacing whatever the file held. It writes an
 * inline DTD, then one encoding element per child of the given root, each passed through
 * Utils.convertToEncoding. Every attribute and text value goes through escape first. Any failure,
 * including one from the conversion, reaches the caller as a MergeException.
 */
package com.bratator.util.diff.encodings;

import com.bratator.util.diff.engine.MergeException;
import com.bratator.util.xml.XmlElementNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

public class Serializer
{
  public static void execute (String path, XmlElementNode encodings)
    throws MergeException
  {
    String filePath = (path == null || path.equals (""))
      ?
      Const.DEFAULT_PATH
      :
      path;

    try {
      // FileOutputStream truncates an existing file, so a failure part way leaves a partial
      // document rather than the old content.
      OutputStreamWriter writer = new OutputStreamWriter (
        new FileOutputStream (new File (filePath)), "UTF-8");

      try {
        writeProlog (writer);
        writer.write ("<encodings>\n");

        for (Iterator it = encodings.childElements (); it.hasNext (); ) {
          serializeEncoding (writer, (XmlElementNode)it.next ());
        }

        writer.write ("</encodings>");
      } finally {
        writer.close ();
      }
    }

    catch (Exception e) {
      throw new MergeException ("Failed to serialize the list of character encodings.\n"
        + e.getMessage ());
    }
  }


  private static void serializeEncoding (Writer writer, XmlElementNode encoding)
   throws IOException
  {
    // Converting through Encoding means a blank alias is written as the encoding name, since the
    // Encoding constructor substitutes it.
    Encoding e = Utils.convertToEncoding (encoding);

    writer.write ("  <encoding name=\"" + escape (e.getName ())
      + "\" alias=\"" + escape (e.getAlias ()) + "\">\n");
    writer.write ("    <description>" + escape (e.getDescription ())
      + "</description>\n");
    writer.write ("  </encoding>\n");
  }


  private static String escape (String s)
  {
    // String.valueOf lets a null field through without throwing, so one missing value does not
    // stop the whole list.
    String v = String.valueOf (s);
    StringBuffer sb = new StringBuffer (v.length ());
    for (int i = 0; i < v.length (); i++) {
      char c = v.charAt (i);
      // Double quotes are escaped because values are placed inside double-quoted attributes; for
      // example, escape("a<\"b") gives a&lt;&quot;b.
      switch (c) {
        case '&': sb.append ("&amp;"); break;
        case '<': sb.append ("&lt;"); break;
        case '>': sb.append ("&gt;"); break;
        case '"': sb.append ("&quot;"); break;
        default: sb.append (c);
      }
    }
    return sb.toString ();
  }


  private static void writeProlog (Writer writer) throws IOException
  {
    // The DTD makes name required and alias and description optional, matching what
    // serializeEncoding writes.
    String prolog =
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<!DOCTYPE encodings\n"
      + "[\n"
      + "<!ELEMENT encodings (encoding)+>\n"
      + "<!ELEMENT encoding (description)?>\n"
      + "<!ELEMENT description (#PCDATA)>\n"
      + "<!ATTLIST encoding name CDATA #REQUIRED alias CDATA #IMPLIED>\n"
      + "]>\n";

    writer.write (prolog);
  }
}
