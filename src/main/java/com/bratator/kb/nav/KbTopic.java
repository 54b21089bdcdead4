package com.bratator.kb.nav;

import com.bratator.kb.IKbNode;
import com.bratator.kb.IKbTopic;
import com.bratator.kb.KBUtils;
import com.bratator.kb.parsers.TocItem;
import com.bratator.util.Strings;

/**
 * Represents a topic in a base Node..
 */
public class KbTopic extends AbstractKbItem implements IKbTopic
{
    /** the topic URL */
    private final String url_;
    
    /**
     * Constructs a topic.
     * @param parentNode a parent Node of this topic
     * @param tocItem a corresponding TOC item
     */
    protected KbTopic(IKbNode parentNode, TocItem tocItem)
    {
        super(parentNode, tocItem.getParams());

        String href = getProperty("Local");
        url_ = href != null ? KBUtils.normalizePath(Util.extractUrl(href)) : "about:blank";
    }
    
    /**
     * Returns an information type of this topic.
     * @return information type
     */
  	public String getInfoType()
  	{
        return getProperty("it");
  	}
  	
    /**
     * Returns an information type variant of this topic.
     * @return informatoin type variant
     */
  	public String getInfoTypeVariant()
  	{
        return getProperty("incodev");
  	}
  	
    /**
     * Isn't this topic defined in the source Node?
     * @return false - ordinary topic
     */
  	public boolean isFront()
  	{
	  	return false;
	}
  	
    /**
     * Returns a topic URL;
     * @return topic URL
     */
  	public String getUrl() 
  	{
        return url_;
    }

    /**
     * Returns a true if topic is IPD
     * @return IPD flag
     */
    public boolean isIpd()
    {
        return "true".equalsIgnoreCase(getProperty("isIpd"));
    }

    /**
     * Returns IETM title
     * @return title
     */
    public String getTitle() 
    {
    	String[] params = {"Name","code"};
    	
    	StringBuffer title_buf = new StringBuffer();
    	String value = null;
    	for(int i = 0; i < params.length; i++)
    	{
    		if( i != 0 )
    			title_buf.append(" - ");
    		
    		value = getProperty(params[i]);
    		
    		if (params[i].equals("security") && Strings.isEmpty(value))
    			value = "UNCLASSIFIED";
    		
    		title_buf.append( value );
    	}
    	
    	return title_buf.toString();
    }
}
