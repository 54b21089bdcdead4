package com.bratator.kb.parsers;

import com.bratator.kb.KBException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
    Abstract parser of KB-files.
*/
public abstract class IKBParser {
    // HTML tags
    private static final String LI = "LI";
    private static final String UL = "UL";
    private static final String OBJECT = "OBJECT";

    public IKBParser() {
    }

    /**
        Parses the file referred by the parameter <tt>url</tt> with UTF-8
        encoding. Parses TOC-file only.

        @param url URL of the file to be parsed.
        @return Item tree structure.
    */
    public static TocItem parseToc(URL url) throws KBException {
        // TocParser builds only TocItem nodes, so the cast holds. The result is null for truncated
        // input.
        Header header = (new TocParser()).parse(url, "UTF-8");
        return (TocItem)header.getLeadingItem();
      }

    /**
        Parses the file pointed by parameter <tt>url</tt> with specified
        encoding.

        @param url URL of the file to be parsed.
        @param encoding Encoding to parse with.
        @return Data collection
    */
    public Header parse(URL url, String encoding) throws KBException {
        try {
            // The stream is opened here and closed in the finally block, even when parsing throws.
            InputStream in = url.openStream();
            try {
                System.out.println("Parsing file '" + url + "'");
                Reader reader = new BufferedReader(new InputStreamReader(in,
                                                                         encoding));
                Header header = new Header();
                parse(reader, header);
                return header;

            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Only IOException is wrapped; KBException from the parser passes through unchanged.
            e.printStackTrace();
            throw new KBException("Cannot parse file '" + url + "'", e);
        }
    }

    /**
        Parses the incoming stream with UTF8 encoding.

        @param in Input data stream.
        @return Data collection
    */
    public Header parse(InputStream in) throws KBException {
        // The caller owns the stream; it is not closed here.
        try {
            Reader reader = new BufferedReader(new InputStreamReader(in,
                                                                     "UTF8"));
            Header header = new Header();
            parse(reader, header);
            return header;
        } catch (IOException e) {
            e.printStackTrace();
            throw new KBException("Cannot parse input stream", e);
        }
    }

    /**
        The parser routine.
    */
    private void parse(Reader in, Header header) throws IOException, KBException {
        // Order matters: the first OBJECT holds the global parameters, and the first UL after it
        // starts the tree. The root is a bare item whose children are the top-level LI entries.
        try {
            Tokenizer tokenizer = new Tokenizer(in);
            ParseUtils.gotoElement(tokenizer, OBJECT);
            header.addGlobalParams(ParseUtils.parseObjectParams(tokenizer));
            ParseUtils.gotoElement(tokenizer, UL);
            IItem root = createNewItem();
            parseULSection(tokenizer, root);
            // Reached only when the outermost UL closes. An earlier end of input is swallowed by
            // the empty catch, leaving the root unset.
            header.setLeadingItem(root);
        } catch (EndException e) {
        }
    }

    /**
     * Reads one UL level up to its end tag. Nested ULs are consumed by the recursive call, so the
     * break sees only this level's end. Other tags are skipped.
     */
    private void parseULSection(Tokenizer tok, IItem parent)
        throws KBException, IOException, EndException {
        IItem current = null;
        while (true) {
            ParseUtils.gotoNextElement(tok);
            String elementName = ParseUtils.getElementName(tok.getContent());
            int type = tok.getLastType();
            if (type == Tokenizer.START_TAG) {
                if (LI.equalsIgnoreCase(elementName)) {
                    // Anything between LI and OBJECT is skipped. The parsed item becomes the
                    // parent of a following nested UL.
                    ParseUtils.gotoElement(tok, OBJECT);
                    current = parseObjectParams(tok, parent);
                }
                if (UL.equalsIgnoreCase(elementName)) {
                    // A nested UL attaches to the last item read at this level, so an LI must come
                    // first.
                    if (current == null) {
                        throw new KBException("Consequent OBJECT section is absent");
                    }
                    parseULSection(tok, current);
                }
            }
            if (type == Tokenizer.END_TAG && UL.equalsIgnoreCase(elementName)) {
                break;
            }
        }
    }

    /**
        Parses data joined with item title and the item itself. Caller method should
        guarantee that this routine is called within <OBJECT></OBJECT> section.
        The routine should be overriden for parsing data in special way.

        @param tokenizer Tokenizer associated with input stream.
        @param parent Item the parsed item is added to.
        @return Parsed item.
    */
    protected abstract IItem parseObjectParams(Tokenizer tokenizer, IItem parent)
        throws IOException, KBException;

    /**
        Creates a specific instance of IItem.
    */
    protected abstract IItem createNewItem();
}
