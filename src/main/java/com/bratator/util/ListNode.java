/*
 * Each node starts linked to itself, so a lone node forms a one-element circle, and unlink
 * restores that state. When one node stands for the end of a list, tail() is that node and head()
 * is the node after it. Each insert splices a node between two neighbours and updates both of
 * them.
 */
package com.bratator.util;

/**
* a data element used to maintain a doubly linked list with head element
*/
class ListNode<K, V> {
    private ListNode<K, V> next_;
    private ListNode<K, V> prev_;

    K key;
    V value;

    public ListNode(K key, V value) {
        this.key = key;
        this.value = value;
        next_  = this;
        prev_  = this;
    }

    public ListNode<K, V> next() {
        return next_;
    }

    public ListNode<K, V> prev() {
        return prev_;
    }

    public ListNode<K, V> head() {
        return next_;
    }

    public ListNode<K, V> tail() {
        return this;
    }

    public void unlink() {
        prev_.next_ = next_;
        next_.prev_ = prev_;
        prev_ = this;
        next_ = this;
    }

    /**
     * Expects this node to be self-linked, as after construction or unlink; a node still in
     * another list would leave its old neighbours pointing at it.
     */
    public void insertAfter(ListNode<K, V> prev) {
        next_ = prev.next_;
        prev_ = prev;
        next_.prev_ = this;
        prev_.next_ = this;
    }

    /**
     * Same precondition as insertAfter; this node ends up directly before next.
     */
    public void insertBefore(ListNode<K, V> next) {
        prev_ = next.prev_;
        next_ = next;
        prev_.next_ = this;
        next_.prev_ = this;
    }
}
