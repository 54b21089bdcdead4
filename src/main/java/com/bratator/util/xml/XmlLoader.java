package com.bratator.util.xml;

import com.bratator.util.UTF8;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import org.gjt.xpp.XmlPullParser;
import org.gjt.xpp.XmlPullParserException;
import org.gjt.xpp.XmlStartTag;

/**
 * XML loader - single place for creating XML element tree.
 */
public class XmlLoader {

    /**
       * Load XML as text.
       * This method never throws.
       * @param xml xml document as string
       * @return loaded tree, or null in case of any error
       */
    public static XmlElementNode loadNoThrow(String xml) {
        try {
            return load(xml);
            }
        catch(XmlException e) {
            return null;
            }
        }

    /**
     * Load XML from file.
     * This method never throws.
     * @param file file
     * @return loaded tree, or null in case of any error
     */
    public static XmlElementNode loadNoThrow(File file) {
        try {
            return load(file);
            }
        catch(XmlException e) {
            return null;
            }
        catch(IOException e) {
            return null;
            }
        }

    /**
     * Load XML as text.
     * This method never throws.
     * @param reader xml document as reader
     * @return loaded tree, or null in case of any error
     */
    public static XmlElementNode loadNoThrow(Reader reader) {
    	return loadNoThrow(reader, false);
    }
    
    /**
     * Comment events are reported only when notifyComments is true; any XmlException yields null.
     */
    public static XmlElementNode loadNoThrow(Reader reader, boolean notifyComments) {
        try {
            return load(reader, notifyComments);
        }
        catch(XmlException e) {
            return null;
        }
    }

    /**
    * Loads XML as text.
    * <p/>
    * Note to all developers: this method effectively removes all text content, that is not an element content.
    */
    public static XmlElementNode load(String xml) throws XmlException {
        StringReader reader = new StringReader(xml);
        try {
            return load(reader);
            }
        finally {
            reader.close();
            }
        }

    /**
     * Loads XML from file.
     * <p/>
     * Note to all developers: this method effectively removes all text content, that is not an element content.
     */
    public static XmlElementNode load(File file) throws IOException, XmlException {
        // The file is decoded with the decoder from UTF8, not the platform charset, and the reader
        // is closed even when parsing fails.
        InputStreamReader reader = new InputStreamReader(new FileInputStream(file), UTF8.getDecoder());
        try {
            return load(reader);
            }
        finally {
            reader.close();
            }
        }

    /**
     * Loads XML from reader.
     * <p/>
     * Note to all developers: this method effectively removes all text content, that is not an element content.
     */
    public static XmlElementNode load(Reader r) throws XmlException {
    	return load(r, false);
    }

    /**
     * Builds the tree from the first start tag or comment. Returns null for a document with
     * neither or on XmlParseError; I/O and parser failures become XmlException.
     */
    public static XmlElementNode load(Reader r, boolean loadComments) throws XmlException {
        byte eventType;
        XmlParserState state = null; // state of parser that is used
        XmlParserStatePool pool = null; // put state to it after using
        try {
            // The parser state is borrowed from the shared pool and always handed back in finally,
            // whatever the outcome.
            pool = XmlParserStatePool.instance();
            state = pool.getParserState();

            state.parser.setInput(r);
            // the served XPP2 parser reports no comments, so loadComments changes nothing
            // skip events up to a start tag, end of document or comment (5)
            do {
                eventType = state.parser.next();
            }
            while ((eventType != XmlPullParser.START_TAG) && (eventType != XmlPullParser.END_DOCUMENT)
                    && (eventType != 5));

            if (eventType == XmlPullParser.START_TAG || eventType == 5) {
                try {
                    return loadElement(state);
                }
                catch(XmlParseError e) {
                    return null;
                }
            }
            else {
                return null;
            }
        }
        catch(IOException e) {
            throw new XmlException("i/o error: " + e.getMessage());
        }
        catch(XmlPullParserException e) {
            throw new XmlException("parse error: " + e.getMessage());
        }
        finally {
            // pool or state stays null when instance() or getParserState() throws, and then there
            // is nothing to hand back.
            if(pool != null && state != null)
                pool.releaseParserState(state);
        }
    }

    /**
     * Reads one element and its subtree recursively, returning when the matching end tag or the
     * end of the document is reached.
     */
    private static XmlElementNode loadElement(XmlParserState state)
            throws XmlPullParserException, IOException, XmlParseError {
        state.parser.readStartTag(state.startTag);
        // The name and attributes are copied out now, because the recursive call for a child
        // element reuses state.startTag.
        XmlElementNode elm = new XmlElementNode(state.startTag.getRawName());
        XmlStartTag startTag = state.startTag;

        // read attributes
        for(int idx = 0; idx < startTag.getAttributeCount(); idx++) {
            elm.setAttribute(startTag.getAttributeRawName(idx), startTag.getAttributeValue(idx));
            }

        // read children until the end tag or end of document
        byte event = state.parser.next();
        while (event != XmlPullParser.END_TAG && event != XmlPullParser.END_DOCUMENT) {
            IXmlNode newEntry = null;

            // Any event other than a start tag, text or comment leaves newEntry null, and that
            // null is still added as a child.
            switch(state.parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    newEntry = loadElement(state);
                    break;

                case XmlPullParser.CONTENT:
                    newEntry = new XmlTextNode(state.parser.readContent());
                    break;

                case 5:
                    newEntry = new XmlCommentNode(state.parser.readContent());
                    break;

                default:
                    break;
                }

            // add child
            elm.addChild(newEntry);

            event = state.parser.next();
            }

        return elm;
        }

    // must not instantiate
    private XmlLoader() {
        }

}
