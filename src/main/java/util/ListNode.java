/*
 * Provides a circular doubly linked ring of nodes, each holding one object. A fresh node links to
 * itself, which makes a lone node an empty ring. Nodes join a ring with insertAfter or
 * insertBefore and leave it with unlink, which restores the self-loop so they can be inserted
 * again.
 */
package util;

public class ListNode {
    public ListNode (Object o) {
        this.object_ = o;
        this.next_ = this;
        this.prev_ = this;
    }

    /*
     * Accessor
     */
    public Object get() { return this.object_; }

    public ListNode next() { return this.next_; }

    public ListNode prev() { return this.prev_; }

    /**
     * head() is the node after this one and tail() is this node itself, so inserting before tail()
     * adds at the end of the ring and inserting after it adds at the front.
     */
    public ListNode head() { return this.next_; }

    public ListNode tail() { return this; }

    
    /*
     * Mutator
     */
    public void unlink() {
	// The neighbours are joined first, then the node points to itself again; unlinking a lone node
	// leaves it unchanged.
	this.prev_.next_ = this.next_;
	this.next_.prev_ = this.prev_;

	this.prev_ = this;
	this.next_ = this;
    }

    /** 'prev <- this -> current' */
    public void insertAfter (ListNode prev) {
	// The node must not be in another ring; its own links are set from prev first, then both
	// neighbours are patched to point at it.
	this.next_ = prev.next_;
	this.prev_ = prev;
	this.next_.prev_ = this;
	this.prev_.next_ = this;
    }
    
    /** 'current <- this -> next' */
    public void insertBefore (ListNode next) {
	this.prev_ = next.prev_;
	this.next_ = next;
	this.prev_.next_ = this;
	this.next_.prev_ = this;
    }

    /**
     * After the three inserts the ring runs List, Head, Tail, Middle; each loop prints until it
     * returns to list, so the object of list is printed last.
     */
    public static void main (String [] args) {
	ListNode list = new ListNode ("List");
	ListNode newNode = new ListNode ("Tail");
	newNode.insertAfter (list.tail ());
	newNode = new ListNode ("Middle");
	newNode.insertBefore (list.tail ());
	newNode = new ListNode ("Head");
	newNode.insertBefore (list.head ());

	newNode = list;
	do {
	    newNode = newNode.next ();
	    System.out.println (newNode.get ());
	} while (newNode != list.tail ());

	System.out.println ("--");

	list.head ().unlink ();

	newNode = list;
	do {
	    newNode = newNode.next ();
	    System.out.println (newNode.get ());
	} while (newNode != list.tail ());

	System.out.println ("--");

	list.tail ().unlink ();
	
	new ListNode ("Tail2").insertAfter (list.tail ());

	newNode = list;
	do {
	    newNode = newNode.next ();
	    System.out.println (newNode.get ());
	} while (newNode != list.tail ());
    }

    private Object  object_;
    private ListNode next_;
    private ListNode prev_;
}
