/*
 * Models one row of a tree drawn straight onto an AWT Graphics on a 16-pixel grid, as well as the
 * invisible root that holds the top-level rows. Each node keeps its parent, its ordered children,
 * its depth (level_) and its row number (position_). Adding a child, expanding or collapsing calls
 * validate, which climbs to the root, renumbers every visible row depth-first and reports the
 * total pixel size to the listener. paint, select and deselect draw rows at those numbers, and
 * getNodeAtPoint and isExpansionArea map a mouse point back to a row. The node whose method runs
 * must have a listener set, since validate and the expand and collapse steps call it.
 */
package com.bratator.kb.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

public class AwtTreeNode {
    
    /**
     * Builds the two kinds of node: createNode gives a collapsed node that stays hidden until
     * attached, and createRoot gives the expanded, visible root with no caption, context or
     * images.
     */
    public static class AwtTreeNodeFactory {
        
        public static AwtTreeNode createNode(final String caption, 
                                             final IAwtNodeContext context, 
                                             final ImagesBundle images) {
            return new AwtTreeNode(caption, context, images, false);
        }
        
        public static AwtTreeNode createRoot() {
            return new AwtTreeNode();
        }
        
    }
    
    public interface IEventListener {
        
        void nodeSelected(AwtTreeNode node);
        
        void nodeCollapsed(AwtTreeNode node);
        
        void nodeExpanded(AwtTreeNode node);
        
        /**
         * Receives the pixel width and height covering every visible row after each layout.
         */
        void updateSize(int width, int height);
        
    }
    
    private String caption_;
    
    private final IAwtNodeContext context_;
    
    /**
     * Children in display order; rebuild, paint and the neighbour walks all follow this order.
     */
    private final Vector children_;
    
    /**
     * Null for the root.
     */
    private AwtTreeNode parentNode_;
    
    private ImagesBundle images_;
    
    private IEventListener listener_;
    
    private boolean isExpanded_;
    
    /**
     * Set when the first child is added; nothing in this class clears it.
     */
    private boolean isExpandable_;
    
    private boolean isSelected_;
    
    private final boolean isRoot_;
    
    /**
     * This node's own flag, set from the parent's expansion; isVisibleInTree also checks the
     * ancestors.
     */
    private boolean visible_;
    
    private AwtTreeNode() {
        this(null, null, null, true);
        visible_ = true;
    }
    
    private AwtTreeNode(final String caption, 
                        final IAwtNodeContext context, 
                        final ImagesBundle images,
                        final boolean isRoot) {
        caption_ = caption;
        children_ = new Vector();
        context_ = context;
        isExpandable_ = false;
        // Only the root starts expanded, so children added to it are visible at once (see
        // setParentNode).
        isExpanded_ = isRoot;
        isSelected_ = false;
        isRoot_ = isRoot;
        images_ = images;
    }
    
    /**
     * The level and parent must be set before validate lays out the tree. Only the added node's
     * own level is set, not the levels of its descendants.
     */
    void addChildNode(final AwtTreeNode node) {
        node.setLevel(level_ + 1);
        node.setParentNode(this);
        children_.addElement(node);
        isExpandable_ = true;
        validate();
    }
    
    /**
     * Children of the root or of an expanded parent start visible. Others wait for their parent to
     * expand.
     */
    void setParentNode(final AwtTreeNode parent) {
        visible_ = parent.isRoot() || parent.isExpanded();
        parentNode_ = parent;
    }
    
    void setListener(final IEventListener listener) {
        listener_ = listener;
    }

    void setLevel(final int level) {
        level_ = level;
    }
    
    void setVisible(final boolean visible) {
        visible_ = visible;
    }
    
    public boolean isExpanded() {
        return isExpanded_;
    }
    
    public boolean isExpandable() {
        return isExpandable_;
    }
    
    public boolean isRoot() {
        return isRoot_;
    }
    
    /**
     * Walks parent links upward, so the result is true for any ancestor and not just the direct
     * parent; the root has no ancestors.
     */
    public boolean isChildOf(final AwtTreeNode node) {
        if(isRoot()) {
            return false;
        }
        if(parentNode_ == node) {
            return true;
        }
        return parentNode_.isChildOf(node);
    }
    
