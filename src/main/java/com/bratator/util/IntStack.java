/*
 * Last-in-first-out stack of primitive ints. top_ holds the index of the top element and is -1
 * when empty, so size is top_+1. push grows the array by doubling, and peek and pop throw
 * EmptyStackException on an empty stack.
 */
package com.bratator.util;

import java.util.EmptyStackException;

public class IntStack {
    public static final int MINSIZE = 10;
    private int[] stack_;
    private int   top_;

    public IntStack() {
        this(MINSIZE);
    }

    public IntStack(int initialSize) {
        // Requests below MINSIZE, including zero or negative, are raised to 10, so doubling never
        // starts from an empty array.
        stack_ = new int[initialSize > MINSIZE? initialSize : MINSIZE];
        top_   = -1;
    }

    public int peek() {
        if (top_ < 0)
            throw new EmptyStackException();
        return stack_[top_];
    }

    public void push(int o) {
        // Asks for room at top_+1, so one doubling suffices; e.g. with 10 slots and top_ at 9,
        // index 10 grows the array to 20.
        ensureCapacity(top_+1);
        stack_[++top_] = o;
    }

    public int pop() {
        int v = peek();
        top_--;
        return v;
    }

    public boolean isEmpty() {
        return top_ == -1;
    }

    public int size() {
        return top_ + 1;
    }

    public void ensureCapacity(int i) {
        if (i >= stack_.length) {
            final int tmp[] = new int[stack_.length * 2];
            System.arraycopy(stack_, 0, tmp, 0, stack_.length);
            stack_ = tmp;
        }
    }
}
