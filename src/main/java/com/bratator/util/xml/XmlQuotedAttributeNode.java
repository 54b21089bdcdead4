package com.bratator.util.xml;

/**
 * Attribute node marked as quoted.
 */
public class XmlQuotedAttributeNode extends XmlAttributeNode implements IQuotedNode {

    /**
     * Adds no behavior; only the IQuotedNode marker sets it apart from XmlAttributeNode.
     */
    public XmlQuotedAttributeNode(String name, String value) {
        super(name, value);
        }

}