    /**
     * True only when this node and every ancestor below the root are visible.
     */
    boolean isVisibleInTree() {
        if(isRoot()) {
            return true;
        }
        if(!visible_) {
            return false;
        }
        return parentNode_.isVisibleInTree();
    }
    
    public IAwtNodeContext getContext() {
        return context_;
    }
    
    public String getCaption() {
        return caption_;
    }
    
    public AwtTreeNode getParent() {
        return parentNode_;
    }
    
    public Vector getChildren() {
        return children_;
    }
    
    public boolean hasChildren() {
        return !children_.isEmpty();
    }
    
    public AwtTreeNode getFirstChild() {
        if(!hasChildren()) {
            return null;
        }
        return (AwtTreeNode) children_.elementAt(0);
    }
    
    public AwtTreeNode getLastChild() {
        if(!hasChildren()) {
            return null;
        }
        return (AwtTreeNode) children_.elementAt(children_.size() - 1);
    }
    
    /**
     * Steps one visible row up and wraps around. The first top-level node yields the last visible
     * row of the whole tree, found by descending through expanded last children. Any other first
     * child yields its parent, and any other node yields the deepest visible last descendant of
     * its previous sibling. With top-level Fruit (expanded, holding Apple and Pear) and Tools:
     * Tools goes to Pear, Pear to Apple, Apple to Fruit, and Fruit wraps to Tools.
     */
    public AwtTreeNode getPreviousVisibleNeighbor() {
        if(getParent().isRoot() && getParent().getChildren().indexOf(this) == 0) {
            AwtTreeNode current = getParent().getLastChild();
            while(current.isExpanded()) {
                current = current.getLastChild();
            }
            return current;
        }
        final Vector neighbors = getParent().getChildren();
        int index = neighbors.indexOf(this);
        if(index == 0) {
            return getParent();
        }
        AwtTreeNode neighbor = (AwtTreeNode) neighbors.elementAt(--index);
        while(neighbor.isExpanded()) {
            neighbor = neighbor.getLastChild();
        }
        return neighbor;
    }
    
    /**
     * Steps one visible row down. An expanded node goes to its first child; otherwise the walk
     * climbs until some ancestor has a next sibling, and a climb that reaches a top-level node
     * without one wraps to the first top-level node. With Fruit (expanded, holding Apple and Pear)
     * and Tools: Fruit goes to Apple, Pear to Tools, and Tools wraps to Fruit.
     */
    public AwtTreeNode getNextVisibleNeighbor() {
        if(isRoot()) {
            return this;
        }
        if(isExpanded()) {
            return getFirstChild();
        }
        AwtTreeNode current = this;
        while(!current.hasNextNeighbor()) {
            if(current.getParent().isRoot()) {
                return current.getParent().getFirstChild();
            }
            current = current.getParent();
        }
        return current.getNextNeighbor();
    }
    
    /**
     * Siblings are located with indexOf, which compares by identity here because equals is not
     * overridden.
     */
    private AwtTreeNode getNextNeighbor() {
        final Vector neighbors = getParent().getChildren();
        final int index = neighbors.indexOf(this);
        if(index != neighbors.size() - 1) {
            return (AwtTreeNode) neighbors.elementAt(index + 1);
        }
        return null;
    }

    private boolean hasNextNeighbor() {
        final Vector neighbors = getParent().getChildren();
        final int index = neighbors.indexOf(this);
        return index < neighbors.size() - 1;
    }
    
    /**
     * Top edge of this node's row in pixels, taken from the last rebuild; for example, row 3 gives
     * 48.
     */
    public int getPosition() {
        return position_ * CELL;
    }
    
    /**
     * Flips expansion and then lays the tree out again; the root and nodes that never had children
     * are left alone.
     */
    void turnOverExpansion() {
        if(isRoot()) {
            return;
        }
        if(!isExpandable_) {
            return;
        }
        if(isExpanded_) {
            collapseInternal();
        } else {
            expandInternal();
        }
        validate();
    }
    
    /**
     * Opens every ancestor, from the top level down, before this node. A leaf therefore becomes
     * visible: expandInternal returns early for the leaf itself but not for its ancestors.
     */
    public void expand() {
        if(isRoot_) {
            return;
        }
        expandRecursively();
        validate();
    }
    
