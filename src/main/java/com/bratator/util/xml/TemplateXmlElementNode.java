/*
 * Wraps an XmlElementNode as a template and builds concrete element trees from it by running
 * names, attribute values and text through an INameToStringExpander. The static instantiate walks
 * the template depth-first and returns a new tree, leaving the template untouched; the instance
 * form applies it to the wrapped node. Every other method forwards to the wrapped node, so edits
 * made through the wrapper change that node in place.
 */
package com.bratator.util.xml;

import com.bratator.util.parse.ParseException;
import com.bratator.util.text.INameToStringExpander;
import com.bratator.util.text.TemplateText;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This class is a facade for element nodes with named bindings
 * using text nodes.
 */
public class TemplateXmlElementNode implements IXmlNode {
    /**
     * The only state; the constructor stores the given node without copying, so callers still
     * holding it see every change made through this wrapper.
     */
    private XmlElementNode dataNode_;

    public TemplateXmlElementNode(XmlElementNode data) {
        super();
        dataNode_ = data;
    }

    public XmlElementNode instantiate(INameToStringExpander expander)
        throws ParseException
    {
        return instantiate(dataNode_, expander);
    }

    /**
     * Any ParseException from an expansion aborts the whole build, so no partial tree is returned.
     * Example: an element with attributes a and b and children text, element, comment yields a new
     * element whose two attribute values and text are expanded, whose child element is rebuilt by
     * recursion, and which holds the same comment instance.
     */
    public static  XmlElementNode instantiate(XmlElementNode template, INameToStringExpander expander)
        throws ParseException
    {
        XmlElementNode out = new XmlElementNode(TemplateText.instantiate(template.name(), expander));
        // Attributes arrive in the template's name-sorted order; names are copied as they are and
        // only values are expanded, so each template attribute yields exactly one output
        // attribute.
        Iterator attributeIterator = template.attributes();
        while (attributeIterator.hasNext()) {
            XmlAttributeNode attr = (XmlAttributeNode)attributeIterator.next();
            out.setAttribute(attr.name(), TemplateText.instantiate(attr.value(), expander));
        }
        Iterator childIterator = template.children();
        while (childIterator.hasNext()) {
            IXmlNode child = (IXmlNode) childIterator.next();
            if (child.isText()) {
                out.addChild(new XmlTextNode(TemplateText.instantiate(child.value(), expander)));
            }
            else if (child.isElement()) {
                out.addChild(instantiate((XmlElementNode)child, expander));
            }
            else {
                // Nodes that are neither text nor element by these checks are added as the same
                // instance, so the template and every tree built from it share them and a change
                // to one shows in all.
                out.addChild(child);
            }
        }
        return out;
    }

    public int type() {
        return dataNode_.type();
    }

    public String name() {
        return dataNode_.name();
    }

    public void setName(String newName) {
        dataNode_.setName(newName);
    }

    public String value() {
        return dataNode_.value();
    }

    public void accept(IXmlNode.IVisitor visitor) throws Exception {
        dataNode_.accept(visitor);
    }

    public String localName() {
        return dataNode_.localName();
    }

    public String namespaceUri() {
        return dataNode_.namespaceUri();
    }

    public String namespaceAlias() {
        return dataNode_.namespaceAlias();
    }

    /**
     * Returns a new wrapper so the copy can still be instantiated; with recursive false the
     * wrapped copy keeps name and attributes but no children.
     */
    public IXmlNode clone(boolean recursive) {
        return new TemplateXmlElementNode((XmlElementNode)dataNode_.clone(recursive));
    }

    public void write(Writer out) throws IOException {
        dataNode_.write(out);
    }

    /**
     * Equality and hash come from the wrapped element, whose hash depends only on its name.
     */
    public boolean equals(Object obj) {
        return dataNode_.equals(obj);
    }

    public int hashCode() {
        return dataNode_.hashCode();
    }

    public String attributeValue(String name) {
        return dataNode_.attributeValue(name);
    }

    public XmlAttributeNode getAttribute(String name) {
        return dataNode_.getAttribute(name);
    }

    public void addChild(IXmlNode child) {
        dataNode_.addChild(child);
    }

    public void addChildren(List children) {
        dataNode_.addChildren(children);
    }

    public void addChildren(XmlElementNode other) {
        dataNode_.addChildren(other);
    }

    public void copyChildren(XmlElementNode other) {
        dataNode_.copyChildren(other);
    }

    public void copyChildren(List children) {
        dataNode_.copyChildren(children);
    }

    /**
     * Throws XmlParseError if the wrapped element already has an attribute of that name, whereas
     * setAttribute below replaces it.
     */
    public void addAtribute(XmlAttributeNode attr)
        throws XmlParseError
    {
        dataNode_.addAttribute(attr);
    }

    public void copyAttributes(XmlElementNode node) {
        dataNode_.copyAttributes(node);
    }

    public void unsetAtribute(String name) {
        dataNode_.unsetAttribute(name);
    }

    public void setAttribute(String name, String value) {
        dataNode_.setAttribute(name, value);
    }

    public ListIterator children() {
        return dataNode_.children();
    }

    public Iterator attributes() {
        return dataNode_.attributes();
    }

    public Iterator childElements() {
        return dataNode_.childElements();
    }

    public Iterator childTextNodes() {
        return dataNode_.childTextNodes();
    }

    public IXmlNode childAt(int index) {
        return dataNode_.childAt(index);
    }

    public boolean isRoot() {
        return dataNode_.isRoot();
    }

    public boolean isElement() {
        return dataNode_.isElement();
    }

    public boolean isText() {
        return dataNode_.isText();
    }

    public boolean isAttribute() {
        return dataNode_.isAttribute();
    }

    public boolean isComment() {
        return dataNode_.isComment();
    }

    public boolean isCdata() {
        return dataNode_.isCdata();
    }

    public boolean isEntityReference() {
        return dataNode_.isEntityReference();
    }

    public boolean isProcessingInstruction() {
        return dataNode_.isProcessingInstruction();
    }
}
