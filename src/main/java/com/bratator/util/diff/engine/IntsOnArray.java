/*
 * In-memory Ints over a plain int array. Entries start at 0, and an index outside 0..size-1 throws
 * ArrayIndexOutOfBoundsException.
 */
package com.bratator.util.diff.engine;

public class IntsOnArray extends Ints {

    public IntsOnArray(int size) {
        ints_ = new int[size];
    }

    public int length() {
        return ints_.length;
    }

    public void setAt(int index, int value) {
        ints_[index] = value;
    }

    public int at(int index) {
        return ints_[index];
    }

    public void incAt(int index) {
        ints_[index]++;
    }

    private int[] ints_;
}
