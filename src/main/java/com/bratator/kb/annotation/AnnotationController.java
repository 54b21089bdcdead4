/*
 * Turns user commands for annotations and bookmarks into shell actions. It uses the session for
 * the current, start and end topics and the storage for which items carry annotations. Insert
 * commands either build an empty annotation or gather bookmark fields from the current topic, then
 * open a dialog. Navigation commands walk the topic chain forward or backward until storage lists
 * a qualifying annotated item, then ask the shell to go there. The private NotFoundException marks
 * a walk that ran out of topics, and each public navigation method turns it into a warning or a
 * RuntimeException. Navigation and list commands do nothing in performance mode.
 */
package com.bratator.kb.annotation;

import com.bratator.kb.IAnnotationController;
import com.bratator.kb.IAnnotationStorage;
import com.bratator.kb.IETMShell;
import com.bratator.kb.IKbTopic;
import com.bratator.kb.KBException;
import com.bratator.kb.KbConst;
import com.bratator.kb.session.SessionController;
import com.bratator.util.ConditionalList;

import java.util.List;

public class AnnotationController implements IAnnotationController {
	public AnnotationController(IAnnotationStorage storage, SessionController session, IETMShell shell) {
		storage_ = storage;
		session_ = session;
		shell_ = shell;		
	}
	
	public void insertGlobalDataAnnotation() { 		
		createAnnotation(KbConst.AnnotationScope.GLOBAL);
	}
	
	public void insertLocalDataAnnotation() {
		createAnnotation(KbConst.AnnotationScope.LOCAL);
	}
	
	public void insertPersonalAnnotation() {
		createAnnotation(KbConst.AnnotationScope.PERSONAL);
	}	
	
	/**
	 * No bookmark object is built here; the dialog receives the topic id, its name as title, its
	 * "code" property as type, and the current item id, which may be null.
	 */
	public void insertBookmark() {
		IKbTopic currentTopic = session_.getCurrentTopic();
		if (currentTopic == null) {
			shell_.showAlert("Bookmark cannot be inserted into the specified location.");
			return;
		}
		String topicId = currentTopic.getId();
		String topicTitle = currentTopic.getName();
		String topicType = currentTopic.getProperty("code");
		String topicItemId = session_.getCurrentItemId();
					
		shell_.openBookmarkDialog(topicId, topicTitle, topicType, topicItemId);
	}
	
	/**
	 * The search starts after the current item, so that item itself is never returned; the warning
	 * appears when neither this topic nor any later one has a further annotated item.
	 */
	public void gotoNextAnnotation() throws KBException {
		if (session_.isPerformanceMode()) {
			return;
		}
		
		IKbTopic currentTopic = session_.getCurrentTopic();
		String currentItemId = session_.getCurrentItemId();
		
		try {
			gotoNextAnnotation(currentTopic, currentItemId);
		} catch (NotFoundException e) {
			showWarn(NO_MORE_ANNOTATIONS_MSG);
		}
	}
	
	public void gotoPreviousAnnotation() throws KBException {	
		if (session_.isPerformanceMode()) {
			return;
		}
		
		IKbTopic currentTopic = session_.getCurrentTopic();
		String currentItemId = session_.getCurrentItemId();
		
		try {
			gotoPreviousAnnotation(currentTopic, currentItemId);
		} catch (NotFoundException e) {
			showWarn(NO_MORE_ANNOTATIONS_MSG);
		}
	}
	
	/**
	 * Storage reports annotations before the walk starts from the start topic with a null item,
	 * where every item qualifies. So failing to find one is treated as an inconsistency and raised
	 * rather than shown as a warning.
	 */
	public void gotoFirstAnnotation() throws KBException {	
		if (session_.isPerformanceMode()) {
			return;
		}
		
		if (!storage_.hasAnnotations()) {
			showWarn(NO_ANNOTATIONS_MSG);
			return;
		}
		
		IKbTopic startTopic = session_.getStartTopic();
		try {
			gotoNextAnnotation(startTopic, null);
		} catch (NotFoundException e) {
			throw new RuntimeException("Failed to find first annotation");
		}
	}
	
	/**
	 * Mirrors gotoFirstAnnotation, walking backward from the end topic.
	 */
	public void gotoLastAnnotation() throws KBException {	
		if (session_.isPerformanceMode()) {
			return;
		}
		
		if (!storage_.hasAnnotations()) {
			showWarn(NO_ANNOTATIONS_MSG);
			return;
		}
	
		IKbTopic endTopic = session_.getEndTopic();		
		try {
			gotoPreviousAnnotation(endTopic, null);
		} catch (NotFoundException e) {
			throw new RuntimeException("Failed to find last annotation");
		}
	}
	
	public void gotoAnnotation() { 	
		if (session_.isPerformanceMode()) {
			return;
		}

		shell_.showAnnotationsList();
	}
	
	public void gotoBookmark() { 
		if (session_.isPerformanceMode()) {
			return;
		}
		
		shell_.showBookmarksList();
	}
	
