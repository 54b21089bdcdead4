package com.bratator.kb.nav;

import com.bratator.kb.IKbNode;
import com.bratator.kb.IKbTopic;

/**
 * Represents a proxy object of a topic defined in the source Node.
 */
public class FrontTopicProxy extends AbstractListNode implements IKbTopic
{ 
  /** the source topic */
  private final IKbTopic frontTopic_;

  /** the Node this topic contained in */
  private final IKbNode sourceNode_;
  
  /**
   * Constructs a front topic proxy object.
   *  @param frontTopic the source topic
   *  @param sourceNode the Node this topic contained in
   */
    public FrontTopicProxy(IKbTopic frontTopic, IKbNode sourceNode)
    {
        frontTopic_ = frontTopic;
        sourceNode_ = sourceNode;
    }
    
    /**
     * Returns information type.
     * @return information type
     */
    public String getInfoType()
    {
        return frontTopic_.getInfoType();
    }

    /**
     * Returns information type variant.
     * @return information type variant
     */
    public String getInfoTypeVariant()
    {
        return frontTopic_.getInfoTypeVariant();
    }

    /**
     * Retuns an URL to access the topic.
     * @return topic URL
     */
    public String getUrl()
    {
        return frontTopic_.getUrl();
    }

    /**
     * Isn't this topic defined in the source Node?
     * @return true if front topic and false otherwise
     */
    public boolean isFront()
    {
        return true;
    }
    
    public String getId() 
    {
    	return frontTopic_.getId() + "_" + sourceNode_.getId();
    }
    
    /**
     * Returns a name.
     * @return name
     */
    public String getName() 
    {
        return frontTopic_.getName();
    }

    /**
     * Returns full IETM title
     * @return title
     */
    public String getTitle() 
    {
        return frontTopic_.getTitle();
    }

	/**
	 * Returns parent base item.
	 *
	 * @return parent base item
	 */
	public IKbNode getParentNode()
	{
		return sourceNode_;
	}

    /**
     * Returns a property identified by its name.
     * @param propertyName a name of requested property
     * @return a property value or null if such property does not exist
     */
    public String getProperty(String propertyName)
    {
        return frontTopic_.getProperty(propertyName);
    }

    public boolean isIpd()
    {
        // proxies are never treated as IPD topics
        return false;
    }        
}
