/*
 * Growable list of primitive ints, kept in an array with a separate count so values are stored
 * without boxing. add doubles the array when it is full. set rejects indexes at or past the count,
 * and truncateAfter lowers the count without clearing slots. clone copies the array so the two
 * lists are independent.
 */
package com.bratator.util;

public class IntArrayList implements Cloneable {
    private int[] list_;
    private int   size_;

    private static final int INITIAL = 32;

    public IntArrayList() {
        this(INITIAL);
    }

    public IntArrayList(int capacity) {
        list_ = new int[capacity];
        size_ = 0;
    }

    private IntArrayList(IntArrayList r) {
        list_ = r.list_.clone();
        size_ = r.size_;
    }

    public void add(int v) {
        ensureCapacity();
        list_[size_++] = v;
    }

    public int get(int i) {
        return list_[i];
    }

    public int set(int i, int val) {
        if (i >= size_)
            throw new ArrayIndexOutOfBoundsException(i);
        final int prev = list_[i];
        list_[i] = val;
        return prev;
    }

    private void ensureCapacity() {
        if (size_+1 > list_.length) {
            // Math.max covers a zero capacity: new IntArrayList(0) grows to 1 slot on the first
            // add, then to 2, 4 and so on.
            final int[] tmp = new int[Math.max(1, list_.length * 2)];
            System.arraycopy(list_, 0, tmp, 0, size_);
            list_ = tmp;
        }
    }

    public int length() {
        return size_;
    }

    public void truncateAfter(int i) {
        if (i < 0 || i >= size_)
            throw new ArrayIndexOutOfBoundsException(i);
        // Keeps elements 0..i; e.g. size 5 with truncateAfter(2) leaves size 3, and later adds
        // overwrite the old slots.
        size_ = i+1;
    }

    public boolean isEmpty() { return size_ == 0; }

    /**
     * On an empty list this asks for index -1 and throws ArrayIndexOutOfBoundsException.
     */
    public int getLast() { return get(length()-1); }

    public Object clone() {
        return new IntArrayList(this);
    }
}
