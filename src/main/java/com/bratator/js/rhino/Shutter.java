/*
 * A Rhino class shutter that hides every class whose full name starts with vc.jdbc. or vc.cache.
 * from scripts and exposes all other classes.
 */
package com.bratator.js.rhino;

import org.mozilla.javascript.ClassShutter;

public class Shutter implements ClassShutter {

    public boolean visibleToScripts(String fullClassName) {
        // The prefix match is case-sensitive, and each prefix includes the trailing dot.
        if (fullClassName.startsWith("vc.jdbc.")) { 
            return false; 
        }
        if (fullClassName.startsWith("vc.cache.")) { 
            return false; 
        }
        
        return true;
    }
}
