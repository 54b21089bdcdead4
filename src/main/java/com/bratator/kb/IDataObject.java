/*
 * The base for data objects, exposing a numeric long id.
 */
package com.bratator.kb;

public interface IDataObject {
    long getId();
}
