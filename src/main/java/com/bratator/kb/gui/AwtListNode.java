package com.bratator.kb.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Класс для создания и обработки узлов списка
 *
 */
public class AwtListNode  {

    /**
     * Конструктор для создания корневого узла дерева
     */
    private AwtListNode() {
        this(null, null, true);
    }

    /**
     * Конструктор для создания узлов оглавления
     *
     * @param caption текст заголовка
     * @param context контекст узла
     * @param isRoot является ли узел корневым
     */
    private AwtListNode(String caption,
                        IAwtNodeContext context,
                        boolean isRoot) {
        caption_           = caption != null ? caption : "";
        context_           = context;
        isRoot_            = isRoot;
        children_          = new Vector();
    }

    boolean isRoot() {
        return isRoot_;
    }

    /**
     * Добавить дочерний узел
     *
     * @param node добавляемый узел
     */
    void addChildNode(AwtListNode node) {
        children_.addElement(node);
        // The root keeps the default level -1, so top-level nodes get level 0 and are drawn at x =
        // 0. Each further level indents by CELL.
        node.setLevel(level_ + 1);
        node.setParent(this);
    }

    /**
     * Возвращает первый дочерний узел
     *
     * @return первый дочерний узел
     */
    public AwtListNode getFirstChild() {
        if (!hasChildren()) {
            return null;
        }
        return (AwtListNode)children_.elementAt(0);
    }

    /**
     * Возвращает последний дочерний узел
     *
     * @return последний дочерний узел
     */
    public AwtListNode getLastChild() {
        if (!hasChildren()) {
            return null;
        }
        return (AwtListNode)children_.elementAt(children_.size() - 1);
    }

    /**
     * Возвращает предыдущий видимый дочерний узел
     *
     * @return предыдущий видимый дочерний узел
     */
    public AwtListNode getPreviousVisibleNeighbor() {
        // At the first top-level node, Up wraps to the deepest last descendant of the last
        // top-level node. Every node counts as visible here, because the list has no collapsing.
        if (getParent().isRoot() && !hasPrevNeighbor()) {
            AwtListNode current = getParent().getLastChild();
            while (current.hasChildren()) {
                current = current.getLastChild();
            }
            return current;
        }

        if (hasPrevNeighbor()) {
            AwtListNode current = getPrevNeighbor();
            while (current.hasChildren()) {
                current = current.getLastChild();
            }
            return current;
        }
        // The first child of a nested node steps back to its parent.
        return getParent();
    }

    /**
     * Возвращает следующий видимый дочерний узел
     *
     * @return следующий видимый дочерний узел
     */
    public AwtListNode getNextVisibleNeighbor() {

        if (hasChildren()) {
            return getFirstChild();
        }

        AwtListNode current = this;
        // The walk climbs until some ancestor has a next sibling. Reaching the root, or the last
        // top-level node, wraps to the first top-level node.
        while (!current.hasNextNeighbor()) {
            current = current.getParent();
            if (current.isRoot()) {
                return current.getFirstChild();
            }
            if (current.getParent().isRoot() && !current.hasNextNeighbor()) {
                return current.getParent().getFirstChild();
            }
        }
        return current.getNextNeighbor();
    }

    private AwtListNode getNextNeighbor() {
        final java.util.Vector neighbors = getParent().getChildren();
        // indexOf matches by equals, which this class does not override, so siblings are found by
        // identity. The search is linear in the sibling count.
        final int index = neighbors.indexOf(this);
        if (index != (neighbors.size() - 1)) {
            return (AwtListNode)neighbors.elementAt(index + 1);
        }
        return null;
    }

    private boolean hasNextNeighbor() {
        final java.util.Vector neighbors = getParent().getChildren();
        final int index = neighbors.indexOf(this);
        return index < (neighbors.size() - 1);
    }

    private AwtListNode getPrevNeighbor() {
        final java.util.Vector neighbors = getParent().getChildren();
        final int index = neighbors.indexOf(this);
        if (index != 0) {
            return (AwtListNode)neighbors.elementAt(index - 1);
        }
        return null;
    }

    private boolean hasPrevNeighbor() {
        final java.util.Vector neighbors = getParent().getChildren();
        final int index = neighbors.indexOf(this);
        return index > 0;
    }

    void setLevel(int level) {
        level_ = level;
    }

    void setListener(IEventListener listener) {
        listener_ = listener;
    }

    void setParent(AwtListNode parent) {
        parent_ = parent;
    }

    public IAwtNodeContext getContext()  { return context_; }
    /**
     * The position is stored in rows and returned in pixels: row 3 gives 48.
     */
    public int    getPosition()          { return position_ * CELL; }
    public String getCaption()           { return caption_;   }
    public Vector getChildren()          { return children_;  }
    public boolean hasChildren()         { return !children_.isEmpty(); }
    public AwtListNode getParent()       { return parent_; }

    /**
     * Количество потомков данного узла с непустым заголовком
     *
     * @return количество элементов
     */
    public int getItemsCount() {
        int counter = 0;
        Enumeration it = children_.elements();
        while (it.hasMoreElements()) {
            AwtListNode child = (AwtListNode)it.nextElement();
            // A child with an empty caption is skipped together with its whole subtree.
            if ("".equals(child.caption_)) {continue;}
            counter += child.getItemsCount();
            ++counter;
        }
        return counter;
    }

    void removeChildren() {
        Enumeration it = children_.elements();
        while (it.hasMoreElements()) {
            AwtListNode child = (AwtListNode)it.nextElement();
            child.removeChildren();
            child.dispose();
        }
        children_.removeAllElements();
    }

