/*
 * Serializes a tree of IXmlNode objects as XML text to the Writer given at construction, acting as
 * the visitor passed to each node's accept. visitElementNode drives the walk by calling
 * accept(this) on each attribute and then on each child, so output follows document order. Text
 * and attribute values are escaped as they are written. The Writer is flushed at the end of each
 * visit.
 */
package com.bratator.util.xml;

import com.bratator.util.Strings;

import java.io.Writer;

public class XmlWriterVisitor implements IXmlNode.IVisitor
{
    public XmlWriterVisitor (Writer writer)
    {
        writer_ = writer;
    }

    /**
     * Writes name="value". The double quote is escaped because it delimits the value. A value with
     * no content, as judged by Strings.hasContent, gives name="". Example: a<"b is written as
     * a&lt;&quot;b.
     */
    public void visitAttributeNode (XmlAttributeNode elm) throws Exception
    {
        writer_.write (elm.name() + "=\"");
        if (Strings.hasContent (elm.value())) {
            char chars[] = elm.value().toCharArray();
            for (int i = 0; i < chars.length; ++ i) {
                switch (chars[i]) {
                case '"':
                    writer_.write ("&quot;");
                    break;

                case '&':
                    writer_.write ("&amp;");
                    break;

                case '<':
                    writer_.write ("&lt;");
                    break;

                case '>':
                    writer_.write ("&gt;");
                    break;

                default:
                    writer_.write (chars[i]);
                }
            }
        }
        writer_.write ("\"");
        writer_.flush();
    }

    /**
     * A node with no content writes nothing at all, not even an empty CDATA section.
     */
    public void visitCdataNode (XmlCdataNode elm) throws Exception
    {
        if (Strings.hasContent (elm.value())) {
            writer_.write ("<![CDATA[");
            writer_.write (elm.value());
            writer_.write ("]]>");
            writer_.flush();
        }
    }

    public void visitCommentNode (XmlCommentNode elm) throws Exception
    {
        writer_.write ("<!--");
        writer_.write (elm.value());
        writer_.write ("-->");
        writer_.flush();
    }

    /**
     * An element with no children is written self-closing, as <a x="1"/>. Otherwise its children
     * are written in order between the open and close tags. The space before each attribute is
     * written here because visitAttributeNode writes only name="value".
     */
    public void visitElementNode (XmlElementNode elm) throws Exception
    {
        writer_.write ('<' + elm.name());
        for (XmlAttributeNode attr: elm.getAttributes()) {
            writer_.write (" ");
            attr.accept (this);
        }
        if (elm.getChildren().isEmpty()) {
            writer_.write ("/>");
        } else {
            writer_.write (">");
            for (IXmlNode node: elm.getChildren()) {
                node.accept (this);
            }
            writer_.write ("</" + elm.name() + '>');
        }
        writer_.flush();
    }

    public void visitEntityRefNode (XmlEntityRefNode elm) throws Exception
    {
        // The name goes between '&' and ';', e.g. "amp" is written as &amp;.
        writer_.write ('&' + elm.name() + ';');
        writer_.flush();
    }

    /**
     * A node without a target is skipped. Target and value are joined by one space, which matches
     * how Xpp3XmlLoader splits PI text at its first space.
     */
    public void visitPiNode (XmlPiNode elm) throws Exception
    {
        if (Strings.hasContent (elm.name())) {
            writer_.write ("<?");
            writer_.write (elm.name());
            writer_.write (' ');
            writer_.write (elm.value());
            writer_.write ("?>");
            writer_.flush();
        }
    }

    /**
     * Quotes are not escaped here, since text is not delimited by them. An empty value writes
     * nothing.
     */
    public void visitTextNode (XmlTextNode elm) throws Exception
    {
        if (Strings.isEmpty (elm.value())) {
            return;
        }
        char chars[] = elm.value().toCharArray();
        for (int i = 0; i < chars.length; ++ i) {
            switch (chars[i]) {
            case '&':
                writer_.write ("&amp;");
                break;

            case '<':
                writer_.write ("&lt;");
                break;

            case '>':
                writer_.write ("&gt;");
                break;

            default:
                writer_.write (chars[i]);
            }
        }
        writer_.flush();
    }

    /**
     * Supplied and owned by the caller; this class flushes it but never closes it.
     */
    protected Writer writer_;
}
