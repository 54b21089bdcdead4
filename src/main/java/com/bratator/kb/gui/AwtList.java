/*
 * An AWT panel that shows a hierarchy of captions as an indented, scrollable list and turns mouse
 * clicks and arrow or Enter keys into selection and activation events for a single
 * IAwtListEventListener. addNode attaches a node under its parent or the root, registers this
 * panel as the node's listener and renumbers the whole list from the root. Renumbering reports the
 * size the list needs through updateSize, and paint later applies that size and re-lays out the
 * parent. A node's select calls back nodeSelected, which keeps the one current selection in
 * selection_ and fires NODE_CLICKED, while execNode and execSelection fire NODE_DOUBLE_CLICKED.
 * The parent must be a ScrollPane once keyboard scrolling is used.
 */
package com.bratator.kb.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Класс реализующий интерактивный список заголовков.
 */
public class AwtList extends Panel implements AwtListNode.IEventListener {

    /**
     * A null layout manager means nothing lays this panel out; its size is set explicitly in paint
     * from the size recorded by updateSize.
     */
    public AwtList() {
        super(null);
        // The root must have this listener before the first addNode, because rebuildList calls
        // listener_.updateSize on the root.
        root_.setListener(this);
        sizeManager_ = new SizeManager();
        scrollManager_ = new ScrollManager();
        // EMPTY stands in until setListener is called, so notifyListeners can dispatch without a
        // null check.
        listener_ = IAwtListEventListener.EMPTY;
        addKeyEventHandler();
    }
    
    public synchronized void setListener(IAwtListEventListener el) {
        listener_ = el;
    }

    /**
     * Добавляет новый узел в список
     *
     * @param caption текст заголовка
     * @param parent parent узел. Если parent == null - новый узел вставляется
     *               в корень списка
     * @param context контекст нового узла
     */
    public synchronized AwtListNode addNode(String caption,
            AwtListNode parent,
            IAwtNodeContext context) {

        // A null caption becomes "" inside the node, and such a node is then skipped by
        // itemsCount.
        AwtListNode newNode = AwtListNode.AwtListNodeFactory.createNode(caption ,context);
        if (parent != null) {
            parent.addChildNode(newNode);
        }
        else {
            root_.addChildNode(newNode);
        }
        // AwtListNode.select calls listener_.nodeSelected, so a node without this listener cannot
        // be selected.
        newNode.setListener(this);
        // Positions are assigned depth first, starting at -1 for the root, so top-level nodes
        // begin at 0. For two top-level nodes "Ab" and "Cde", the reported width is the largest of
        // level*16+length*8, which is 24 from "Cde". The height is (last position+3)*16, which is
        // 64.
        root_.rebuildList(); //полностью перестраиваем список
        repaint();

        return newNode;
    }

    /**
     * Возвращает корневой узел списка
     * 
     * @return корневой узел списка
     */
    public AwtListNode getRoot() {
        // This returns the live root, so nodes added through it bypass rebuildList and repaint.
        return root_;
    }

    /**
     * Выбирает узел списка
     *
     * @param node выбираемый узел оглавления
     */
    public synchronized void selectNode(AwtListNode node) {
        // select returns at once for a node that is already selected. getGraphics is null before
        // the panel is displayable, and then only the selection state changes.
        node.select(getGraphics());
    }

    public void paint(Graphics g) {

        // The parent's size is the visible window, so paint needs the panel to already be inside
        // its container.
        Dimension pd = getParent().getSize();
        scrollManager_.setWindowSize(pd.width, pd.height);

        // The pending size is applied once and then released, and the parent is re-laid out so the
        // ScrollPane's scrollbars match the new size.
        if (sizeManager_.needResize()) {
            setSize(sizeManager_.width(), sizeManager_.height());
            sizeManager_.release();
            getParent().doLayout(); //заставляем перерисоваться scrollpane
        }

        root_.paint(g); //рекурсивно перерисовываем список
    }

    /**
     * Calling paint directly skips the default background clear.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public AwtListNode getSelection() {
        return selection_;
    }

    public boolean hasSelection() {
        return selection_ != null;
    }

    /**
     * Отменяет выбор текущего узла.
     */
    public synchronized void clearSelection() {
        if (selection_ != null) {
            // deselect paints the caption's box white again, erasing the grey highlight.
            selection_.deselect(getGraphics());
            selection_ = null;
        }
    }

    public synchronized void clearList() {
        // This removes nodes recursively and drops each removed node's listener; the recorded size
        // is left unchanged.
        root_.removeChildren();
        selection_ = null;
    }

    /**
     * Возвращает количество элементов списка с непустым заголовком.
     */
    public int itemsCount() {
        // A child with an empty caption is skipped together with its whole subtree. For children
        // "A" (holding "B") and "" (holding "C"), the count is 2.
        return root_.getItemsCount();
    }

    public boolean hasContent() {
        return (!root_.getChildren().isEmpty());
    }

