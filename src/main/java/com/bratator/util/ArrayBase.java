/*
 * Supplies a factory whose IArray results are backed by Array instances.
 */
package com.bratator.util;

public abstract class ArrayBase<T> implements IArray<T>
{
    public static <T> IArray<T> newArray()
    {
        return new Array<T>();
    }
}
