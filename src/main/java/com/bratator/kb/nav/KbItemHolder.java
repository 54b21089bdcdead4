package com.bratator.kb.nav;

import com.bratator.kb.IKbItem;

// KBItemHolder used within KbNode to pass the last topic/Node to next KbNodes
class KbItemHolder
{
    private AbstractListNode item_ = null;

    public void setTopic(AbstractListNode topic)
    {
    	item_ = topic;
    }

    public IKbItem getTopic()
    {
    	return item_;
    }
    
    public void linkKbItem(AbstractListNode kbItem)
    {
		if (item_ != null)
		{
			item_.setNext(kbItem);
			kbItem.setPrevious(item_);
		}

		item_ = kbItem;    	
    }
}
