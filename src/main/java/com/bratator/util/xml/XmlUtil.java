/*
 * Static helpers for building, searching and reading XmlElementNode trees. The create and addChild
 * methods construct elements with an optional text child and up to three attributes; the addChild
 * forms also attach the new element to a parent and return it so it can be filled in further. The
 * get methods read child elements, child content and attributes. When a required value is missing
 * or empty they throw an XmlException naming the element; otherwise they return null or a default.
 * The remaining helpers expand predefined entities in a string, serialize an element to bytes and
 * test characters against XML's character ranges.
 */
package com.bratator.util.xml;

import com.bratator.debug.Debug;
import com.bratator.util.Streams;
import com.bratator.util.Strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Iterator;

import util.BinaryData;
import util.ByteArrayBinaryData;

public class XmlUtil {

    /**
     * The value always becomes a single XmlTextNode child, even when it is null.
     */
    public static XmlElementNode createElementWithValue(String elementName, String elementValue) {
        XmlElementNode node = new XmlElementNode(elementName);
        node.addChild(new XmlTextNode(elementValue));
        return node;
    }

    /**
     * Private form used by addChildWithValue; the attribute is set after the text child has been
     * added.
     */
    private static XmlElementNode createElementWithValue(String elementName, String elementValue,
                                                                String elementAttributeName, String elementAttributeValue) {
        XmlElementNode node = createElementWithValue(elementName, elementValue);
        node.setAttribute(elementAttributeName, elementAttributeValue);
        return node;
    }

    public static XmlElementNode createElement(String elementName, String attributeName, String attributeValue) {
        XmlElementNode node = new XmlElementNode(elementName);
        node.setAttribute(attributeName, attributeValue);
        return node;
    }

    /**
     * Attributes are set in argument order, so any clash between equal names is settled by
     * setAttribute.
     */
    public static XmlElementNode createElement(String elementName, String firstAttributeName, String firstAttributeValue,
                                               String secondAttributeName, String secondAttributeValue) {
        XmlElementNode node = new XmlElementNode(elementName);
        node.setAttribute(firstAttributeName, firstAttributeValue);
        node.setAttribute(secondAttributeName, secondAttributeValue);
        return node;
    }

    public static XmlElementNode createElement(String elementName, String firstAttributeName, String firstAttributeValue,
                                               String secondAttributeName, String secondAttributeValue,
                                               String thirdAttributeName, String thirdAttributeValue) {
        XmlElementNode node = new XmlElementNode(elementName);
        node.setAttribute(firstAttributeName, firstAttributeValue);
        node.setAttribute(secondAttributeName, secondAttributeValue);
        node.setAttribute(thirdAttributeName, thirdAttributeValue);
        return node;
    }

    /**
     * Returns the first direct child of any node type whose name() equals name; grandchildren are
     * never searched. Names that Strings.isEmpty accepts return null before root is touched.
     */
    public static IXmlNode findChild(XmlElementNode root, String name) {
        if (Strings.isEmpty(name)) {
            return null;
        }

        // search the direct children of the node by name
        for (Iterator i = root.children(); i.hasNext();) {
            IXmlNode child = (IXmlNode) i.next();
            // Calling equals on name rather than on child.name() keeps a child with a null name
            // from throwing.
            if (name.equals(child.name())) {
                return child;
            }
        }

        return null;
    }

    /**
     * Only the first child with that name is examined: if it is not an element, the result is null
     * even when a later sibling element has the same name.
     */
    public static XmlElementNode findChildElement(XmlElementNode root, String name) {
        IXmlNode child = findChild(root, name);
        return (child != null && child.isElement()) ? (XmlElementNode) child : null;
    }

    /**
     * On an IOException the input comes back unchanged, so a string is always returned; the stack
     * trace prints only when Debug.DEBUG is set.
     */
    public static String expandSymbolicEntities(String s) {
        try {
            return Streams.getString(new PredefinedEntitiesResolvingReader(new StringReader(s)));
        } catch (IOException e) {
            if (Debug.DEBUG) {
                e.printStackTrace();
            }
            return s;
        }
    }

    public static String getChildElementContent(XmlElementNode node, String childName) throws XmlException {
        return getChildElementContent(node, childName, false);
    }

    /**
     * With required set, a missing child and an empty value raise the same exception; without it,
     * a missing child gives null.
     */
    public static String getChildElementContent(XmlElementNode node, String childName, boolean required) throws XmlException {
        XmlElementNode childNode = node.findChildByName(childName);
        String content = (childNode != null) ? childNode.value() : null;
        if (required && Strings.isEmpty(content)) {
            throw new XmlException("'" + node.name() + "' element requires non-empty child element '" + childName + "'");
        }
        return content;
    }

    /**
     * Unlike getChildElementContent, this short form defaults to required, so it throws where that
     * method would return null.
     */
    public static String getChildElementAttribute(XmlElementNode node, String childName, String attributeName)
                throws XmlException {
        return getChildElementAttribute(node, childName, attributeName, true);
    }

