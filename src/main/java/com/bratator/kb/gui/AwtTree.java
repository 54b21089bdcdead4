/*
 * An AWT panel that draws a tree of nodes into an offscreen image and turns keyboard and mouse
 * input into selecting, expanding and collapsing nodes. Events go to one IAwtTreeEventListener,
 * which addListener replaces. Nodes call back through AwtTreeNode.IEventListener (nodeSelected,
 * nodeExpanded, nodeCollapsed, updateSize), and this panel keeps the current selection and
 * forwards the event. update first applies a pending size from SizeManager and re-lays out the
 * parent, then paint renders the whole tree off screen and copies it over. Scroll targets go to a
 * ScrollManager and are applied to the parent ScrollPane in updateScrollPosition.
 */
package com.bratator.kb.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class AwtTree extends Panel implements AwtTreeNode.IEventListener {

    /**
     * Конструктор класса
     */
    public AwtTree() {
        // With a null layout the panel's size comes only from setSize in update.
        super(null);
        root_ = AwtTreeNode.AwtTreeNodeFactory.createRoot();
        // The root needs this listener so that callbacks for top-level changes reach this panel.
        root_.setListener(this);
        sizeManager_ = new SizeManager();
        scrollManager_ = new ScrollManager();
        // EMPTY lets notifyListeners dispatch before any listener is set.
        listener_ = IAwtTreeEventListener.EMPTY;
        addKeyEventHandler();
    }

    /**
     * Only one listener is held; a second call replaces the first.
     */
    public synchronized void addListener(IAwtTreeEventListener el) {
        listener_ = el;
    }

    /**
     * Добавляет новый узел в дерево
     *
     * @param parent parent узел. Если parent <b>null</b> - новый узел
     *        вставляется в корень дерева
     * @param name текст заголовка
     * @param context контекст нового узла
     * @param images набор изображений узла
     */
    public synchronized AwtTreeNode addNode(AwtTreeNode parent, final String name,
            final IAwtNodeContext context, ImagesBundle images) {

        // Unlike AwtList.addNode, this method itself neither repaints nor asks for a new size.
        AwtTreeNode newNode = AwtTreeNode.AwtTreeNodeFactory.createNode(name ,context, images);
        if (parent != null) {
            parent.addChildNode(newNode);
        }
        else {
            root_.addChildNode(newNode);
        }
        // New nodes need this listener so their callbacks reach this panel.
        newNode.setListener(this);

        return newNode;
    }

    /**
     * Возвращает корневой узел дерева
     *
     * @return корневой узел дерева
     */
    public AwtTreeNode getRoot() {
        return root_;
    }

    public AwtTreeNode getSelection() {
        return selection_;
    }

    public void paint(final Graphics g) {

        // The font metrics are handed to SizeManager statically on every paint, before anything
        // else in the pass.
        SizeManager.setFontMetrics(g.getFontMetrics());
        Dimension pd = getParent().getSize();
        Dimension size = getSize();
        scrollManager_.setWindowSize(pd.width, pd.height);

  // Создаем offscreen image и рисуем на нем, что бы уменьшить мерцание
  // при обновлении экрана
        if (offscreen_ == null) {
            // The image is made lazily at the current size. updateSize replaces it, and
            // createImage returns null while the panel is not displayable, which leaves it to be
            // made here later.
            offscreen_ = createImage(size.width, size.height);
        }
        Graphics offscreenGraphics = offscreen_.getGraphics();
        offscreenGraphics.setColor(Color.white);
        // The image is reused between paints, so the white fill erases the previous frame before
        // the tree is drawn again.
        offscreenGraphics.fillRect(0, 0, size.width, size.height);
        offscreenGraphics.setColor(Color.black);
        root_.paint(offscreenGraphics);
        g.drawImage(offscreen_, 0, 0, this);
        // Only this pass's Graphics is released; the image is kept for the next paint.
        offscreenGraphics.dispose();
    }

    public void update(final Graphics g) {

        // Unlike AwtList, the parent is re-laid out on every update, not only after a resize.
        if (sizeManager_.needResize()) {
            setSize(sizeManager_.width(), sizeManager_.height());
            sizeManager_.release();
        }
        getParent().doLayout(); //заставляем перерисоваться scrollpane

        // Calling paint without clearing the background, together with the offscreen image, avoids
        // flicker.
        paint(g); //рекурсивно перерисовываем дерево
    }

    public boolean hasContent() {
        return (!root_.getChildren().isEmpty());
    }

    /**
     * Метод выбирает соответствующий узел в дереве оглавления
     *
     * @param node выбираемый узел
     */
    public synchronized void selectNode(AwtTreeNode node) {
        // The root is never selectable, so a call with it does nothing.
        if (node.isRoot()) {
            return;
        }

        // The old selection is unhighlighted first. selectNode does not set selection_ itself;
        // selection_ changes only in nodeSelected and nodeCollapsed.
        if (selection_ != null) {
           selection_.deselect(getGraphics());
        }
 // раскрываем родительский узел, чтобы выбираемый узел стал видимым
        node.getParent().expand();
        node.select(getGraphics());
        repaint();
        // The target is recorded but the ScrollPane is not moved here; only the key paths call
        // updateScrollPosition.
        scrollManager_.setScrollAlignment(ScrollManager.CENTER); // без выравнивания прокрутки
        scrollManager_.setSelection(node.getPosition());
    }

    public void nodeExpanded(AwtTreeNode node) {
        repaint();
        notifyListeners(NODE_EXPANDED, node);
    }

    /**
     * The offscreen image is rebuilt at the new size so paint draws the whole tree.
     */
    public void updateSize(int width, int height) {
        sizeManager_.updateSize(width, height);
        offscreen_ = createImage(width, height);
    }

    public void nodeCollapsed(AwtTreeNode node) {
        repaint();
        // Collapsing a node that holds the selection moves the selection to the collapsed node so
        // it stays visible. selection_ is set directly here, so no NODE_SELECTED is sent, only
        // NODE_COLLAPSED.
        if (selection_ != null && selection_.isChildOf(node)) {
            selection_.deselect(getGraphics());
            node.select(getGraphics());
            selection_ = node;
        }
        notifyListeners(NODE_COLLAPSED, node);
    }

    /**
     * The old selection is unhighlighted before selection_ changes, and the new position becomes
     * the scroll target.
     */
    public void nodeSelected(final AwtTreeNode node) {
        if (selection_ != null) {
            selection_.deselect(getGraphics());
        }
        selection_ = node;
        scrollManager_.setSelection(selection_.getPosition());
        notifyListeners(NODE_SELECTED, node);
    }

    /**
     * Only vertical scrolling is done. The parent must be a ScrollPane or the cast fails.
     */
    private void updateScrollPosition() {
        if (scrollManager_.needUpdateScroller()) {
            ScrollPane sp = (ScrollPane)getParent();
            sp.setScrollPosition(0, scrollManager_.getScrollPosition());
            sp.doLayout(); //заставляем перерисоваться scrollpane
        }
    }


    private final void notifyListeners(int event_code, AwtTreeNode node) {
        // Unknown event codes are ignored.
        switch (event_code) {
            case NODE_SELECTED:
                listener_.nodeSelected(node);
                break;
            case NODE_EXPANDED:
                listener_.nodeExpanded(node);
                break;
            case NODE_COLLAPSED:
                listener_.nodeCollapsed(node);
                break;
        }
    }

    private void addKeyEventHandler() {
        addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {}
            public void keyReleased(KeyEvent e) {}

            public synchronized void keyPressed(KeyEvent e) {

                // With nothing selected, any key first selects the first top-level node. With no
                // top-level node the key is ignored.
                if (selection_ == null) {
                    if (!hasContent()) {
                        return;
                    }
                    selectNode((AwtTreeNode)root_.getChildren().elementAt(0));
                }

                switch (e.getKeyCode()) {

                    // LEFT collapses an expanded node and otherwise moves up. Calling the node's
                    // select directly skips selectNode's root check, parent expansion and repaint.
                    case KeyEvent.VK_LEFT:
                        if (selection_.isExpanded()) {
                            selection_.collapse();
                        }
                        else {
                            final AwtTreeNode left = selection_.
                                                getPreviousVisibleNeighbor();

                            left.select(getGraphics());

                            scrollManager_.setScrollAlignment(ScrollManager.TOP); // прокрутка вверх
                            scrollManager_.setSelection(left.getPosition());
                            updateScrollPosition();
                        }
                        break;

                    // UP always moves to the previous visible node, even when the selection is
                    // expanded.
                    case KeyEvent.VK_UP:
                        final AwtTreeNode left = selection_.
                                            getPreviousVisibleNeighbor();
                        left.select(getGraphics());
                        scrollManager_.setScrollAlignment(ScrollManager.TOP); // прокрутка вверх
                        scrollManager_.setSelection(left.getPosition());
                        updateScrollPosition();
                        break;

                    case KeyEvent.VK_RIGHT:
                        // RIGHT expands a node that is collapsed and expandable; otherwise it
                        // moves to the next visible node.
                        if (!selection_.isExpanded() && selection_.isExpandable()) {
                            selection_.expand();
                        }
                        else {
                            final AwtTreeNode next =
                                selection_.getNextVisibleNeighbor();
                            next.select(getGraphics());
                            scrollManager_.setScrollAlignment(ScrollManager.BOTTOM); // прокрутка вниз
                            scrollManager_.setSelection(next.getPosition());

                            updateScrollPosition();

                        }
                        break;

                    // DOWN always moves to the next visible node, with bottom alignment for
                    // scrolling.
                    case KeyEvent.VK_DOWN:
                        final AwtTreeNode right = selection_.
                                            getNextVisibleNeighbor();
                        right.select(getGraphics());

                        scrollManager_.setScrollAlignment(ScrollManager.BOTTOM); // прокрутка вниз
                        scrollManager_.setSelection(right.getPosition());

                        updateScrollPosition();
                        break;
                }
            }
        });

        addMouseListener(new MouseListener() {

            public synchronized void mouseClicked(MouseEvent e) {
                Point point = e.getPoint();
                AwtTreeNode suitable = root_.getNodeAtPoint(point);
                if (suitable != null) {
                    // A click inside the expansion area toggles the node and repaints; any other
                    // click on the node selects it. The click count is not examined.
                    if (suitable.isExpansionArea(point)) {
                        suitable.turnOverExpansion();
                        repaint();
                    }
                    else {
                        suitable.select(getGraphics());
                    }
                }
                // Focus is requested so arrow keys reach the key listener added above.
                requestFocus();
            }

            public void mousePressed(MouseEvent e) {}
            public void mouseReleased(MouseEvent e){}
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}
        });
    }

    /**
     * The root is created in the constructor and never replaced.
     */
    private final AwtTreeNode root_;
    private AwtTreeNode selection_;
    private IAwtTreeEventListener listener_;
    private final SizeManager sizeManager_;
    private final ScrollManager scrollManager_;

    /**
     * This is null until the first paint or updateSize creates it.
     */
    private Image offscreen_;

    private final static int NODE_SELECTED  = 0;
    private final static int NODE_EXPANDED  = 1;
    private final static int NODE_COLLAPSED = 2;
}
