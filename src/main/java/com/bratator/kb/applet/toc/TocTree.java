/*
 * Extends the AWT tree with a lookup from node contexts to nodes: addNode records each context
 * after the base class adds the node, and findNodeByContext scans those records to find a node by
 * path.
 */
package com.bratator.kb.applet.toc;

import com.bratator.kb.applet.gui.AwtTree;
import com.bratator.kb.applet.gui.AwtTreeNode;
import com.bratator.kb.applet.gui.IAwtNodeContext;
import com.bratator.kb.applet.gui.ImagesBundle;

import java.util.Enumeration;
import java.util.Hashtable;

public class TocTree extends AwtTree
{
    public AwtTreeNode addNode(AwtTreeNode parent, String name,
            IAwtNodeContext context, ImagesBundle images)
    {
        AwtTreeNode node = super.addNode(parent, name, context, images);
        nodesByContexts_.put(context, node);
        return node;
    }

    /*
     * Warning. Currently, this method has O(N) complexity!
     */
    public AwtTreeNode findNodeByContext(IAwtNodeContext context)
    {
        // The first pass looks for an exact strictEqual match; only if none exists does the second
        // pass accept a prefix match via nonStrictEqual. Hashtable keys come out in no set order,
        // so when a pass has several matches, any one may be returned.
        for (Enumeration it = nodesByContexts_.keys(); it.hasMoreElements();)
        {
            IAwtNodeContext another = (IAwtNodeContext) it.nextElement();
            if (another.strictEqual(context))
            {
                return (AwtTreeNode) nodesByContexts_.get(another);
            }
        }

        for (Enumeration it = nodesByContexts_.keys(); it.hasMoreElements();)
        {
            IAwtNodeContext another = (IAwtNodeContext) it.nextElement();
            if (another.nonStrictEqual(context))
            {
                return (AwtTreeNode) nodesByContexts_.get(another);
            }
        }

        return null;
    }

    public AwtTreeNode getFirstChild(AwtTreeNode node)
    {
        // Returns null for a node without children.
        if (node.hasChildren())
            return (AwtTreeNode) node.getChildren().elementAt(0);
        else
            return null;
    }

    /**
     * Keyed by the context object itself; NodeContext keeps Object's equals and hashCode, so nodes
     * with the same path each get their own entry.
     */
    private final Hashtable nodesByContexts_ = new Hashtable();
}
