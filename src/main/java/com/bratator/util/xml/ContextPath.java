/*
 * Tracks the chain of enclosing element names as a stack and answers suffix queries against it.
 * push and pop change the list and clear the cached string form; endsWithPath rebuilds that string
 * only when needed and compares it with a normalized pattern. Every pop must follow a push,
 * because pop on an empty path throws NoSuchElementException from LinkedList.removeLast.
 */
package com.bratator.util.xml;

import com.bratator.util.Strings;

import java.util.Iterator;
import java.util.LinkedList;

public class ContextPath implements IContextPath
{
    public void push(String elementType)
    {
        path_.addLast(elementType);
        cachedString_ = null;
    }
    
    public void pop()
    {
        path_.removeLast();
        cachedString_ = null;
    }
    
    public boolean endsWithPath(String path)
    {
        if (cachedString_ == null)
            calculateCachedString();
        path = normalizePath(path);
        return cachedString_.endsWith(path);
    }
    
    private void calculateCachedString()
    {
        if (path_.isEmpty())
            cachedString_ = "/";
        else
        {
            StringBuilder sb = new StringBuilder();
            for (Iterator i = path_.iterator(); i.hasNext(); )
            {
                String name = (String) i.next();
                sb.append('/').append(name);
            }
            // Both ends carry '/', so the path a, b becomes "/a/b/" and the query "b" normalizes
            // to "/b/", which matches a whole last name but not "ab".
            sb.append('/');
            cachedString_ = sb.toString();
        }
    }
    
    private static String normalizePath(String path)
    {
        if (Strings.isEmpty(path))
            return "/";
        if (!path.startsWith("/"))
            path = "/" + path;
        if (!path.endsWith("/"))
            path += "/";
        return path;
    }
    
    //////////////////////
    private LinkedList<String> path_ = new LinkedList<String>();
    private String cachedString_ = null;
}
