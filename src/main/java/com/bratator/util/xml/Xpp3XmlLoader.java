/*
 * Parses XML from a string, a file or a Reader into an XmlElementNode tree, using XmlPull parsers
 * borrowed from a shared pool. Each public overload picks a namespace handler and funnels into the
 * private load(Reader, handler). That method skips to the first start tag and hands off to
 * loadElement, which recurses once per nested element. The handler's enterElement runs after an
 * element's attributes are read and before its children, and exitElement runs after its children,
 * so handlers see elements in document order. I/O and parse failures surface as XmlException.
 */
package com.bratator.util.xml;

import com.bratator.util.UTF8;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.mxp1.MXParserFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.parser_pool.XmlPullParserPool;

public class Xpp3XmlLoader
{
    /**
     * These three overloads use the shared no-op handler. The result is null when the input
     * contains no element.
     */
    public static XmlElementNode load (String xml) throws XmlException
    {
        return load (xml, NamespaceIgnorer.INSTANCE);
    }

    public static XmlElementNode load (File xmlFile)
            throws IOException, XmlException
    {
        return load (xmlFile, NamespaceIgnorer.INSTANCE);
    }

    public static XmlElementNode load (Reader xmlSrc) throws XmlException
    {
        return load (xmlSrc, NamespaceIgnorer.INSTANCE);
    }

    /**
     * Each call gets a new NamespaceProcessor rather than a shared one.
     */
    public static XmlElementNode loadWithNamespaces (String xml)
            throws XmlException
    {
        return load (xml, new NamespaceProcessor());
    }

    public static XmlElementNode loadWithNamespaces (File xmlFile)
            throws IOException, XmlException
    {
        return load (xmlFile, new NamespaceProcessor());
    }

    public static XmlElementNode loadWithNamespaces (Reader xmlSrc)
            throws XmlException
    {
        return load (xmlSrc, new NamespaceProcessor());
    }

    /**
     * The W3 variants differ only in passing true to NamespaceProcessor's constructor.
     */
    public static XmlElementNode loadWithW3Namespaces (Reader xmlSrc)
            throws XmlException
    {
        return load (xmlSrc, new NamespaceProcessor (true));
    }

    public static XmlElementNode loadWithW3Namespaces (String xmlContent)
            throws XmlException
    {
        return load (xmlContent, new NamespaceProcessor (true));
    }

    public static XmlElementNode loadWithW3Namespaces (File xmlFile)
            throws IOException, XmlException
    {
        return load (xmlFile, new NamespaceProcessor (true));
    }

    /**
     * The StringReader is closed after parsing, whether or not parsing succeeds.
     */
    private static XmlElementNode load (String xml,
            INamespaceHandler namespaceHandler) throws XmlException
    {
        StringReader reader = new StringReader (xml);
        try {
            return load (reader, namespaceHandler);
        } finally {
            reader.close();
        }
    }

    /**
     * The file is decoded with UTF8.getDecoder(). A FileNotFoundException from opening it
     * propagates before the try block. Once the reader exists, it is closed in the finally block.
     */
    private static XmlElementNode load (File xmlFile,
            INamespaceHandler namespaceHandler) throws XmlException, IOException
    {
        Reader reader = new InputStreamReader (new FileInputStream (xmlFile),
                UTF8.getDecoder());
        try {
            return load (reader, namespaceHandler);
        } finally {
            reader.close();
        }
    }

