/*
 * Bundles one pull parser with a start tag object and an end tag object, so they are always used
 * together. XmlParserStatePool hands these bundles out and takes them back, and XmlLoader reads
 * each start tag into the shared startTag.
 */
package com.bratator.util.xml;

import org.gjt.xpp.XmlEndTag;
import org.gjt.xpp.XmlPullParser;
import org.gjt.xpp.XmlPullParserException;
import org.gjt.xpp.XmlPullParserFactory;
import org.gjt.xpp.XmlStartTag;

/**
 * Current state of XmlPullParser.
 * Contains parser itself, start and end tags.
 */
public class XmlParserState {
    public final XmlPullParser parser;
    public final XmlStartTag startTag;
    public final XmlEndTag endTag;

    /**
     * Builds all three parts from the same factory.
     */
    public XmlParserState(XmlPullParserFactory factory) throws XmlPullParserException {
        this(factory.newPullParser(), factory.newStartTag(), factory.newEndTag());
        }

    public XmlParserState(XmlPullParser parser, XmlStartTag startTag, XmlEndTag endTag) {
        this.parser = parser;
        this.startTag = startTag;
        this.endTag = endTag;
        }

}
