/*
 * A data object with an id and a title whose lookup may throw.
 */
package com.bratator.kb;

public interface IAddress extends IDataObject {
    public String getTitle() throws Exception;
}
