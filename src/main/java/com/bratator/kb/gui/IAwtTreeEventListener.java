/*
 * Callbacks for tree selection, expansion and collapse, with EMPTY doing nothing for each; unlike
 * AwtTreeNode.IEventListener, it has no updateSize.
 */
package com.bratator.kb.gui;

public interface IAwtTreeEventListener {
    
    IAwtTreeEventListener EMPTY = new IAwtTreeEventListener() {
        public void nodeExpanded(AwtTreeNode node) {
        }
        public void nodeSelected(AwtTreeNode node) {
        }
        public void nodeCollapsed(AwtTreeNode node) {
        }
    };
    
    void nodeSelected(AwtTreeNode node);
    
    void nodeExpanded(AwtTreeNode node);
    
    void nodeCollapsed(AwtTreeNode node);
    
}
