/*
 * Stores annotations and bookmarks, which are both returned as Annotation objects and addressed by
 * string ids; every operation may throw KBException.
 */
package com.bratator.kb;

import com.bratator.kb.annotation.Annotation;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IAnnotationStorage {
    /**
     * scope is an Integer rather than an int, so callers may pass null, and properties carries
     * extra key-value pairs.
     */
    public Annotation createAnnotation(String topicId, String topicTitle, String topicType, String itemId, Integer scope, String text, Map<String, String> properties) throws KBException;
    public Annotation createBookmark(String topicId, String topicTitle, String topicType, String itemId, String text) throws KBException;
    public boolean removeAnnotation(String annotationId) throws KBException;
    public boolean removeBookmark(String bookmarkId) throws KBException;
    public Annotation modifyAnnotation(String annotationId, String text) throws KBException;
    public Annotation getAnnotation(String annotationId) throws KBException;
    public Annotation getBookmark(String bookmarkId) throws KBException;
    /**
     * The personal, local and global flags choose which kinds are included, and
     * onlyTopicAnnotations is a further filter on the same topic id.
     */
    public Collection<Annotation> getAnnotations(String topicId, boolean personal, boolean local, boolean global, boolean onlyTopicAnnotations) throws KBException;
    public Collection<Annotation> getBookmarks(String topicId, boolean onlyTopicBookmarks) throws KBException;
    public List<String> listAnnotatedTopicItems(String topicId) throws KBException;
    public boolean hasAnnotations() throws KBException;
    public Map<String, String> removeAllPersonalAnnotations() throws KBException;
}
