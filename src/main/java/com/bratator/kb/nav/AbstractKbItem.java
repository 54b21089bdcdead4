package com.bratator.kb.nav;

import com.bratator.kb.IKbItem;
import com.bratator.kb.IKbNode;
import com.bratator.util.Strings;

import java.util.Hashtable;

/**
 * Abstract knowledge base item.
 */
public abstract class AbstractKbItem extends AbstractListNode implements IKbItem
{ 
    private Hashtable properties_;
    private IKbNode parentNode_;
    
    /** 
     * Constructs an abstract knowledge base item.
     * @param properties a properties of the item 
     */
    protected AbstractKbItem(IKbNode parentNode, Hashtable properties)
    {
        parentNode_ = parentNode;
        properties_ = properties;
    }
    
    /**
     * Returns the id parameter.
     * @return id
     */
    public String getId() 
    {
    	return getProperty(KbTocItem.ID_PARAM);
    }
    
    /**
     * Returns a name.
     * @return name
     */
    public String getName() 
    {
        return getProperty(KbTocItem.NAME_PARAM);
    }
    
    /**
     * Returns full IETM title
     * @return title
     */
    public String getTitle() {
    	String value = getProperty("titlebarContent");
    	value = getTitleByTemplate(value);
    	
    	return value;
    }
    
    /**
     * Returns a property identified by its name.
     * @param propertyName a name of requested property
     * @return a property value or null if such property does not exist
     */
    public String getProperty(String propertyName)
    {
        return (String) properties_.get(propertyName);
    }
    
	/**
	 * Returns parent base item.
	 *
	 * @return parent base item
	 */
	public IKbNode getParentNode()
	{
		return parentNode_;
	}

    /**
     * Sets a new properties.
     * @param newProperties new properties
     */
    void setProperties(Hashtable newProperties)
    {
        properties_ = newProperties;
    }

    /**
     * Constructs a topic title.
     * @param template the title format.
     * @return topic title
     */
    private String getTitleByTemplate(String template) {
    	String value = "";

    	if (!Strings.isEmpty(template)) {
    		try
    		{
	            for (Object keyObject : properties_.keySet())
	            {
	                String key = keyObject.toString();
	                if (!Strings.isEmpty(key))
	                {
	                    value = getProperty(key);
	                    if (key.equals("security") && Strings.isEmpty(value))
	                    	value = "UNCLASSIFIED";

	                    template = template.replace("{" + key.toLowerCase() + "}", value);
	                }
	            }
	            return template;
    		} catch (Exception e) {
    			return e.getClass().toString();
    		}
    	}
    	else 
    		return value;
    }
}
