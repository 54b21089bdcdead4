package com.bratator.kb;

import com.bratator.kb.annotation.Annotation;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Annotations and bookmarks share the Annotation type but have separate ids, getters and removers.
 */
public interface IAnnotationStorage {
    public Annotation createAnnotation(String type, String topicId, String itemId, String text, Integer offset, String source, Map<String, String> attributes) throws KBException;
    public Annotation createBookmark(String title, String description, String topicId, String itemId, String link) throws KBException;
    /**
     * Removal reports its outcome as a boolean.
     */
    public boolean removeAnnotation(String annotationId) throws KBException;
    public boolean removeBookmark(String bookmarkId) throws KBException;
    public Annotation modifyAnnotation(String annotationId, String text) throws KBException;
    public Annotation getAnnotation(String annotationId) throws KBException;
    public Annotation getBookmark(String bookmarkId) throws KBException;
    /**
     * Each boolean flag selects one kind of annotation to include in the result.
     */
    public Collection<Annotation> getAnnotations(String topicId, boolean globals, boolean personal, boolean locals, boolean headers) throws KBException;
    public Collection<Annotation> getBookmarks(String topicId, boolean personal) throws KBException;
    public List<String> listAnnotatedTopicItems(String type) throws KBException;
    public boolean hasAnnotations() throws KBException;
    /**
     * Removes all personal annotations in one call and returns a String-to-String map.
     */
    public Map<String, String> removeAllPersonalAnnotations() throws KBException;
}