    /**
     * Returns null when the document has no start tag, or when XmlParseError is raised; that error
     * is printed, not rethrown. IOException and XmlPullParserException become XmlException with an
     * "i/o error: " or "parse error: " prefix. The finally block returns the borrowed parser to
     * the pool on every path.
     */
    private static XmlElementNode load (Reader xmlSrc,
            INamespaceHandler namespaceHandler) throws XmlException
    {
        try {
            XmlPullParser xpp = pool_.getPullParserFromPool();
            try { // finally
                xpp.setInput (xmlSrc);
                int event;
                // next() skips prolog events such as the declaration, comments and whitespace.
                // Stopping on END_DOCUMENT keeps input without elements from looping forever.
                do {
                    event = xpp.next();
                } while (event != XmlPullParser.START_TAG
                        && event != XmlPullParser.END_DOCUMENT);
                if (event == XmlPullParser.START_TAG) {
                    return loadElement (xpp, namespaceHandler);
                }
                return null;
            } finally {
                pool_.returnPullParserToPool (xpp);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new XmlException ("i/o error: " + e.getMessage());
        } catch (XmlPullParserException e) {
            if (util.Exception.DEBUG) {
                e.printStackTrace();
            }
            throw new XmlException ("parse error: " + e.getMessage());
        } catch (XmlParseError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects the parser to sit on a START_TAG and consumes tokens up to its matching END_TAG.
     * nextToken is used instead of next so that comments, processing instructions, entity
     * references and CDATA come back as separate events. Recursion depth equals element nesting
     * depth.
     */
    private static XmlElementNode loadElement (XmlPullParser xpp,
            INamespaceHandler namespaceHandler)
            throws XmlPullParserException, IOException, XmlParseError
    {
        XmlElementNode elm = createElement (xpp);
        IXmlNode child = null;
        namespaceHandler.enterElement (elm);
        for (int event = xpp.nextToken();
                event != XmlPullParser.END_TAG && event != XmlPullParser.END_DOCUMENT;
                event = xpp.nextToken()) {
            // Reset on each pass so an unhandled token type passes null to addChild instead of
            // repeating the previous child.
            child = null;
            switch (xpp.getEventType()) {
            case XmlPullParser.START_TAG:
                child = loadElement (xpp, namespaceHandler);
                break;

            case XmlPullParser.TEXT:
                child = new XmlTextNode (xpp.getText());
                break;

            case XmlPullParser.CDSECT:
                child = new XmlCdataNode (xpp.getText());
                break;

            case XmlPullParser.ENTITY_REF:
                child = new XmlEntityRefNode (xpp.getName());
                break;

            case XmlPullParser.PROCESSING_INSTRUCTION:
                child = createProcessingInstruction (xpp);
                break;

            case XmlPullParser.COMMENT:
                child = new XmlCommentNode (xpp.getText());
                break;

            default:
                break;
            }
            elm.addChild (child);
        }
        namespaceHandler.exitElement (elm);
        return elm;
    }

    /**
     * Splits at the first space. For example, xml-stylesheet href="a.css" gives target
     * xml-stylesheet and value href="a.css". Text with no space becomes the target with an empty
     * value.
     */
    private static IXmlNode createProcessingInstruction (XmlPullParser xpp)
    {
        String pi = xpp.getText();
        int spacePos = pi.indexOf (' ');
        if (spacePos == -1) {
            return new XmlPiNode (pi, "");
        }
        String target = pi.substring (0, spacePos);
        String instr = pi.substring (spacePos + 1);
        return new XmlPiNode (target, instr);
    }

    private static XmlElementNode createElement (XmlPullParser xpp)
            throws XmlParseError
    {
        XmlElementNode elm = new XmlElementNode (xpp.getName());
        // Attributes are copied in the parser's index order.
        for (int i = 0; i < xpp.getAttributeCount(); ++i) {
            elm.addAttribute (new XmlAttributeNode (xpp.getAttributeName (i),
                    xpp.getAttributeValue (i)));
        }
        return elm;
    }

    /**
     * Holds no state, so one shared INSTANCE serves every call.
     */
    private static class NamespaceIgnorer implements INamespaceHandler
    {
        public void enterElement (XmlElementNode elm) {}

        public void exitElement (XmlElementNode elm) {}

        public static final NamespaceIgnorer INSTANCE = new NamespaceIgnorer();
    }

    /**
     * Built once at class initialization with MXParserFactory. If creation fails, the
     * RuntimeException aborts class initialization and the loader cannot be used.
     */
    private static XmlPullParserPool pool_;
    static {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance (
                    MXParserFactory.class.getName(), MXParserFactory.class);
            pool_ = new XmlPullParserPool (factory);
        } catch (XmlPullParserException e) {
            throw new RuntimeException (e);
        }
    }

    /**
     * Callbacks bracketing each element: enter before its children are read, exit after.
     */
    public static interface INamespaceHandler
    {
        public void enterElement (XmlElementNode elm);

        public void exitElement (XmlElementNode elm);
    }

    /**
     * Static methods only; no instances.
     */
    private Xpp3XmlLoader() {}
}
