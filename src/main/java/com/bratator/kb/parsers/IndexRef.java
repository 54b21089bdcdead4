/*
 * Pairs an index key name with the path it refers to.
 */
package com.bratator.kb.parsers;

public class IndexRef {
    /**
     * Key name
     */
    public String name;

    /**
     * Path
     */
    public String path;

    public IndexRef(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
