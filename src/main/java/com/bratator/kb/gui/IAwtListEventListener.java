/*
 * Callbacks for selection and double-click of an AwtListNode, each given a group value; EMPTY's
 * methods do nothing.
 */
package com.bratator.kb.gui;

public interface IAwtListEventListener {
    
    IAwtListEventListener EMPTY = new IAwtListEventListener() {
        public void nodeSelected(AwtListNode node, String groupValue) {
        }
        public void nodeDoubleClicked(AwtListNode node, String groupValue) {
        }
    };
    
    void nodeSelected(AwtListNode node, String groupValue);
    
    void nodeDoubleClicked(AwtListNode node, String groupValue);
    
}
