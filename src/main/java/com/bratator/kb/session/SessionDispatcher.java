/*
 * Tracks the current navigation position: root node, node, topic, item-id list and item, as
 * reported by load events, and answers position queries about it. Loading a node clears the topic,
 * item and item list; loading a topic clears the item and replaces the list. Subclasses use
 * `gotoTopic` to move the shell and `errorOccured` to report failures.
 */
package com.bratator.kb.session;

import com.bratator.kb.IAuditTrailRecorder;
import com.bratator.kb.IETMShell;
import com.bratator.kb.IKbNavigator;
import com.bratator.kb.IKbNode;
import com.bratator.kb.IKbStateStorage;
import com.bratator.kb.IKbTopic;
import com.bratator.kb.ISessionDispatcher;
import com.bratator.kb.KBUtils;

import java.util.Arrays;
import java.util.List;

abstract public class SessionDispatcher implements ISessionDispatcher {

	/**
	 * Set to the first node loaded and never reset here afterwards.
	 */
	protected IKbNode root_;
	protected IKbNode node_;
	protected IKbTopic topic_;
	protected String itemId_;
   protected String itemText_;
	protected List<String> itemIds_;
	protected IKbStateStorage stateStorage_;
	protected IKbNavigator navigator_;
	protected IETMShell shell_;
	protected IAuditTrailRecorder recorder_;

   private static final int TEXT_FRAGMENT_LENGTH = 80;

	/**
	Constructs session dispatcher.

	@param stateStorage the storage to store session state

	@param navigator KB query interface object.

	@param shell ETM shell where KB browser is hosted.
	*/
	SessionDispatcher(IKbStateStorage stateStorage, IKbNavigator navigator, IETMShell shell, IAuditTrailRecorder recorder) {
		stateStorage_ = stateStorage;
		navigator_ = navigator;
		shell_ = shell;
		recorder_ = recorder;
	}

	public void nodeLoaded(String nodeId) {
		node_ = navigator_.getNodeById(nodeId);
		if (root_ == null)
			root_ = node_;
		topic_ = null;
		itemId_ = null;
      itemText_ = null;
		itemIds_ = null;
	}

	public void topicLoaded(String topicId, String itemIds) {
		topic_ = navigator_.getTopicById(topicId);
		itemId_ = null;
      itemText_ = null;
		// Example: "a,b,c" becomes [a, b, c]; `Arrays.asList` returns a fixed-size list backed by
		// the array.
		itemIds_ = Arrays.asList(KBUtils.splitString(itemIds, ","));
	}

	public void navigationItemLoaded(String itemId, String itemText) {
		itemId_ = itemId;
      itemText_ = itemText;
   }

	public IKbNode getCurrentNode() {
		return node_;
	}

	public IKbTopic getCurrentTopic() {
		return topic_;
	}

	public String getCurrentItemId() {
		return itemId_;
	}

	public List<String> getItemIds() {
		return itemIds_;
	}

   public String getCurrentItemText() {
      // Null text yields "". Otherwise at most the first 80 characters are returned, so
      // 200-character text is cut to 80.
      return (itemText_ == null) ? "" : itemText_.substring(0, Math.min(SessionDispatcher.TEXT_FRAGMENT_LENGTH, itemText_.length()));
   }

	protected void gotoTopic(String topicId, String itemId) {
		// Stays within the loaded topic when the id matches; otherwise loads the whole topic.
		if (topic_ != null && topic_.getId().equals(topicId))
			shell_.gotoItem(itemId);
		else
			shell_.gotoTopic(topicId, itemId);
	}

	protected static void errorOccured(String errorStr, Exception ex) {
		System.err.println("Error occured: " + errorStr + ": "
												 + ex.getMessage());
		ex.printStackTrace();
	}	
}
