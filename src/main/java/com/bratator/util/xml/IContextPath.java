package com.bratator.util.xml;

/**
 * Represents the path of enclosing tags of the current node in XML DOM tree.
 * 
 */
public interface IContextPath
{
    /**
     * Add an element to the end of the path
     */
    void push(String elementType);
    
    /**
     * Remove an element from the end of the path
     */
    void pop();
    
    /**
     * Determines if a path ends with a certain pattern
     */
    boolean endsWithPath(String path);
}