    void collapse() {
        if(isRoot_) {
            return;
        }
        collapseInternal();
        validate();
    }
    
    /**
     * The recursion runs before expandInternal, so nodeExpanded fires from the outermost ancestor
     * inward.
     */
    private void expandRecursively() {
        if(!getParent().isRoot()) {
            getParent().expandRecursively();
        }
        expandInternal();
    }
    
    private void expandInternal() {
        if(isRoot()) {
            return;
        }
        if(!isExpandable_) {
            return;
        }
        if(isExpanded_) {
            return;
        }
        isExpanded_ = true;
        // Only direct children are shown; deeper nodes keep their own flags, so a grandchild that
        // was expanded before a collapse reappears still expanded.
        final Enumeration it = children_.elements();
        while(it.hasMoreElements()) {
            final AwtTreeNode child = (AwtTreeNode) it.nextElement();
            child.setVisible(true);
        }
        // Reached only on a real change, because the guards above return first.
        listener_.nodeExpanded(this);
    }
    
    /**
     * Hides only direct children. isVisibleInTree then hides everything below them without
     * touching their flags.
     */
    void collapseInternal() {
        if(isRoot()) {
            return;
        }
        if(!isExpandable_) {
            return;
        }
        if(!isExpanded_) {
            return;
        }
        isExpanded_ = false;
        final Enumeration it = children_.elements();
        while(it.hasMoreElements()) {
            final AwtTreeNode child = (AwtTreeNode) it.nextElement();
            child.setVisible(false);
        }
        listener_.nodeCollapsed(this);
    }
    
    /**
     * Draws the highlight directly: a light gray box at x = (level_ + 2) * 16 spans the caption
     * width measured by the last paint, so it has no width before the first paint. The caption
     * baseline sits 4 pixels above the row bottom, so level 0, row 2 gives x 32, y 32 and baseline
     * 44. Returns early when already selected, so the listener is told only once.
     */
    void select(final Graphics g) {
        if(isSelected_) {
            return;
        }
        final int x = (level_ + 2) * CELL;
        final int y = position_ * CELL;
        g.setColor(selectionColor_);
        g.fillRect(x, y, length_, CELL);
        g.setColor(textColor_);
        g.drawString(caption_, x, y + CELL - 4);
        listener_.nodeSelected(this);
        isSelected_ = true;
    }
    
    /**
     * Covers select's box with the white background; the listener is not notified.
     */
    void deselect(final Graphics g) {
        if(!isSelected_) {
            return;
        }
        final int x = (level_ + 2) * CELL;
        final int y = position_ * CELL;
        g.setColor(backgroundColor_);
        g.fillRect(x, y, length_, CELL);
        g.setColor(textColor_);
        g.drawString(caption_, x, y + CELL - 4);
        isSelected_ = false;
    }
    
    /**
     * Searches descendants in pre-order, never this node itself, and returns the first whose row
     * contains the point. Hidden nodes never match, so on the root this finds the visible row
     * under the point, or null.
     */
    AwtTreeNode getNodeAtPoint(final Point p) {
        AwtTreeNode suitable = null;
        final Enumeration it = children_.elements();
        while(it.hasMoreElements()) {
            final AwtTreeNode node = (AwtTreeNode) it.nextElement();
            if(node.containsPoint(p)) {
                suitable = node;
                break;
            }
            suitable = node.getNodeAtPoint(p);
            if(suitable != null) {
                return suitable;
            }
        }
        return suitable;
    }
    
    /**
     * The 16-pixel cell where the plus or minus sign is drawn. The low edge is excluded and the
     * high edge included: at level 1, row 2 it accepts x in (16, 32] and y in (32, 48].
     */
    boolean isExpansionArea(final Point p) {
        if(!isVisibleInTree()) {
            return false;
        }
        final int level = level_ * CELL;
        final int pos = position_ * CELL;
        return p.y > pos && p.y <= pos + CELL &&
                p.x > level && p.x <= level + CELL;
    }
    
    /**
     * Spans the sign, the icon and the caption: x runs up to level_ * 16 + 32 + length_, with the
     * same edge rule as isExpansionArea.
     */
    private boolean containsPoint(final Point p) {
        if(!isVisibleInTree()) {
            return false;
        }
        final int level = level_ * CELL;
        final int pos = position_ * CELL;
        return p.y > pos && p.y <= pos + CELL &&
                p.x > level && p.x <= level + 2 * CELL + length_;
    }
    