    /**
     * This is the callback from AwtListNode.select. It is never reached for the node already
     * selected, because select returns early for it.
     */
    public void nodeSelected(AwtListNode node) {
        if (selection_ != null) {
            selection_.deselect(getGraphics());
        }
        selection_ = node;
        notifyListeners(NODE_CLICKED, node, null);
    }

    /**
     * Activation leaves the selection unchanged.
     */
    public synchronized void execNode(AwtListNode node, String paramString) {
        notifyListeners(NODE_DOUBLE_CLICKED, node, paramString);
    }

    public synchronized void execSelection() {
        if (selection_ == null)
            return;

        notifyListeners(NODE_DOUBLE_CLICKED, selection_, null);
    }

    /**
     * This only records the size; the next paint applies it.
     */
    public void updateSize(int width, int height) {
            sizeManager_.updateSize(width, height);
    }

    /**
     * Only vertical scrolling is done, since x stays 0. The cast fails unless the parent is a
     * ScrollPane.
     */
    private void updateScrollPosition() {
        if (scrollManager_.needUpdateScroller()) {
            ScrollPane sp = (ScrollPane)getParent();
            sp.setScrollPosition(0, scrollManager_.getScrollPosition());
            sp.doLayout(); //заставляем перерисоваться scrollpane
        }
    }


    private void notifyListeners (int event_code, AwtListNode node,
            String paramString) {

        // Unknown event codes are ignored.
        switch (event_code) {
            case NODE_CLICKED:
                listener_.nodeSelected(node, paramString);
                break;
            case NODE_DOUBLE_CLICKED:
                listener_.nodeDoubleClicked(node, paramString);
                break;
        }
    }

    private void addKeyEventHandler() {
        addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {}
            public void keyReleased(KeyEvent e) {}

            public synchronized void keyPressed(KeyEvent e) {

                if (selection_ == null) {
                    if (!hasContent())
                        return;
                    // With nothing selected, any key first selects the first top-level node.
                    // select() reports back through nodeSelected, which sets selection_, so the
                    // switch below sees a non-null selection. With no top-level node the key is
                    // ignored.
                    selectNode((AwtListNode)root_.getChildren().elementAt(0));
                }

                // UP and LEFT act the same, as do DOWN and RIGHT, because list nodes cannot be
                // collapsed.
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ENTER:
                        execNode(selection_, null);
                        break;

                    case KeyEvent.VK_UP:
                    case KeyEvent.VK_LEFT: {
                            // The previous node is the previous sibling's deepest last descendant,
                            // or else the parent. From the first top-level node it wraps to the
                            // deepest last node.
                            AwtListNode left = selection_.
                                                getPreviousVisibleNeighbor();
                            selectNode(left);
                            // The alignment is set before setSelection. The position is in pixels
                            // (position*16), so position 5 gives 80.
                            scrollManager_.setScrollAlignment(ScrollManager.TOP); // прокрутка вверх
                            scrollManager_.setSelection(left.getPosition());
                            updateScrollPosition();
                            break;
                    }

                    case KeyEvent.VK_DOWN:
                    case KeyEvent.VK_RIGHT: {
                            // The next node is the first child, or else the next sibling of the
                            // nearest ancestor that has one. At the end it wraps to the first
                            // top-level node.
                            AwtListNode right = selection_.
                                                getNextVisibleNeighbor();
                            selectNode(right);
                            scrollManager_.setScrollAlignment(ScrollManager.BOTTOM); // прокрутка вниз
                            scrollManager_.setSelection(right.getPosition());
                            updateScrollPosition();
                            break;
                    }
                }
            }
        });

        addMouseListener(new MouseListener() {

            public synchronized void mouseClicked(MouseEvent e) {
                Point point = e.getPoint();
                // Hit-testing uses caption widths measured in the last paint, so nothing matches
                // before the first paint. At level 1, position 2 and width 40, x 17..56 and y
                // 33..48 hit.
                AwtListNode suitable = root_.getNodeAtPoint(point);
                if (suitable != null) {
                    // A click count of 2 or more activates the node without selecting it.
                    if (e.getClickCount() == 1) {
                        selectNode(suitable);
                    }
                    else {
                        execNode(suitable, null);
                    }
                }
                // Focus is requested so later arrow keys reach this panel's key listener.
                requestFocus();
            }
            public void mousePressed(MouseEvent e) {}
            public void mouseReleased(MouseEvent e){}
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}
        });
    }

    /**
     * The root is created at field initialisation, before the constructor body runs; it has level
     * -1 and an empty caption.
     */
    private AwtListNode root_ = AwtListNode.AwtListNodeFactory.createRoot();
    private AwtListNode selection_;
    private IAwtListEventListener listener_;
    private final SizeManager sizeManager_;
    private final ScrollManager scrollManager_;

    private final static int NODE_CLICKED = 0;
    private final static int NODE_DOUBLE_CLICKED = 1;

}
