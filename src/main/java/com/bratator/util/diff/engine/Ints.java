/*
 * Integer storage with two backends: createInts keeps sizes up to 65536 in memory and pages larger
 * ones to a temporary file.
 */
package com.bratator.util.diff.engine;

public abstract class Ints {

    public static Ints createInts(int size) {
        // A size of exactly 65536 still gets an array.
        if (size > IntsOnFile.ARRAY_MAX_SIZE) {
            return new IntsOnFile(size);
        } else {
            return new IntsOnArray(size);
        }

    }

    public abstract int length();

    public abstract void setAt(int index, int value);

    public abstract int at(int index);
    
    public abstract void incAt(int index);

}