    /**
     * The two failures give different messages: a missing child names the parent element, while an
     * empty attribute names the child.
     */
    public static String getChildElementAttribute(XmlElementNode node, String childName, String attributeName,
                                                                                boolean required) throws XmlException {
        XmlElementNode childNode = node.findChildByName(childName);
        if (childNode == null) {
            if (required) {
                throw new XmlException("'" + node.name() + "' element requires child element '" + childName + "'");
            } 
            return null;
        }
        String content = childNode.attributeValue(attributeName);
        if (required && Strings.isEmpty(content)) {
            throw new XmlException("element '" + childNode.name() + "' should have non-empty attribute '" + attributeName + "'");
        }
        return content;
    }

    public static XmlElementNode getChild(XmlElementNode node, String childName) throws XmlException {
        // The short form defaults to required, so a missing subelement throws instead of returning
        // null.
        return getChild(node, childName, true);
    }

    public static XmlElementNode getChild(XmlElementNode node, String childName, boolean required) throws XmlException {
        XmlElementNode child = node.findChildByName(childName);
        if (required && child == null) {
            throw new XmlException("element '" + node.name() + "' should have subelement '" + childName + "'");
        }
        return child;
    }

    /**
     * The child is attached before it is returned, so later changes made through the returned node
     * show up in the parent's tree.
     */
    public static XmlElementNode addChild(XmlElementNode parent, String childElementName) {
        XmlElementNode child = new XmlElementNode(childElementName);
        parent.addChild(child);
        return child;
    }

    public static XmlElementNode addChild(XmlElementNode parent, String childElementName,
                                          String childElementAttributeName, String childElementAttributeValue) {
        XmlElementNode child = new XmlElementNode(childElementName);
        child.setAttribute(childElementAttributeName, childElementAttributeValue);
        parent.addChild(child);
        return child;
    }

    public static XmlElementNode addChild(XmlElementNode parent, String childElementName,
                                          String firstChildElementAttributeName, String firstChildElementAttributeValue,
                                          String secondChildElementAttributeName, String secondChildElementAttributeValue) {
        XmlElementNode child = new XmlElementNode(childElementName);
        child.setAttribute(firstChildElementAttributeName, firstChildElementAttributeValue);
        child.setAttribute(secondChildElementAttributeName, secondChildElementAttributeValue);
        parent.addChild(child);
        return child;
    }

    public static XmlElementNode addChildWithValue(XmlElementNode parent, String childElementName, String childElementValue) {
        XmlElementNode child = createElementWithValue(childElementName, childElementValue);
        parent.addChild(child);
        return child;
    }

    public static XmlElementNode addChildWithValue(XmlElementNode parent, String childElementName, String childElementValue,
                                                   String childElementAttributeName, String childElementAttributeValue) {
        XmlElementNode child = createElementWithValue(childElementName,
                                                     childElementValue,
                                                     childElementAttributeName,
                                                     childElementAttributeValue);
        parent.addChild(child);
        return child;
    }


    public static String getAttribute(XmlElementNode node, String attributeName) throws XmlException {
        // Defaults to required, so a missing or empty attribute throws.
        return getAttribute(node, attributeName, true);
    }

    public static String getAttribute(XmlElementNode node, String attributeName, boolean required) throws XmlException {
        return getAttribute(node, attributeName, null, required);
    }

    /**
     * If Strings.isEmpty accepts the stored value, required set to true throws and required set to
     * false returns defaultValue; otherwise the stored value is returned unchanged.
     */
    public static String getAttribute(XmlElementNode node, String attributeName, String defaultValue,
                                      boolean required) throws XmlException {
        String content = node.attributeValue(attributeName);
        if (required && Strings.isEmpty(content)) {
            throw new XmlException("element '" + node.name() + "' should have non-empty attribute '" + attributeName + "'");
        }
        return Strings.isEmpty(content) ? defaultValue : content;
    }

    public static BinaryData getBinaryData(XmlElementNode node) throws XmlException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // OutputStreamWriter is built without a charset, so the platform default encoding
                // decides the resulting bytes.
                node.write(new OutputStreamWriter(out));
                out.flush();
                return new BinaryData(new ByteArrayBinaryData(out.toByteArray()));
            } catch (IOException e) {
                throw new XmlException(e.getMessage());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // The outer catch also turns an IOException thrown by out.close() into an
            // XmlException.
            throw new XmlException(e.getMessage());   
        }
    }

    /**
     * XML standard does not allow 1..8, 11..12, 14..31, 127..132, 134..159 chars
     * in any position.
     */
    public static boolean isValidXmlChar(char c) {
        // A char is valid when it lies inside an allowed range and outside every restricted range.
        // For example, 9 passes, 8 fails as restricted, and 0 fails because no allowed range
        // starts below 1.
        return isAllowedChar(c) && !isRestrictedChar(c);
    }

    private static boolean isAllowedChar(char c) {
        // Values from 55296 to 57343, and 65534 and 65535, fall between these ranges and are
        // rejected.
        return between(c, 1, 55295)
                || between(c, 57344, 65533)
                || between(c, 65536, 1114111);
    }

    private static boolean isRestrictedChar(char c) {
        // The gaps keep 9, 10, 13 and 133 valid, because no restricted range covers them.
        return between(c, 1, 8) || between(c, 11, 12) || between(c, 14, 31) || between(c, 127, 132) ||
                between(c, 134, 159);
    }

    /**
     * Both ends are inclusive; for example, between(c, 11, 12) matches both 11 and 12.
     */
    private static boolean between(char c, int start, int end) {
        return (c >= start && c <= end);
    }
    
}
