/*
 * Compares node contexts two ways; AwtTreeNode stores one and returns it through getContext.
 */
package com.bratator.kb.gui;

public interface IAwtNodeContext {
    
    boolean strictEqual(IAwtNodeContext context);
    
    boolean nonStrictEqual(IAwtNodeContext context);
    
}