	/**
	 * The annotation is loaded by id and passed to the dialog in "edit" mode exactly as storage
	 * returns it.
	 */
	public void editAnnotation(String annotationId) throws KBException {
		Annotation selection = storage_.getAnnotation(annotationId);	
		shell_.openAnnotationDialog(selection, "edit");
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	//Private methods.
	//-----------------------------------------------------------------------------------------------------------------
	private void createAnnotation(Integer scopeId) {
		// Shared by the three insert commands; only the scope differs. The active user becomes the
		// creator.
		IKbTopic currentTopic = session_.getCurrentTopic();
		if (currentTopic == null) {
			shell_.showAlert("Annotation cannot be inserted into the specified location.");
			return;
		}
		String topicId = currentTopic.getId();
		String topicItemId = session_.getCurrentItemId();
		String infoName = currentTopic.getProperty("infoName");
		String techName = currentTopic.getProperty("techName");
		Annotation annotation = Annotation.createEmptyAnnotation(scopeId, topicId, techName, infoName, topicItemId, session_.getActiveUserName());		
		// Topic properties are copied under the annotation's own keys; for example, the topic's
		// "code" is stored as "dmc" and "Local" as "topicPath".
		annotation.addProperty("dmc", currentTopic.getProperty("code"));
		annotation.addProperty("topicPath", currentTopic.getProperty("Local"));
		annotation.addProperty("dmIssno", currentTopic.getProperty("dmIssno"));
		annotation.addProperty("dmInwork", currentTopic.getProperty("dmInwork"));
		annotation.addProperty("dmLanguage", currentTopic.getProperty("dmLanguage"));
		
		shell_.openAnnotationDialog(annotation, "create");
	}
	
	/**
	 * Checks the given topic for an annotated item after currentItemId. If there is none, it moves
	 * to the next topic with no item id and repeats, throwing NotFoundException once getNext
	 * yields null.
	 */
	private void gotoNextAnnotation(IKbTopic currentTopic, String currentItemId) throws NotFoundException, KBException {
		while (currentTopic != null) {
			String siblingId = getItemRightSiblingId(currentTopic.getId(), currentItemId);
			if (siblingId != null) {	
				gotoTopic(currentTopic.getId(), siblingId);
				return;
			}			
			currentTopic = (IKbTopic) currentTopic.getNext();
			// Clearing the item id makes getInt return -1 in later topics, so every listed item
			// there qualifies.
			currentItemId = null;
		}
		throw new NotFoundException();
	}
	
	private String getItemRightSiblingId(String topicId, final String itemId) throws KBException {
		// A null or non-numeric item id becomes -1, so any listed id above -1 passes the filter.
		final int startFrom = getInt(itemId, -1); 
		List<String> nextItemIds = new ConditionalList<String>(storage_.listAnnotatedTopicItems(topicId)) {
			@Override
			protected boolean isSuitableObject(String candidateId) {
				int nextItemId = Integer.valueOf(candidateId);
				return nextItemId > startFrom;
			}
		};
				
		// Takes the first passing id in the order storage lists them. For example, with items
		// "3","7","9" and current item "5", startFrom is 5 and the result is "7".
		return !nextItemIds.isEmpty() ? nextItemIds.get(0) : null;			
	}
	
	private void gotoPreviousAnnotation(IKbTopic currentTopic, String currentItemId) throws NotFoundException, KBException {	
		while (currentTopic != null) {
			String siblingId = getItemLeftSiblingId(currentTopic.getId(), currentItemId);
			if (siblingId != null) {	
				gotoTopic(currentTopic.getId(), siblingId);
				return;
			}			
			currentTopic = (IKbTopic) currentTopic.getPrevious();
			currentItemId = null;
		}
		throw new NotFoundException();
	}
	
	private String getItemLeftSiblingId(String topicId, final String itemId) throws KBException {
		// A null item id becomes Integer.MAX_VALUE, so every listed id below it qualifies.
		final int rightBorder = getInt(itemId, Integer.MAX_VALUE); 
		List<String> previousItemIds = new ConditionalList<String>(storage_.listAnnotatedTopicItems(topicId)) {
			@Override
			protected boolean isSuitableObject(String candidateId) {
				int previousItemId = Integer.valueOf(candidateId);
				return previousItemId < rightBorder;
			}
		};
		
		
		// Takes the last passing id in list order. For example, with items "3","7","9", the
		// current item "7" gives "3", and a null item gives "9".
		return !previousItemIds.isEmpty() ? previousItemIds.get(previousItemIds.size() - 1) : null;
	}
	
	private void gotoTopic(final String topicId, final String itemId) {
		shell_.gotoTopic(topicId, itemId);		
	}
	
	private void showWarn(final String message) {
		shell_.showAlert(message);
	}
	
	/**
	 * Catching Throwable makes both null and text such as "abc" return the default, since
	 * Integer.valueOf rejects both with NumberFormatException.
	 */
	private static int getInt(String value, int defaultValue) {
		try {
			return Integer.valueOf(value);
		} catch (Throwable e) {
			return defaultValue;
		}
	}
		
	private final IAnnotationStorage storage_;
	private final SessionController session_;
	private final IETMShell shell_;
	private static final String NO_ANNOTATIONS_MSG = "There are no annotations in the IETM";
	private static final String NO_MORE_ANNOTATIONS_MSG = "There are no more annotations in the IETM";
	/**
	 * A checked exception thrown only by the private walkers and caught by the four public
	 * navigation methods.
	 */
	private static class NotFoundException extends Exception {}
}
