/*
 * Static helpers for building and rewriting XML text: they assemble XML, DOCTYPE and entity
 * declarations, escape and unescape attribute and character data, split qualified names and format
 * SAX parse errors. Stream-level jobs go to parsers from xml.util: the DOCTYPE extractor and
 * inserter, the tokenizer that drops the prolog, the DTD extractor that rebuilds a prolog with
 * added entity declarations, and the Normalizer returned as a Reader. The methods share no state,
 * and the private constructor keeps the class from being instantiated.
 */
package xml;

import com.bratator.util.Streams;
import com.bratator.util.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Set;

import org.xml.sax.SAXParseException;

import util.StringInputStream;

import xml.util.DTDExtractor;
import xml.util.DocType;
import xml.util.DocTypeExtractor;
import xml.util.DocTypeInserter;
import xml.util.Tokenizer;
import xml.util.n11n.Normalizer;

public class Util {
  
  /**
   * Yields <?xml version="1.0"?> with no encoding; the overload below puts the given encoding
   * name, quoted, before the closing ?>.
   */
  public static String xmlDeclaration() {
    return (xmlDeclarationStart() + "?>");
  }
  public static String xmlDeclaration(String encoding) {
    return (xmlDeclarationStart() + " encoding=\"" + encoding + "\"?>");
  }
  public static String xmlDeclarationStart() {
    return "<?xml version=\"1.0\"";
  }
  /**
   * Leaves the DOCTYPE without its closing '>' so callers can append more. The public identifier
   * is inserted exactly as passed, the system identifier is wrapped in double quotes, and SYSTEM
   * is written only when there is no public identifier. Example: ("book", "", "b.dtd") gives
   * <!DOCTYPE book SYSTEM "b.dtd"; with both identifiers empty only <!DOCTYPE book remains.
   */
  public static String startExternalDtdDeclaration(String elementType, String publicId, String systemId) {
    return "<!DOCTYPE " + elementType +
      (Strings.isEmpty(publicId) ? "" : " PUBLIC " + publicId) +
      (Strings.isEmpty(systemId) ? "" : (Strings.isEmpty(publicId) ? " SYSTEM \"" : " \"") + systemId + '\"');
  }
  public static String externalDtdDeclaration(String elementType, String publicId, String systemId) {
    return (startExternalDtdDeclaration(elementType, publicId, systemId) + '>');
  }
  /**
   * Runs the DocTypeExtractor over the whole stream, then returns what its getDtd reports.
   */
  public static String extractDtd(InputStream is) throws Exception, IOException {
    DocTypeExtractor parser = new DocTypeExtractor();
    parser.parse(is);
    return(parser.getDtd());
  }
  public static void replaceDtd(OutputStream os, InputStream is, String newDtd)
      throws Exception, IOException {
    // The inserter writes to os while parsing, with newDtd given as the replacement declaration.
    DocTypeInserter parser = new DocTypeInserter(os, newDtd);
    parser.parse(is);
  }
  public static void exciseProlog(Reader reader, Writer writer)
    throws Exception, IOException
  {
    Tokenizer tokenizer = new Tokenizer(reader);
    // skip prolog tokens until the end of the document or the first start tag
    int state = tokenizer.next();
    while (state != Tokenizer.END_DOCUMENT && state != Tokenizer.START_TAG) {
      // The content of each skipped token is fetched and discarded, so nothing from the prolog
      // reaches the writer.
      tokenizer.getContent();
      state = tokenizer.next();
    }
    // Only a START_TAG token reaches the writer; an END_DOCUMENT token is dropped with the
    // prolog. The rest of the reader is copied unchanged.
    if (state == Tokenizer.START_TAG) {
      writer.append(tokenizer.getContent());
    }
    // Whatever the reader still holds after the first start tag is copied as it stands.
    Streams.copy(reader, writer);
  }

