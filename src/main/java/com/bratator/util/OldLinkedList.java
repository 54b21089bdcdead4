/*
 * Circular doubly linked list of objects around a sentinel node, root_, whose value is null; an
 * empty list has root_ pointing to itself both ways. add appends just before root_. The Iterator
 * walks forward from root_ until it returns to it. splice moves another list's nodes onto the end
 * in constant time.
 */
package com.bratator.util;

public class OldLinkedList {
    private Node root_ = new Node(null);
    private int  size_;

    /**
     * Iterator over this class
     */
    public class Iterator {
        public boolean hasNext() {
            return current_.next != root_;
        }

        public Object next() {
            current_ = current_.next;
            return current_.o;
        }

        public void remove() {
            // Unlinks the node that next last returned; current_ keeps its own next pointer, so
            // iteration carries on. Call next first, because current_ starts at root_.
            current_.prev.next = current_.next;
            current_.next.prev = current_.prev;
            size_--;
        }

        private Node current_ = root_;
    }

    public OldLinkedList() {
        // Needed because root_ is created with null prev and next.
        clear();
    }

    public int size() {
        return size_;
    }

    public boolean isEmpty() {
        return size_ == 0;
    }

    public void add(Object o) {
        Node newNode = new Node(o);
        root_.prev.next = newNode;
        newNode.prev = root_.prev;
        newNode.next = root_;
        root_.prev = newNode;
        size_++;
    }

    public Iterator iterator() {
        return new Iterator();
    }

    public void clear() {
        root_.next = root_.prev = root_;
        size_ = 0;
    }

    public void splice(OldLinkedList l) {
        if (l.isEmpty())
            return;
        root_.prev.next = l.root_.next;
        l.root_.next.prev = root_.prev;
        l.root_.prev.next = root_;
        root_.prev = l.root_.prev;
        size_ += l.size_;
        // Clearing l leaves its nodes belonging to this list alone; e.g. [a, b] spliced with [c]
        // gives [a, b, c], size 3, and an empty l.
        l.clear();
    }

    private static class Node {
        private Object o;
        private Node prev;
        private Node next;

        public Node(Object o) {
            this.o = o;
        }
    }
}