    private void dispose() {
        listener_ = null;
    }

    /**
     * Расставляет все позиции узлов списке.
     * Также вычисляет количество элементов в списке дли выяснения
     * его итоговой длины и длины самого длинного текста элемента списка
     */
    void rebuildList() {
        if (!isRoot()) return; //перестроение происходит только с корня

        LocalDimension d = new LocalDimension();
        // Starting at -1 puts the root at row -1, so its row is drawn above the visible area and
        // numbering is pre-order from 0. For example: root -1, first child 0, its child 1, second
        // child 2.
        rebuildList(-1, d);
        listener_.updateSize(d.width, d.height);
    }

    private int rebuildList(int currentPos, LocalDimension d) {
        position_ = currentPos;
        currentPos += 1;
        // Width assumes 8 pixels per character. Height keeps three spare rows below the node: row
        // 4 gives (4 + 3) * 16 = 112 pixels.
        d.update(level_ * CELL + caption_.length() * 8, (position_ + 3) * CELL);
        Enumeration it = children_.elements();
        while (it.hasMoreElements()) {
            AwtListNode n = ((AwtListNode)it.nextElement());
            currentPos = n.rebuildList(currentPos, d);
        }
        return currentPos;
    }

    void paint(Graphics g) {
        /* определяем длину выделенного элемента (попросту - длину строки).
           Используется после для отрисовки рамки вокруг строки
           и для поиска узла по точке. */
        length_ = g.getFontMetrics().stringWidth(caption_);
        final int x = level_ * CELL;
        final int y = position_ * CELL;

        if (isSelected_) {
            g.setColor(java.awt.Color.lightGray);
            g.fillRect(x, y, length_, CELL);
        }
        g.setColor(java.awt.Color.black);
        g.drawString(caption_, x, y + 12);

        Enumeration it = children_.elements();
        while (it.hasMoreElements()) {
            AwtListNode n = ((AwtListNode)it.nextElement());
            n.paint(g);
        }
    }

    /**
     * Выбор и обработка элемента списка.
     */
    void select(Graphics g) {
        // Re-selecting a selected node neither redraws nor notifies the listener.
        if (isSelected_) return;

        isSelected_ = true;
        listener_.nodeSelected(this);

        // getGraphics may return null while the component is not displayable. Then only the flag
        // changes and the listener is notified.
        if (g != null) { // если это только выбор - ничего перерисовывать и не надо
            final int x = level_ * CELL;
            final int y = position_ * CELL;

            g.setColor(java.awt.Color.lightGray);
            g.fillRect(x, y, length_, CELL);

            g.setColor(java.awt.Color.black);
            g.drawString(caption_, x, y + 12);
        }
    }

    void deselect(Graphics g) {
        isSelected_ = false;
        if (g != null) {
            final int x = level_ * CELL;
            final int y = position_ * CELL;

            g.setColor(java.awt.Color.white);
            g.fillRect(x, y, length_, CELL);

            g.setColor(java.awt.Color.black);
            g.drawString(caption_, x, y + 12);
        }
    }

   /**
    * По точке в которой был сделан клик мыши производит поиск узла. Если такой
    * узел найден, то метод возвращается (и рекурсия прекращается тоже).
    * Иначе - производится рекурсивный поиск в дочерних узлах.
    *
    * @param p позиция клика мышью
    * @return подходящий узел
    */
    AwtListNode getNodeAtPoint(Point p) {
        AwtListNode suitable = null;

        Enumeration it = children_.elements();
        while (it.hasMoreElements()) {
            final AwtListNode n = (AwtListNode)it.nextElement();
            if (n.containsPoint(p)) {
                suitable = n;
                break;
            }

            // The search is depth-first and stops at the first hit. A node is tested before its
            // children.
            suitable = n.getNodeAtPoint(p);
            if (suitable != null) {
                return suitable;
            }
        }
        return suitable;
    }

    private boolean containsPoint(Point p) {
        final int level = level_ * CELL;
        final int pos   = position_ * CELL;
        // A node covers a box open at the top and left. For level 1, row 2: x from 17 to 16 +
        // length_, y from 33 to 48.
        return p.y >  pos &&
               p.y <= pos + CELL &&
               p.x >  level &&
               p.x <= level + length_;
    }

    private final String      caption_;   //заголовок оглавления
    private IAwtNodeContext context_;  //контекст оглавления
    private final Vector      children_;  //дочерние узлы оглавления
    private final boolean     isRoot_;
    private AwtListNode       parent_;
    private IEventListener    listener_;

    private boolean isSelected_;

 // данные для позиционирования - нужны при отрисовке на экране
    private int level_    = -1, //уровень дочерности узла
                position_ = Integer.MAX_VALUE, ////позиция узла на компоненте
                length_;
    /**
     * CELL is both the row height and the indent per level.
     */
    private static int CELL = 16; //размер ячейки

    public static class AwtListNodeFactory {
        public static AwtListNode createNode(String caption,
                IAwtNodeContext context) {
            return new AwtListNode(caption, context, false);
        }

        public static AwtListNode createRoot() {
            return new AwtListNode();
        }

    }

    interface IEventListener {
        void nodeSelected(AwtListNode node);
        void updateSize(int width, int height);
    }

    private class LocalDimension extends Dimension {
        public void update(int width, int height) {
            // This keeps the largest width and height seen over the whole rebuild.
            if (width > this.width) {
                this.width = width;
            }
            if (height > this.height) {
                this.height = height;
            }
        }
    }
}
