/*
 * Drives browsing-mode navigation, where next and previous step first through the item ids of the
 * current topic and then move to the neighbouring topic. Each loaded item is added to browsing
 * history in the state storage. The position lives in inherited fields (topic_, itemId_, itemIds_,
 * itemText_, node_), which setCurrentNavigationItem fills and the navigation methods read.
 * Returning from a branch is refused in this mode.
 */
package com.bratator.kb.session;

import com.bratator.kb.IAuditTrailRecorder;
import com.bratator.kb.IETMShell;
import com.bratator.kb.IKbItem;
import com.bratator.kb.IKbNavigator;
import com.bratator.kb.IKbStateStorage;
import com.bratator.kb.IKbTopic;
import com.bratator.kb.KBException;

import java.util.List;

public class BrowsingSessionDispatcher extends SessionDispatcher {

	public BrowsingSessionDispatcher(IKbStateStorage stateStorage,IKbNavigator navigator,IETMShell shell,IAuditTrailRecorder recorder)
	{
		super(stateStorage,navigator,shell,recorder);
	}
	
	/**
	 * After the superclass handles the loaded item, addToHistory stores it, so each item load adds
	 * one history entry.
	 */
	public void navigationItemLoaded(String itemId, String itemText) {
		super.navigationItemLoaded(itemId, itemText);
		addToHistory();
	}
	public void nextItem()
	{
		String itemId=null;
		String topicId=null;
    	
        IKbItem nextTopic=topic_==null?null:topic_.getNext();
        // Example: itemIds_ [a,b,c] with itemId_ b gives index 1, and 1+1=2<3, so item c in the
        // same topic is chosen. An itemId_ missing from the list gives indexOf -1, so the first
        // item is picked.
        if (itemIds_!=null && itemIds_.indexOf(itemId_)+1<itemIds_.size())
        {
            topicId=topic_.getId();
            itemId=itemIds_.get(itemIds_.indexOf(itemId_)+1);
        }else
        {
            // At the last item the next topic is opened with a null item id.
            if (nextTopic!=null)
            {
                topicId=nextTopic.getId();
            }
        }
        if (topicId!=null)
        {
        	// The audit entry is written before gotoTopic, so it names the position being left.
        	recorder_.navigatedToNext(topic_ == null ? null : topic_.getId(), 
        								itemId_, 
        								getCurrentItemText());    
            gotoTopic(topicId,itemId);
        }			

	}
    
    
    public void previousItem()
    {
    	String itemId=null;
        String topicId=null;
        
        IKbItem prevTopic=topic_==null?null:topic_.getPrevious();
        
        // An index above 0 means a previous item exists in this topic; an itemId_ that is not in
        // the list (-1) counts as first.
        if (itemIds_!=null && itemIds_.indexOf(itemId_)>0)
        {
            topicId=topic_.getId();
            itemId=itemIds_.get(itemIds_.indexOf(itemId_)-1);
        }else
        {
            if (prevTopic!=null)
            {
                topicId=prevTopic.getId();
            }
        }

        if (topicId!=null)
        {
        	recorder_.navigatedToPrevious(topic_ == null ? null : topic_.getId(), 
					itemId_, 
					getCurrentItemText());
        	gotoTopic(topicId,itemId);
        }
    }
    
    public boolean hasNextItem()
	{
		// True if a later item exists in the topic, the topic is not the navigator's end topic, or
		// node_ is not the root's last child (compared by reference).
		return itemIds_!=null && itemIds_.indexOf(itemId_)<itemIds_.size()-1 ||
				topic_ !=null && !topic_.getId().equals(navigator_.getEndTopic().getId()) || 
				node_ !=navigator_.getRootNode().getLastChild();
	}
	
	
	public boolean hasPreviousItem()
	{
		// Mirrors hasNextItem against the start topic and the root's first child; being on the
		// root node itself does not count as having a previous item.
		return itemIds_!=null && itemIds_.indexOf(itemId_)>0 ||
				topic_ !=null && !topic_.getId().equals(navigator_.getStartTopic().getId()) || 
				node_ !=navigator_.getRootNode() && node_ !=navigator_.getRootNode().getFirstChild();
	}
		
    public void returnFromBranch()
    {
        throw new UnsupportedOperationException("Unable to return from branch in browsing mode");       
    }
    
    public boolean canReturnFromBranch()
    {
        return false;
    }
    
    public void setCurrentNavigationItem(IKbTopic topic, String itemId, List<String> itemIds, String itemText) {
		topic_=topic;
		itemId_=itemId;
		itemIds_=itemIds;
		itemText_=itemText;
		// With a null topic, node_ keeps its earlier value.
		if (topic_!=null)
		{
			node_=topic_.getParentNode();
		}
		
	}
    
    private void addToHistory()
    {
        // A storage failure is reported through errorOccured rather than thrown, so navigation
        // goes on.
        if (topic_!=null)
        {
            try 
            {
                stateStorage_.addBrowsingItem(topic_.getId(),itemId_,itemText_);
            } catch (KBException e) 
            {
                errorOccured("Unable to add item to history", e);
            }
        }
    }
	
}
