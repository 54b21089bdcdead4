/*
 * Commands to insert global, local-data or personal annotations and bookmarks and to move among
 * annotations; only the next, previous, first, last and edit commands declare KBException.
 */
package com.bratator.kb;

public interface IAnnotationController {
    public void insertGlobalDataAnnotation();
    public void insertLocalDataAnnotation();
    public void insertPersonalAnnotation();
    public void insertBookmark();
    public void gotoAnnotation();
    public void gotoBookmark();
    public void gotoNextAnnotation() throws KBException;
    public void gotoPreviousAnnotation() throws KBException;
    public void gotoFirstAnnotation() throws KBException;
    public void gotoLastAnnotation() throws KBException;
    public void editAnnotation(String annotationId) throws KBException;
}
