/*
 * Selects DOM nodes with an XPath include expression, then drops each one that an exclude
 * expression matches or that lies inside such a match. The exclude matches are gathered into a
 * hash set first. Each included node then climbs through its ancestors, looking for a member of
 * that set. Each expression is run with a new XPath from the default factory and is read as a node
 * set.
 */
package com.bratator.util.xml;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMUtils {
    /**
     * The nodes that include matches, less those that exclude matches or that lie inside them.
     * An empty exclude excludes nothing.
     */
    public static List<Node> findNodesByXpath(Document document, String include, String exclude)
        throws XPathExpressionException
    {
        // Built in full before the include pass, so every candidate is checked against all exclude
        // matches; a null or empty exclude leaves it empty.
        Set<Node> excluded = new HashSet<Node>();
        if (exclude != null && exclude.length() > 0) {
            NodeList list = evaluate(document, exclude);
            for (int i = 0; i < list.getLength(); i++) {
                excluded.add(list.item(i));
            }
        }
        List<Node> nodes = new ArrayList<Node>();
        NodeList list = evaluate(document, include);
        for (int i = 0; i < list.getLength(); i++) {
            // For example, with exclude //table, a //td inside a table is dropped along with the
            // table itself.
            if (!isExcluded(list.item(i), excluded)) {
                nodes.add(list.item(i));
            }
        }
        return nodes;
    }

    private static boolean isExcluded(Node node, Set<Node> excluded) {
        while (node != null) {
            if (excluded.contains(node)) {
                return true;
            }
            // In DOM an attribute has no parent node, so the climb goes through its owning
            // element; without this, the attributes of an excluded element would be kept.
            node = node.getNodeType() == Node.ATTRIBUTE_NODE ? ((Attr)node).getOwnerElement() : node.getParentNode();
        }
        return false;
    }

    private static NodeList evaluate(Document document, String xpath) throws XPathExpressionException {
        return (NodeList)XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODESET);
    }

    private DOMUtils() {}
}
