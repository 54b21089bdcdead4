/*
 * Holds one annotation attached to a topic and, optionally, an item within it: scope, creator and
 * modifier names, creation and modification times, text, and two open string maps of general and
 * pm properties. Instances normally come from the static factories, which fill every field through
 * the private constructor. The public no-argument constructor leaves every field null and both
 * maps empty, so copyFieldsFrom can then fill it from another annotation.
 */
package com.bratator.kb.annotation;

import com.bratator.kb.KbConst;
import com.bratator.testing.SequenceGenerator;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Annotation {
	public Annotation () {		
	}
	
	/**
	 * Used only by the factories; it sets the scalar fields and leaves both property maps empty.
	 */
	private Annotation (String annotationId, 
			Integer scope, 
			String topicId,
			String topicTitle,
			String topicType,
			String itemId, 
			Long creationTimestamp,
			Long modificationTimestamp,
			String creator, 
			String modifier,
			String text) 
	{
		id_ = annotationId;
		scope_ = scope;
		topicId_ = topicId;		
		itemId_ = itemId;
		creationTimestamp_ = creationTimestamp;
		modificationTimestamp_ = modificationTimestamp;		
		creator_ = creator;
		modifier_= modifier;
		text_ = text;
		topicTitle_ = topicTitle;
		topicType_ = topicType;
	}
	
	public void setTopicId(String topicId) {
		topicId_ = topicId;
	}

	public String getId() {
		return id_;
	}

	public Integer getScope() {
		return scope_;
	}

	public String getCreator() {
		return creator_;
	}

	public String getModifier() {
		return modifier_;
	}

	public long getCreationTimestamp() {
		return creationTimestamp_;
	}

	public long getModificationTimestamp() {
		return modificationTimestamp_;
	}

	public String getText() {
		return text_;
	}

	public String getTopicId() {
		return topicId_;
	}

	public String getTopicTitle() {
		return topicTitle_;
	}

	public String getTopicType() {
		return topicType_;
	}

	public String getItemId() {
		return itemId_;
	}
	
	public String getProperty(String propName) {
		return properties_.get(propName);
	}
	
	public String getPmProperty(String propName) {
		return pmProperties_.get(propName);
	}
	
	/**
	 * Returns the live map rather than a copy, so a caller's changes alter this annotation, and a
	 * later copyFieldsFrom replaces what the caller sees through it.
	 */
	public Map<String,String> getProperties() {
		return properties_;
	}
	
	public Map<String,String> getPmProperties() {
		return pmProperties_;
	}
	
	public void addProperty(String propName, String propValue) {
		properties_.put(propName, propValue);
	}
	
	public void addPmProperty(String propName, String propValue) {
		pmProperties_.put(propName, propValue);
	}
	
	/**
	 * A null map is ignored; incoming keys overwrite equal keys already present, and keys not in
	 * the argument stay as they are.
	 */
	public void addProperties(Map<String,String> properties) {
		if (properties != null) {
			properties_.putAll(properties);
		}
	}
	
	/**
	 * The id is the prefix plus the next uid of the "annotationIds" sequence; for example, a uid
	 * of 42 yields "annotation-42".
	 */
	private static String generateId() {
		return "annotation-" + SequenceGenerator.getNextUid("annotationIds");
	}
	
	/**
	 * Rebuilds an annotation from known values, with the id and both timestamps taken as given;
	 * nothing is generated.
	 */
	public static Annotation createAnnotation(String annotationId, 
			  Integer scope, 
			  String topicId,
			  String topicTitle,
			  String topicType,
			  String itemId, 
			  Long creationTimestamp,
			  Long modificationTimestamp,
			  String creator, 
			  String modifier,
			  String text) 
	{
		return new Annotation(annotationId, scope, topicId, topicTitle, topicType, itemId, creationTimestamp, modificationTimestamp, creator, modifier, text);
	}
	
	/**
	 * For a new annotation this generates an id and sets both timestamps to the current epoch
	 * milliseconds. The two Date calls are separate, so they can differ by a millisecond. The
	 * creator is also recorded as the modifier.
	 */
	public static Annotation createAnnotation(Integer scope, 
											  String topicId,
											  String topicTitle,
											  String topicType,
											  String itemId,											  
											  String creator, 											  
											  String text) 
	{
		return new Annotation(generateId(), scope, topicId, topicTitle, topicType, itemId, new Date().getTime(), new Date().getTime(), creator, creator, text);
	}
	
	/**
	 * Builds a placeholder with a null id, zero timestamps, and an empty modifier and text; the
	 * controller hands it to the annotation dialog in "create" mode.
	 */
	public static Annotation createEmptyAnnotation(Integer scope, 
			  String topicId,
			  String topicTitle,
			  String topicType,
			  String itemId,											  
			  String creator) 
	{
		return new Annotation(null, scope, topicId, topicTitle, topicType, itemId, 0L, 0L, creator, "", "");
	}
	
	/**
	 * The scope is fixed to BOOKMARK, and unlike the generating createAnnotation, the modifier is
	 * left null.
	 */
	public static Annotation createBookmark(String topicId,
			  String topicTitle,
			  String topicType,
			  String itemId,											  
			  String creator, 											  
			  String text) 
    {
		return new Annotation(generateId(), KbConst.AnnotationScope.BOOKMARK, topicId, topicTitle, topicType, itemId, new Date().getTime(), new Date().getTime(), creator, null, text);
    }
	
	/**
	 * Overwrites every field. The maps are cleared and refilled rather than replaced, so map
	 * references handed out earlier see the new contents, and keys absent from the other
	 * annotation are dropped.
	 */
	public void copyFieldsFrom(Annotation otherAnnotation) {
		id_ = otherAnnotation.getId();
		topicId_ = otherAnnotation.getTopicId();
		itemId_ = otherAnnotation.getItemId();
		scope_ = otherAnnotation.getScope();
		creator_ = otherAnnotation.getCreator();
		modifier_ = otherAnnotation.getModifier();
		creationTimestamp_ = otherAnnotation.getCreationTimestamp();
		modificationTimestamp_ = otherAnnotation.getModificationTimestamp();
		text_ = otherAnnotation.getText();
		topicTitle_ = otherAnnotation.getTopicTitle();
		topicType_ = otherAnnotation.getTopicType();
		properties_.clear();
		properties_.putAll(otherAnnotation.properties_);
		pmProperties_.clear();
		pmProperties_.putAll(otherAnnotation.pmProperties_);
	}

	private String id_;
	private String topicId_;
	private String itemId_;
	private Integer scope_;
	private String creator_;
	private String modifier_;
	private Long creationTimestamp_;
	private Long modificationTimestamp_;
	private String text_;
	private String topicTitle_;
	private String topicType_;
	/**
	 * Each instance gets its own maps, and they are never reassigned.
	 */
	private Map<String,String> properties_ = new HashMap<>();
	private Map<String,String> pmProperties_ = new HashMap<>();	
}
