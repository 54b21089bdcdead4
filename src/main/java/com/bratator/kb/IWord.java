/*
 * A data object whose text lookup may throw.
 */
package com.bratator.kb;

public interface IWord extends IDataObject {
    public String getText() throws Exception;
}