    /**
     * Starting from -1 gives the first visible row the number 0. The size goes to this node's
     * listener, not to the root's.
     */
    private void validate() {
        AwtTreeNode root = this;
        while(!root.isRoot()) {
            root = root.getParent();
        }
        final LocalDimension d = new LocalDimension();
        root.rebuild(d, -1);
        listener_.updateSize(d.width, d.height);
    }
    
    /**
     * Pre-order numbering: each visible non-root node takes the next row, and its children follow.
     * A hidden node returns pos unchanged and skips its subtree, whose stale positions
     * isVisibleInTree keeps out of painting and hit tests. d grows to the widest caption plus
     * indent and to the bottom of the last row; for example, a 50-pixel caption at level 1, row 4
     * gives width 98 and height 80.
     */
    private int rebuild(final LocalDimension d, int pos) {
        if(!isVisibleInTree()) {
            return pos;
        }
        if(!isRoot()) {
            position_ = ++pos;
            // Uses SizeManager's shared metrics, since layout has no Graphics to measure with.
            final int stringWidth = SizeManager.getStringLength(caption_);
            d.update(stringWidth + (level_ + 2) * CELL, (position_ + 1) * CELL);
        }
        final Enumeration it = children_.elements();
        while(it.hasMoreElements()) {
            final AwtTreeNode child = (AwtTreeNode) it.nextElement();
            pos = child.rebuild(d, pos);
        }
        return pos;
    }
    
    void paint(final Graphics g) {
        if(!isVisibleInTree()) {
            return;
        }
        if(!isRoot()) {
            paintImages(g);
            final int x = (level_ + 2) * CELL;
            final int y = position_ * CELL;
            // Refreshes length_ from the drawing font; select, deselect and containsPoint reuse
            // this value.
            length_ = g.getFontMetrics().stringWidth(caption_);
            if(isSelected_) {
                g.setColor(selectionColor_);
                g.fillRect(x, y, length_, CELL);
                g.setColor(textColor_);
            }
            g.drawString(caption_, x, y + CELL - 4);
        }
        final Enumeration it = children_.elements();
        while(it.hasMoreElements()) {
            final AwtTreeNode child = (AwtTreeNode) it.nextElement();
            child.paint(g);
        }
    }
    
    /**
     * The sign cell at level_ * 16 is drawn only for expandable nodes, and the icon cell lies 16
     * pixels to its right. clearRect wipes each cell first so an old image does not show through,
     * and a null image leaves its cell untouched.
     */
    private void paintImages(final Graphics g) {
        final int x = level_ * CELL;
        final int y = position_ * CELL;
        if(isExpandable_) {
            final Image img = isExpanded() ? images_.minusIcon : 
                                             images_.plusIcon;
            if(img != null) {
                g.clearRect(x, y, CELL, CELL);
                g.drawImage(img, x, y, null);
            }
        }
        final Image img = isExpanded() ? images_.expandedIcon :
                                         images_.collapsedIcon;
        if(img != null) {
            g.clearRect(x + CELL, y, CELL, CELL);
            g.drawImage(img, x + CELL, y, null);
        }
    }

    /**
     * The root keeps -1, so its children get level 0 and their sign cell starts at x 0.
     */
    private int level_ = -1;

    /**
     * Row index among visible nodes; stays at MAX_VALUE until a rebuild reaches this node.
     */
    private int position_ = Integer.MAX_VALUE;

    /**
     * Caption width in pixels from the last paint; 0 until then.
     */
    private int length_ = 0;

    private final Color backgroundColor_ = Color.white;

    private final Color textColor_ = Color.black;
    
    private final Color selectionColor_ = Color.lightGray;

    /**
     * Pixel size of a row and of each indent level.
     */
    private static final int CELL = 16;
    
    /**
     * Keeps the running maximum width and height, starting from Dimension's 0 by 0.
     */
    private class LocalDimension extends Dimension {
        
        public void update(final int width, final int height) {
            if(width > this.width) {
                this.width = width;
            }
            if(height > this.height) {
                this.height = height;
            }
        }
        
    }
    
}
