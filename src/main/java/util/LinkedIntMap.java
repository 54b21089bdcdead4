/*
 * Keeps int-keyed entries in a caller-controlled order: a circular doubly linked list closed by a
 * sentinel root node holds the order, and an IntMap from key to node gives lookup. Inserts splice
 * a node into the ring and then index it. Removals unlink the node first and clear the index entry
 * only when it still names that node. The sentinel's key 0 is never put in the index, so entries
 * may also use key 0.
 */
package util;

import java.util.Iterator;

public class LinkedIntMap<V> {
    public static class Node<V> {
        Node(int _key, V _data, Node<V> _prev, Node<V> _next) {
            key = _key;
            data = _data;
            prev = _prev;
            next = _next;
        }
        public int key;
        public V data;
        public Node<V> prev;
        public Node<V> next;

    }

    public LinkedIntMap() {
        root_ = new Node<V>(0, null, null, null);
        root_.prev = root_;
        root_.next = root_;
        size_ = 0;
    }

    public Node<V> putAtBegin(int key, V data) {
        return putAfter(root_, key, data);
    }

    public Node<V> putAtEnd(int key, V data) {
        return putBefore(root_, key, data);
    }

    /**
     * A null node appends before root_, which puts it at the end. Inserting an existing key adds
     * another node; the index then names the newest, while the older node stays in the order and
     * is counted by size.
     */
    public Node<V> putAfter(Node<V> node, int key, V data) {
        if (node == null)
            return putBefore(root_, key, data);
        else {
            Node<V> newNode = new Node<V>(key, data, node, node.next);
            node.next.prev = newNode;
            node.next = newNode;
            map_.put(key, newNode);
            ++size_;
            return newNode;
        }
    }

    /**
     * A null node inserts right after root_, which puts it at the front.
     */
    public Node<V> putBefore(Node<V> node, int key, V data) {
        if (node == null)
            return putAfter(root_, key, data);
        else {
            Node<V> newNode = new Node<V>(key, data, node.prev, node);
            node.prev.next = newNode;
            node.prev = newNode;
            map_.put(key, newNode);
            ++size_;
            return newNode;
        }
    }

    /**
     * Unlinking nulls the node's links, which is how a repeated call detects that the node is
     * already gone; the index is cleared only if it still maps the key to this node.
     */
    public void removeNode(Node<V> node) {
        // node already removed
        if (node.next == null)
            return;

        node.prev.next = node.next;
        node.next.prev = node.prev;

        node.prev = null;
        node.next = null;
        if (map_.get(node.key) == node)
            map_.remove(node.key);
        --size_;
    }

    /**
     * root_.prev is the last entry; on an empty ring it is root_ itself, which gives null.
     */
    public V removeLast() {
        Node<V> node = root_.prev;
        if (node == root_)
            return null;

        removeNode(node);
        return node.data;
    }

    public Node<V> getNode(int key) {
        return map_.get(key);
    }

    public V get(int key) {
        Node<V> node = map_.get(key);
        return (node != null ? node.data : null);
    }

    public int size() {
        return size_;
    }

    /**
     * These iterators are raw, so next() yields Object and callers must cast each element to
     * Node<V>.
     */
    public Iterator iterator() {
        return new Iter(root_);
    }

    public Iterator iterator(Node<V> node) {
        return new Iter(node);
    }

    public Iterator reverse_iterator() {
        return new RevIter(root_);
    }

    public Iterator reverse_iterator(Node<V> node) {
        return new RevIter(node);
    }

    /**
     * Walks forward from the node after the given one until it meets root_, so neither the start
     * node nor the sentinel is returned while hasNext is respected.
     */
    private class Iter implements Iterator {
        Iter(Node<V> node) {
            node_ = node.next;
        }
        @Override
		public boolean hasNext() {
            return node_ != root_;
        }
        @Override
		public Object next() {
            Node ret = node_;
            node_ = node_.next;
            return ret;
        }
        @Override
		public void remove() {
            throw new UnsupportedOperationException();
        }

        private Node<V> node_;
    }
    private class RevIter implements Iterator {
        RevIter(Node<V> node) {
            node_ = node.prev;
        }
        @Override
		public boolean hasNext() {
            return node_ != root_;
        }
        @Override
		public Object next() {
            Node<V> ret = node_;
            node_ = node_.prev;
            return ret;
        }
        @Override
		public void remove() {
            throw new UnsupportedOperationException();
        }

        private Node<V> node_;
    }

    private int                         size_;
    private Node<V>                     root_;
    private IntMap<Node<V> >            map_ = new IntMap<Node<V> >();
}
