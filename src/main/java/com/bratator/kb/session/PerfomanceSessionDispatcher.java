/*
 * Drives a performance mode in which moving forward marks the current item completed in the state
 * storage and moving back undoes the last completed item. Each node, topic and item load is saved
 * as the current session state, which the second constructor reads back. Next may offer the item's
 * links as branches. Entering one pushes a return point (root, topic, item) onto a
 * ReturnPointStack, and returnFromBranch pops it and rolls back items completed since. The
 * SessionController is called to complete or abort the session or to leave the mode.
 */
package com.bratator.kb.session;

import com.bratator.kb.HistoryItem;
import com.bratator.kb.IAuditTrailRecorder;
import com.bratator.kb.IETMShell;
import com.bratator.kb.IKbItem;
import com.bratator.kb.IKbNavigator;
import com.bratator.kb.IKbNode;
import com.bratator.kb.IKbStateStorage;
import com.bratator.kb.IKbTopic;
import com.bratator.kb.KBException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class PerfomanceSessionDispatcher extends SessionDispatcher {

	/**
	 * Receives the calls that complete or abort the session and that leave performance mode.
	 */
	private SessionController sessionController_;
	/**
	 * Return points for entered branches; a non-empty stack makes previous and end-of-branch moves
	 * return rather than complete or abort.
	 */
	private ReturnPointStack returnPoints_;

	/**
	 * These indices must match the order of options added to USER_CHOICE_WHEN_PREVIOUS_ITEM in the
	 * static block.
	 */
	private final static int QUIT_PERFOMANCE_MODE = 0;
	private final static int  UNDO_PREVIOUS_STEP = 1;
	
	public PerfomanceSessionDispatcher(IKbStateStorage stateStorage,
			                           IKbNavigator navigator,
			                           IETMShell shell,
			                           IAuditTrailRecorder recorder,
			                           SessionController sessionController,
			                           IKbNode node, 
			                           IKbTopic topic,
			                           String itemId, 
			                           List<String> itemIds,
			                           String itemText) throws KBException
	{
		// root_ starts at the given node and bounds which neighbouring topics isCompatibleItem
		// accepts. The id list is copied into a new ArrayList, and a null list becomes an empty
		// one.
		super(stateStorage,navigator,shell,recorder);
		sessionController_=sessionController;
		returnPoints_=new ReturnPointStack(stateStorage);
		node_=node;
		root_=node;
		topic_=topic;
		itemId_=itemId;
		itemText_=itemText;
		itemIds_=new ArrayList<String>();
		if (itemIds!=null)
		{
			for (String id:itemIds)
			{
				itemIds_.add(id);
			}
		}
	}


	public PerfomanceSessionDispatcher(IKbStateStorage stateStorage,
			IKbNavigator navigator, IETMShell shell,
			IAuditTrailRecorder recorder, SessionController sessionController)
	{
		super(stateStorage,navigator,shell,recorder);
		sessionController_=sessionController;
		try {
			// Restores root, topic and item from the stored session state; a KBException only
			// shows an alert.
			ReturnPointStack.ReturnPointInfo info=stateStorage.getCurrentSessionState();
			root_=navigator_.getNodeById(info.getRootId());
			node_=root_;
			topic_=navigator_.getTopicById(info.getTopicId());
			itemId_=info.getItemId();
			returnPoints_=new ReturnPointStack(stateStorage);
		} catch (KBException e) {
			showWarn(e.getMessage());
		}
	}
	
	public void nodeLoaded(String nodeId)
	{
		super.nodeLoaded(nodeId);
		try {
			// Entering a node stores an empty topic and item "0" as the current state.
			stateStorage_.updateCurrentSessionState(nodeId, "", "0");
		} catch (KBException e) {
			throw new RuntimeException("Unable to update current state.",e);
		}
	}

	public void navigationItemLoaded(String itemId,String itemText)
	{
		super.navigationItemLoaded(itemId, itemText);
		try 
		{
			if (node_!=null && topic_!=null)
			{
				// A null item id is stored as "0".
				stateStorage_.updateCurrentSessionState(node_.getId(), topic_.getId(), itemId==null?"0":itemId);
			}
		} catch (KBException e) {
			throw new RuntimeException("Unable to update current state.",e);
		}
	}
	
	public void topicLoaded(String topicId,String itemIds)
	{
		
		super.topicLoaded(topicId, itemIds);
		try {
			if (node_!=null)
			{
				stateStorage_.updateCurrentSessionState(node_.getId(), topicId, "0");
			}
		} catch (KBException e) {
			throw new RuntimeException("Unable to update current state.",e);
		}
	}
	
	public void nextItem() {
		// Each element is a String array holding a label at [0] and a URL at [1].
		Enumeration links=shell_.getItemLinks(itemId_);
		if (links.hasMoreElements())
		{
			Vector<String> options=new Vector<String>();
			Vector<String> urls=new Vector<String>();
			// Option 0 is plain next, and the link at option k maps to urls k-1. Example: links A
			// and B give options [next, A, B]; choice 2 opens urls.elementAt(1), the URL of B.
			options.add("Go to next item");
			while(links.hasMoreElements())
			{
				String[] link=(String[]) links.nextElement();
				options.add(link[0]);
				urls.add(link[1]);
			}
			int choice=shell_.selectOption("Select next item","You have pressed the 'Next' button. Please, choose one of possible transition variants.","Submit",options.elements());
			if (choice>0)
			{
				String topicId=topic_.getId();
				try {
					// The push marks the stack dirty, so the first item completed inside the
					// branch stamps this return point with its completion timestamp.
					returnPoints_.push(new ReturnPointStack.ReturnPointInfo(root_, topicId, itemId_));
					recorder_.performanceBranchEntered(topicId, itemId_, getCurrentItemText());
					shell_.gotoUrl(urls.elementAt(choice-1));
				} catch (KBException e) {
					showWarn(e.getMessage());
				}
			}else if (choice==0)
			{
				gotoNextItem(); 
			}
		}else
		{
			gotoNextItem();
		}
	
	}
	
    public void previousItem()
    {
	    int choice=shell_.selectOption("Select action",
	    							   DESCRIPTION_FOR_USER_IN_PREV_COMMAND,
	    							   "Submit", 
	    							   USER_CHOICE_WHEN_PREVIOUS_ITEM.elements());
	    switch (choice)
	    {
	    	case QUIT_PERFOMANCE_MODE:
	    		// Both shell suspend and controller call are needed to leave performance mode; an
	    		// unlisted choice does nothing.
	    		shell_.runSuspendCommand();
	    		sessionController_.previousItem();	// quit performance
	    		break;
	    		
	    	case UNDO_PREVIOUS_STEP:
	    		gotoPrevItem();
	    		break;
	    }
    }
    
	/**
	 * Always true, since a move at the end triggers a branch return or a completion prompt instead
	 * of stopping.
	 */
	public boolean hasNextItem(){
		return true;
	}
	
	public boolean hasPreviousItem()
	{
		return true;
	}
    
    public void returnFromBranch()
    {
        if (canReturnFromBranch())
        {
            Vector<String> options=new Vector<String>();
            
            options.add("Perform return from branch action");
            
            int choice=shell_.selectOption("Select next action", "All items in the current branch will be rolled back (marked as incomplete).", "Submit", options.elements());
            // Only one option is offered, so choice 0 is the confirmation.
            if (choice==0)
            {
            	recorder_.performanceBranchExited(topic_.getId(), 
							  			  		itemId_, 
							  			  		getCurrentItemText());
            	try {
                    ReturnPointStack.ReturnPointInfo info=returnPoints_.pop();
                    // a positive timestamp means items were completed inside the branch
                    if (info.getBranchTimestamp()>0)
                    {
                        stateStorage_.rollBackBranch(info.getBranchTimestamp());                    
                    }
                    // Restoring root_ makes isCompatibleItem bound navigation to the outer branch
                    // again.
                    root_=navigator_.getNodeById(info.getRootId());
                    // Navigates through the shell directly instead of gotoTopic, so no
                    // navigatedToNext entry is written.
                    shell_.gotoTopic(info.getTopicId(), info.getItemId());
                } catch (KBException e) {
                    showWarn(e.getMessage());
                }
            }
        }
        
    }
    public boolean canReturnFromBranch()
    {
    	return !returnPoints_.empty();
    }    
    
    /**
     * Removes all stored return points as well as resetting the local count.
     */
    public void clearBranchStack() throws KBException
    {
        returnPoints_.clear();
    }
    
	private void gotoNextItem()
	{
		// The current item is recorded as completed before any next position is sought, even when
		// none exists.
		completeItem();
		
    	String itemId=null;
        String topicId=null;
    	
        IKbItem nextTopic=topic_==null?null:topic_.getNext();
        if (itemIds_!=null && itemIds_.indexOf(itemId_)+1<itemIds_.size())
        {
            topicId=topic_.getId();
            itemId=itemIds_.get(itemIds_.indexOf(itemId_)+1);
        }else if (nextTopic!=null && isCompatibleItem(nextTopic))
        {
            topicId=nextTopic.getId();
        }

        if (topicId!=null)
        {
        	recorder_.navigatedToNext(topic_ == null ? null : topic_.getId(), 
    					  			  itemId_, 
    					  			  getCurrentItemText());
            gotoTopic(topicId,itemId);
        } else
        {
            // there are no more items-show complete session button
            if (!returnPoints_.empty())
            {
                // At the end of a branch the user is offered the return from that branch.
                returnFromBranch();
            }else
            {
	            Vector<String> options=new Vector<String>();
	            options.add("Complete session");
				int choice=shell_.selectOption("Select next action", "Complete session?", "Submit", options.elements());
				if (choice==0)
				{
					sessionController_.completeSession();
					shell_.setCompleteSessionButtonsState();
				}
            }
        }		
	}
	
    private void gotoPrevItem()
    {
    	HistoryItem lastItem;
    	
		try {
			// The last performance item is the most recently completed step, the one to undo.
			lastItem=	stateStorage_.getLastPerfomanceItem();
		} catch (KBException e) {
			showWarn(e.getMessage());
			return;
		}
		
		String lastTopicId=lastItem!=null?lastItem.getTopicId():null;
		String lastItemId=lastItem!=null?lastItem.getItemId():null;
    	
		String prevTopicId=null;
    	
        IKbItem prevTopic=topic_==null?null:topic_.getPrevious();
        
        // prevTopicId is where a backward step is expected to land: the same topic when not on its
        // first item, otherwise the previous topic under root_.
        if (itemIds_!=null && itemIds_.indexOf(itemId_)>0)
        {
        	prevTopicId=topic_.getId();
        }else
        {
        	if (prevTopic!=null && isCompatibleItem(prevTopic))
            {
        		prevTopicId=prevTopic.getId();
            }
        }

        if (lastTopicId!=null && lastItemId!=null)
        {
        	// If the last completed item lies in another topic, an open branch is returned from
        	// instead of undoing; without a branch the undo goes ahead.
        	if (!lastTopicId.equals(prevTopicId))
        	{
        		//we should return from branch
        		if (canReturnFromBranch())
        		{
        			returnFromBranch();
        			return;
        		}else
        		{
        			//TODO strange situation - no branch for return
        			//but we try to move upper in performed branch
        		}        			
        	}
        	// Removes the latest completed entry, marks it incomplete in the shell and then
        	// navigates to it.
        	undoCompleteItem(lastItemId);
        	recorder_.navigatedToPrevious(topic_ == null ? null : topic_.getId(), 
											itemId_, 
											getCurrentItemText());
        	gotoTopic(lastTopicId,lastItemId);
        }else
        {
        	//we are in the top of performed branch
        	if (!returnPoints_.empty())
        	{
        		//we should return from branch
        		returnFromBranch();
        	}else
        	{
        		//we are on the top of branch stack - absolute top
        		//we can only abort session
	            Vector<String> options=new Vector<String>();

	            options.add("Abort session");

	            int choice=shell_.selectOption("Select next action", "Abort session?", "Submit", options.elements());
				if (choice==0)
				{
					try 
					{
						// The position is captured before the controller calls so that the audit
						// entry names where the abort was chosen.
						lastTopicId=topic_ == null ? null : topic_.getId();
						lastItemId=itemId_;
						String itemText=getCurrentItemText();
						
	                    sessionController_.abortSession();
	                    sessionController_.previousItem();
	                    recorder_.navigatedToPreviousWithRollback(lastTopicId, 
	                    										lastItemId, 
	                    										itemText);
	                    shell_.setCompleteSessionButtonsState();
					} catch (KBException e)
					{
						errorOccured("Unable to abort session", e);
						// The failure is reported and then rethrown unchecked, stopping the
						// navigation.
						throw new RuntimeException(e.getMessage());
					}
				}	            
        	}
        }
    }    
	

	/**
	 * Walks up the parent chain comparing each node to root_ by reference. Example: a topic whose
	 * parent is a child of root_ matches on the second step, while a topic outside the subtree
	 * reaches null and yields false.
	 */
	private boolean isCompatibleItem(IKbItem topic)
	{
		IKbNode node=topic.getParentNode();
		while(node!=null)
		{
			if (node==root_)
			{
				return true;
			}
			node=node.getParentNode();
		}
		
		return false;
	}
	
	private void undoCompleteItem(String itemId)
	{
		if (topic_!=null)
        {
            try 
            {
                // Storage removes its latest entry whatever itemId is; itemId is only passed to
                // the shell.
                stateStorage_.removePerfomanceItem();
                shell_.navigationItemCompleted(itemId,false,0);
            } catch (KBException e) 
            {
            	showWarn(e.getMessage());
            	throw new RuntimeException(e);
            }
        }
	}
	
	private void completeItem()
	{
        if (topic_!=null && itemId_!=null)
        {
            try 
            {
                // Storage returns the completion timestamp, which is reused for the branch stamp
                // and the shell notification.
                long completionTimestamp=stateStorage_.addPerfomanceItem(topic_.getId(),itemId_,itemText_);
                // Only the first completion after a push is stamped, because updateState pops and
                // so clears the dirty flag.
                if (returnPoints_.isDirty())
                {
                	returnPoints_.updateState(completionTimestamp);
                }
                shell_.navigationItemCompleted(itemId_,true,completionTimestamp);
            } catch (KBException e) 
            {
                throw new RuntimeException("Unable to complete current item."+e.getMessage());               
            }
        }
	}
	

	private void showWarn(String message)
	{
		// Storage errors in this class are shown to the user as alerts with this prefix.
		shell_.showAlert("Error occurred: "+message);
	}
	
	private final static Vector USER_CHOICE_WHEN_PREVIOUS_ITEM;
	
	private final static String DESCRIPTION_FOR_USER_IN_NEXT_COMAND = "You have pressed the 'Next' button. Please, choose one of possible transition variants.";
	
	private final static String DESCRIPTION_FOR_USER_IN_PREV_COMMAND = "You have pressed the 'Previous' button. Please, choose the following action.";
	private final static String DESCRIPTION_FOR_USER_IN_BRANCH = "All items in the current branch will be rolled back (marked as incomplete).";

	
	static
	{
		// Option order defines the choice indices read by previousItem.
		USER_CHOICE_WHEN_PREVIOUS_ITEM = new Vector();
		
		USER_CHOICE_WHEN_PREVIOUS_ITEM.add("Quit the performance mode");
		USER_CHOICE_WHEN_PREVIOUS_ITEM.add("Undo the previous performance step");
		
	}
}
