package com.bratator.kb.gui.toc;

import com.bratator.kb.gui.AwtTree;
import com.bratator.kb.gui.AwtTreeNode;
import com.bratator.kb.gui.IAwtNodeContext;
import com.bratator.kb.gui.ImagesBundle;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Extends generic tree with ability to search nodes
 * by its contexts.
 */
public class TocTree extends AwtTree {

    /**
     * Keyed by context instance. Iteration order is unspecified, so when several contexts match,
     * which node is returned is arbitrary.
     */
    private final Hashtable nodesByContexts_ = new Hashtable();

    /**
     * @inheritDoc
     */
    public AwtTreeNode addNode(AwtTreeNode parent, String name,
                               IAwtNodeContext context,
                               ImagesBundle images) {
        // save a context for future use
        AwtTreeNode node = super.addNode(parent, name, context, images);
        // Context must be non-null, because Hashtable rejects null keys.
        nodesByContexts_.put(context, node);
        return node;
    }

    /**
     * Find node in a tree. First, all contexts are compared
     * strictly; if none matches, they are compared non-strictly.
     *
     * @param context to search for
     * @return the node found for the context, or null
     */
    public AwtTreeNode findNodeByContext(IAwtNodeContext context) {
        // traverse all nodes strictly
        Enumeration it = nodesByContexts_.keys();
        // The whole strict pass runs first so an exact match beats a prefix match, even when the
        // prefix-matching node is enumerated earlier.
        while (it.hasMoreElements()) {
            IAwtNodeContext another = (IAwtNodeContext)it.nextElement();
            if (another.strictEqual(context)) {
                return (AwtTreeNode)nodesByContexts_.get(another);
            }
        }
        // traverse all nodes non-strictly
        Enumeration it1 = nodesByContexts_.keys();
        while (it1.hasMoreElements()) {
            IAwtNodeContext another = (IAwtNodeContext)it1.nextElement();
            if (another.nonStrictEqual(context)) {
                return (AwtTreeNode)nodesByContexts_.get(another);
            }
        }
        return null;
    }

    /**
     * Return the first child of an node if any.
     *
     * @param node to search
     * @return node's child or null
     */
    public AwtTreeNode getFirstChild(AwtTreeNode node) {
        if (node.hasChildren()) {
            return (AwtTreeNode)node.getChildren().elementAt(0);
        } else {
            return null;
        }
    }

}
