/*
 * Keeps entries in an order the caller controls, using a circular doubly linked list for the order
 * and a HashMap from key to node for lookup. A sentinel root node closes the ring: its next is the
 * first entry and its prev is the last, so no insert or removal treats the ends specially. Each
 * put splices a node into the ring and then indexes it. removeNode unlinks the node and clears the
 * index entry only if that entry still names the node. Callers keep the returned Node handles to
 * insert next to an entry, remove it, or iterate from it.
 */
package util;

import java.util.HashMap;
import java.util.Iterator;

public class LinkedHashMap<K, V> implements Iterable<LinkedHashMap.Node<K,V> > {
    public static class Node<K, V> {
        Node(K _key, V _data, Node<K, V> _prev, Node<K, V> _next) {
            key = _key;
            data = _data;
            prev = _prev;
            next = _next;
        }
        public K        key;
        public V        data;
        public Node<K, V>   prev;
        public Node<K, V>   next;

    }

    /**
     * An empty map is root_ linked to itself on both sides; root_ carries no entry and is never
     * indexed.
     */
    public LinkedHashMap() {
        root_ = new Node<K, V>(null, null, null, null);
        root_.prev = root_;
        root_.next = root_;
        size_ = 0;
    }

    public Node<K, V> putAtBegin(K key, V data) {
        return putAfter(root_, key, data);
    }

    public Node<K, V> putAtEnd(K key, V data) {
        return putBefore(root_, key, data);
    }

    /**
     * Splices the new node between node and its successor; a null node appends at the end instead.
     * A duplicate key still adds a second node: the index then points to the newest, while the
     * older node stays in the ring and is counted in size.
     */
    public Node<K, V> putAfter(Node<K, V> node, K key, V data) {
        if (node == null)
            return putBefore(root_, key, data);
        else {
            Node<K, V> newNode = new Node<K, V>(key, data, node, node.next);
            node.next.prev = newNode;
            node.next = newNode;
            map_.put(key, newNode);
            ++size_;
            return newNode;
        }
    }

    /**
     * Mirror of putAfter, splicing in front of node; a null node inserts at the front, right after
     * root_.
     */
    public Node<K, V> putBefore(Node<K, V> node, K key, V data) {
        if (node == null)
            return putAfter(root_, key, data);
        else {
            Node<K, V> newNode = new Node<K, V>(key, data, node.prev, node);
            node.prev.next = newNode;
            node.prev = newNode;
            map_.put(key, newNode);
            ++size_;
            return newNode;
        }
    }

    /**
     * Unlinking sets both links to null, so a null next marks a node that was already removed, and
     * a second call does nothing.
     */
    public void removeNode(Node<K, V> node) {
        // node already removed
        if (node.next == null)
            return;

        node.prev.next = node.next;
        node.next.prev = node.prev;

        node.prev = null;
        node.next = null;
        // The index entry is dropped only if it still refers to this node, so removing an older
        // duplicate leaves the newer one findable.
        if (map_.get(node.key) == node)
            map_.remove(node.key);
        --size_;
    }

    /**
     * Returns null both when the map is empty and when the last node's data is null.
     */
    public V removeLast() {
        Node<K, V> node = root_.prev;
        if (node == root_)
            return null;

        removeNode(node);
        return node.data;
    }

    public Node<K, V> getNode(K key) {
        return map_.get(key);
    }

    public V get(K key) {
        Node<K, V> node = map_.get(key);
        return (node != null ? node.data : null);
    }

    public int size() {
        return size_;
    }

    public Iterator<Node<K,V> > iterator() {
        return new Iter(root_);
    }

    public Iterator<Node<K,V> > iterator(Node<K, V> node) {
        return new Iter(node);
    }

    public Iterator<Node<K,V> > reverse_iterator() {
        return new RevIter(root_);
    }

    public Iterator<Node<K,V> > reverse_iterator(Node<K, V> node) {
        return new RevIter(node);
    }

    /**
     * Starts at the node after the given one and stops on reaching root_ again, so iterator(node)
     * lists only the entries after node; RevIter does the same backwards.
     */
    private class Iter implements Iterator<Node<K,V> > {
        Iter(Node<K, V> node) {
            node_ = node.next;
        }
        @Override
		public boolean hasNext() {
            return node_ != root_;
        }
        @Override
		public Node<K, V> next() {
            Node<K, V> ret = node_;
            node_ = node_.next;
            return ret;
        }
        @Override
		public void remove() {
            throw new UnsupportedOperationException();
        }

        private Node<K, V> node_;
    }
    private class RevIter implements Iterator<Node<K,V> > {
        RevIter(Node<K, V> node) {
            node_ = node.prev;
        }
        @Override
		public boolean hasNext() {
            return node_ != root_;
        }
        @Override
		public Node<K, V> next() {
            Node<K, V> ret = node_;
            node_ = node_.prev;
            return ret;
        }
        @Override
		public void remove() {
            throw new UnsupportedOperationException();
        }

        private Node<K, V> node_;
    }

    private int                         size_;
    private Node<K, V>                  root_;
    private HashMap<K, Node<K, V> >     map_ = new HashMap<K, Node<K, V> >();
}
