/*
 * Creates pooled objects and reports whether its objects may be reused.
 */
package util;

public interface IPooledObjectFactory {
    IPooledObject createPooledObject() throws Exception;
    boolean isReusable();
}