  public static String getSAXParserExceptionString(SAXParseException ex) {
    return getSAXParserExceptionString(ex, null);
  }
  public static String getSAXParserExceptionString(
    SAXParseException ex, String systemIdPrefix)
  {
    StringBuilder str = new StringBuilder();
    String systemId = ex.getSystemId();
    if (systemId != null) {
      if (systemIdPrefix != null) {
        systemId = systemId.substring(systemIdPrefix.length()+1);
      }
      else {
        int index = systemId.lastIndexOf('/');
        if (index != -1) {
          systemId = systemId.substring(index+1);
        }
      }
      str.append(systemId);
    }
    str.append(':');
    str.append(ex.getLineNumber());
    str.append(':');
    str.append(ex.getColumnNumber());
    return (str.toString() + ": " + ex.getMessage());
  }
  public static Reader normalizeXmlBinaryProperty(
    InputStream is,
    String endl,
    Set<String> blockElements,
    Set<String> spacePreservingElements,
    boolean sortAttributes) {
    // The Normalizer is itself the returned Reader; the arguments pass to it unchanged.
    return new Normalizer(is, endl, blockElements, spacePreservingElements, sortAttributes);
  }

  /**
   * Escapes only ", & and < for a double-quoted attribute; > and apostrophes stay as they are, and
   * null gives an empty string. Example: a"b&c becomes a&quot;b&amp;c.
   */
  public static String normalizeAttributeValue(String s) {
    if (s == null) {
      return ("");
    }
    StringBuilder str = new StringBuilder();
    int len = s.length();
    for (int i=0; i<len; ++i) {
      char ch = s.charAt(i);
      switch (ch) {
      case '"':
        str.append("&quot;");
        break;
      case '&':
        str.append("&amp;");
        break;
      case '<':
        str.append("&lt;");
        break;
      default:
        str.append(ch);
        break;
      }
    }
    return str.toString();
  }

  public static String restoreAttributeValue(String s) {
    if (s == null) {
      return ("");
    }
    // Also turns &gt; back into '>', which normalizeAttributeValue never writes. Example:
    // a&amp;lt;b becomes a&lt;b, not a<b, because &amp; is handled last.
    s = s.replaceAll("&quot;", "\"");
    s = s.replaceAll("&gt;", ">");
    s = s.replaceAll("&lt;", "<");
    // ampersand last, so that escaped entity text is not unescaped twice
    s = s.replaceAll("&amp;", "&");
    return s;
  }

  /**
   * Escapes & and < for element content; quotes and > are left as they are, and null gives an
   * empty string.
   */
  public static String normalizePCData(String s) {
    if (s == null) {
      return ("");
    }
    StringBuilder str = new StringBuilder();
    int len = s.length();
    for (int i=0; i<len; ++i) {
      char ch = s.charAt(i);
      switch (ch) {
      case '&':
        str.append("&amp;");
        break;
      case '<':
        str.append("&lt;");
        break;
      default:
        str.append(ch);
        break;
      }
    }
    return str.toString();
  }

  /**
   * True for character references ("#...") and lt, gt, amp, quot, apos; null gives false.
   */
  public static boolean isNumericOrBuiltInRef(String entityName) {
    if (entityName != null && entityName.startsWith("#")) {
      return true;
    }
    if ("lt".equals(entityName)) {
      return true;
    }
    if ("gt".equals(entityName)) {
      return true;
    }
    if ("amp".equals(entityName)) {
      return true;
    }
    if ("quot".equals(entityName)) {
      return true;
    }
    if ("apos".equals(entityName)) {
      return true;
    }
    return false;
  }

  /**
   * Reads the name after the leading '<' up to the first whitespace, '>' or '/'. Example: <para
   * id="x"> gives para and <br/> gives br. The tag must hold one of those terminators after the
   * name, or charAt runs past the end and throws StringIndexOutOfBoundsException.
   */
  public static String extractElementTypeFromStartTag(String tag) {

    int i = 1;
    char c = tag.charAt(i);
    while (!isS(c) && c != '>' && c != '/') {
      ++i;
      c = tag.charAt(i);
    }
    return tag.substring(1, i);

  }
  
