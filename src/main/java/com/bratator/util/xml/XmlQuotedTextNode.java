/*
 * Text node that also carries the IQuotedNode marker and adds no behavior.
 */
package com.bratator.util.xml;

public class XmlQuotedTextNode extends XmlTextNode implements IQuotedNode {

    public XmlQuotedTextNode(String text) {
        super(text);
        }

}
