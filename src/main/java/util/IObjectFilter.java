/*
 * Predicate over objects of type T that decides whether each one is suitable.
 */
package util;

public interface IObjectFilter <T> {
    boolean isSuitableObject(T object);
}