  /**
   * Matches the four whitespace characters of the XML S production: space, tab, line feed and
   * carriage return.
   */
  public static boolean isS(char ch) {
    return (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r');
  }
  
  /**
   * Keeps the text after the first colon, so "x:para" gives "para"; a name without a colon comes
   * back unchanged, and null stays null.
   */
  public static String getLocalName(String qName) {
    if (qName == null) {
      return null;
    }
    int i = qName.indexOf(':');
    return (i != -1 ? qName.substring(i+1) : qName);
  }

  /**
   * True for null, for names without a colon and for names whose colon comes first: "x:para" gives
   * false, ":para" gives true.
   */
  public static boolean isNonamespaceName(String qName) {
    if (qName == null) {
      return true;
    }
    int i = qName.indexOf(':');
    return (i <= 0);
  }

  public static String getEntityDeclaration(String entityName, String path) {
    return Util.getEntityDeclaration(entityName, path, null);
  }

  /**
   * NDATA is added only when ndata has content. Example: ("img1", "pics/a.gif", "gif") gives
   * <!ENTITY img1 SYSTEM "pics/a.gif" NDATA gif>. The path is inserted without escaping, so it
   * must not contain a double quote.
   */
  public static String getEntityDeclaration(String entityName, String path, String ndata) {
    StringBuilder buffer = new StringBuilder();
    buffer.append("<!ENTITY ");
    buffer.append(entityName);
    buffer.append(" SYSTEM \"");
    buffer.append(path);
    buffer.append("\"");
    if (!Strings.isEmpty(ndata)) {
      buffer.append(" NDATA ");
      buffer.append(ndata);
    }
    buffer.append(">");
    return buffer.toString();
  }


  /**
   * Parses the prolog with DTDExtractor and writes it back piece by piece: the XML declaration (a
   * default version 1.0 declaration plus a newline if none was found), the beginning text the
   * extractor reports, then the DOCTYPE with its identifiers and an internal subset holding the
   * old subset, trimmed, followed by the new declarations.
   */
  public static String addDeclEntitiesToProlog(String prolog, String entityDeclarations)
      throws Exception, IOException {
    DTDExtractor dtdParser = new DTDExtractor();
    dtdParser.parse(new StringInputStream(prolog ));
    String xmlDecl = dtdParser.getXmlDecl();
    String beginning = dtdParser.getBeginning();
    DocType dtd = dtdParser.getDTD();
    boolean hasInternalSubset = (dtd != null) && (dtd.internalSubset() != null);

    // New declarations need brackets even when the prolog had no internal subset.
    if (Strings.hasContent(entityDeclarations)) {
      hasInternalSubset = true;
    }

    StringBuilder buffer = new StringBuilder(
      Strings.isEmpty(xmlDecl) ? "<?xml version=\"1.0\"?>\n" : xmlDecl);

    if (Strings.hasContent(beginning)) {
      buffer.append(beginning);
    }

    // A DOCTYPE is written back only when the prolog had one, and entityDeclarations are written
    // only inside it.
    if (dtd != null) {
      buffer.append("<!DOCTYPE ").append(dtd.name()).append(' ');
      if (dtd.publicId() != null) {
        buffer.append("PUBLIC \"").append(dtd.publicId());
        buffer.append("\" \"").append(dtd.systemId()).append("\" ");
      }
      else if (dtd.systemId() != null) {
        buffer.append("SYSTEM \"").append(dtd.systemId()).append("\"");
      }
      // Example: <!DOCTYPE doc SYSTEM "d.dtd"> with <!ENTITY e SYSTEM "e.xml"> gives <!DOCTYPE doc
      // SYSTEM "d.dtd" [, a newline, the entity declaration, then ]> and a newline.
      if (hasInternalSubset) {
        buffer.append(" [\n");
        if (dtd.internalSubset() != null) {
          buffer.append("  ").append(dtd.internalSubset().trim()).append('\n');
        }
        if (Strings.hasContent(entityDeclarations)) {
          buffer.append(entityDeclarations);
        }
        buffer.append("]");
    }
    buffer.append(">\n");

    }
    return buffer.toString();
  }

  /**
   * Private, so the class serves only as a holder of static helpers.
   */
  private Util() {
  }
}
