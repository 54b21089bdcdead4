/*
 * Keeps a stack of return points stored in IKbStateStorage, while the object holds only a count
 * and a dirty flag. push, pop and peek delegate to the storage's add, remove and read-last calls.
 * size_ is loaded from storage at construction and then adjusted locally, so it matches only while
 * every change goes through this class. push sets the dirty flag and pop and clear reset it, which
 * lets the caller stamp the newest point once with updateState.
 */
package com.bratator.kb.session;

import com.bratator.kb.IKbNode;
import com.bratator.kb.IKbStateStorage;
import com.bratator.kb.KBException;

public class ReturnPointStack {

	private int size_;
	/**
	 * True after a push until the top entry is rewritten or removed.
	 */
	private boolean isDirty_;
	private IKbStateStorage storage_;
	
	public ReturnPointStack(IKbStateStorage storage) throws KBException
	{
		storage_=storage;
		size_=storage_.getReturnPointsCount();
		isDirty_=false;
	}
	
	public void push(ReturnPointInfo returnPointInfo) throws KBException
	{
		insertReturnPoint(returnPointInfo);
		isDirty_=true;
	}
	
	public ReturnPointInfo peek() throws KBException
	{
		// Throws KBException on an empty stack instead of reading storage.
		stackNotEmpty();
		
		return storage_.getLastReturnPoint();
	}
	
	public ReturnPointInfo pop() throws KBException
	{
		stackNotEmpty();
		
		ReturnPointInfo info=storage_.removeLastReturnPoint();
		isDirty_=false;
        size_--;
		return info;
	}
	
	/**
	 * Replaces the top entry with a copy carrying the timestamp. The pop and the insert leave the
	 * size unchanged, and the flag ends false because only push sets it.
	 */
	public void updateState(long newTimestamp) throws KBException
	{
		ReturnPointInfo info=pop();
		info.setBranchTimestamp(newTimestamp);
		insertReturnPoint(info);
	}
	
	public boolean isDirty()
	{
		return isDirty_;
	}
	
	public boolean empty()
	{
		return size_==0;
	}
	
	public void clear() throws KBException
	{
	    storage_.clearReturnPoints();
	    isDirty_=false;
	    size_=0;
	}
	
	private void insertReturnPoint(ReturnPointInfo returnPointInfo) throws KBException
	{
        storage_.addReturnPoint(returnPointInfo.getRootId(),
                                returnPointInfo.getTopicId(),
                                returnPointInfo.getItemId(),
                                returnPointInfo.getBranchTimestamp());
        size_++;
	}
	
	public int size()
	{
		return size_;
	}
	
	private void stackNotEmpty() throws KBException
	{
		if (empty())
		{
			throw new KBException("The return point stack is empty.");
		}
	}
	
	
	
	/**
	 * Holds one return point; branchTimestamp_ is 0 unless the four-argument constructor or
	 * setBranchTimestamp sets it.
	 */
	public static class ReturnPointInfo
	{
		private String rootId_;
		private String topicId_;
		private String itemId_;
		private long branchTimestamp_;
		
		public ReturnPointInfo(String rootId,String topicId,String itemId)
		{
			rootId_=rootId;
			topicId_=topicId;
			itemId_=itemId;
		}
		
		public ReturnPointInfo(String rootId,String topicId,String itemId, long branchTimestamp)
		{
			this(rootId,topicId,itemId);
			branchTimestamp_=branchTimestamp;
		}		
		
		/**
		 * Stores the id of the given root node rather than the node itself.
		 */
		public ReturnPointInfo(IKbNode root,String topicId,String itemId)
		{
			this(root.getId(),topicId,itemId);
		}
		
		public String getRootId() {
			return rootId_;
		}
		public String getTopicId() {
			return topicId_;
		}
		public String getItemId() {
			return itemId_;
		}

		public long getBranchTimestamp() {
			return branchTimestamp_;
		}

		public void setBranchTimestamp(long branchTimestamp) {
			this.branchTimestamp_ = branchTimestamp;
		}		
		
	}
}
