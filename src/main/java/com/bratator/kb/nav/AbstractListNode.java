package com.bratator.kb.nav;

import com.bratator.kb.IKbItem;

/**
	A Node with next- and previous- Items
 */
public abstract class AbstractListNode implements IKbItem
{ 
	//previous item
	protected IKbItem prevTopic_ = null;
	//next item
	protected IKbItem nextTopic_ = null;
	
	/**
    Returns next item, null it there are no more Items
	 */
	public IKbItem getNext()
	{
      return nextTopic_;
	}
	
	/**
    Returns previous item, null it there are no more Items
	 */
	public IKbItem getPrevious()
	{
      return prevTopic_;
	}

	/**
    Sets next item
	 */
	public void setNext(IKbItem nextTopic)
	{
      nextTopic_ = nextTopic;
	}
	
	/**
    Sets previous item
	 */
	public void setPrevious(IKbItem prevTopic)
	{
      prevTopic_ = prevTopic;
	}
}
