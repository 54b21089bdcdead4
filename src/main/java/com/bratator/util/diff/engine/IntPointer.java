/*
 * Offset view into an Ints buffer: at, setAt and incAt add index_ to the given index, and inc
 * moves the offset. Copies share the same Ints, so a write through one is seen by the other.
 */
package com.bratator.util.diff.engine;

public class IntPointer {

    /**
     * Leaves ints_ null, so assign must be called before any access.
     */
    public IntPointer() {
        assign((Ints)null, 0);
    }

    public IntPointer(IntPointer pointer) {
        assign(pointer);
    }

    public void assign(Ints ints) {
        assign(ints, 0);
    }

    public void assign(IntPointer pointer) {
        assign(pointer.ints_, pointer.index_);
    }

    public void setAt(int index, int value) {
        ints_.setAt(index_ + index, value);
    }

    public int at(int index) {
        return ints_.at(index_ + index);
    }

    public void incAt(int index) {
        ints_.incAt(index_ + index);
    }

    public void inc(int count) {
        index_ += count;
    }

    private void assign(Ints ints, int index) {
        ints_ = ints;
        index_ = index;
    }

    private Ints ints_;
    private int index_;
}
