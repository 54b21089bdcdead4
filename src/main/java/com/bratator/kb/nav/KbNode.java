package com.bratator.kb.nav;

import com.bratator.kb.IETMShell;
import com.bratator.kb.IKbNode;
import com.bratator.kb.IKbTopic;
import com.bratator.kb.parsers.TocItem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Represents a base node.
 */ 
public class KbNode extends AbstractKbItem implements IKbNode
{    
    /** vector of children */
    private Vector childNodes_;
	
    /** vector of topics */
    private Vector topics_;

    /** vector of front topics */
    private Vector frontTopics_;
    
	/** configuration object*/
	private final IETMShell shell_;
    
    /** the previous Node */
    private IKbNode previous_;

    /** the next Node */
    private IKbNode next_;
 
    protected KbNode(IETMNavigator navigator, IETMShell shell, IKbNode parentNode, TocItem tocItem)
    {  
    	this(navigator, shell, parentNode, tocItem, new KbItemHolder(), new KbItemHolder());
    }
    
    /**
     * Constructs a Node.
     * @param navigator a navigator
     * @param tocItem a tocItem
     */
    protected KbNode(IETMNavigator navigator, IETMShell shell, IKbNode parentNode, TocItem tocItem, KbItemHolder nodeHolder, KbItemHolder topicHolder)
    { 
        super(parentNode, tocItem.getParams());
        shell_ = shell;

    	childNodes_ = new Vector();
    	topics_ = new Vector();
    	frontTopics_ = new Vector();
    	
        createChildren(tocItem, navigator, nodeHolder, topicHolder);
    }
    
    /**
     * Returns enumeration of child of this Node.
     * @return children enumeration
     */
    public Enumeration getChildren()
    {
        return childNodes_.elements();
    }
    
    /**
     * Returns the first topic directly contained in this Node.
     * @return the first topic or null if there are no related topics
    */
    public IKbTopic getFirstTopic()
    {
    	return topics_.isEmpty() ? null : (IKbTopic)topics_.firstElement();
    }

    /**
     * Returns the last topic directly contained in this Node.
     * @return the last topic or null if there are no related topics
    */
    public IKbTopic getLastTopic()
    {
    	return topics_.isEmpty() ? null : (IKbTopic)topics_.lastElement();
    }

    /**
     * Returns the last child Node of this Node
     * @return the last child Node or null if there are none
    */
    public IKbNode getLastChild()
    {
    	return childNodes_.isEmpty() ? null : (IKbNode)childNodes_.lastElement();
    }

    /**
     * Returns the first child Node of this Node
     * @return the first child Node or null if there are none
    */
    public IKbNode getFirstChild()
    {
    	return childNodes_.isEmpty() ? null : (IKbNode)childNodes_.firstElement();
    }         

    /**
     * Returns array of topics child this Node.
     * @return an array of topics
     */
    public Enumeration getTopics()
    {
        return topics_.elements();
    }

    /**
     * Returns proxies of the front topics of this Node and its parent Nodes,
     * one per information type; the nearest Node wins.
     * @return an enumeration of front topic proxies
     */
    public Enumeration getFrontTopics()
    {
        Hashtable topics = new Hashtable();
        getFrontTopics(topics, this, new KbItemHolder());
        return topics.elements();
    }
    
    protected void getFrontTopics(Hashtable frontTopics, IKbNode sourceNode, KbItemHolder topicHolder)
    {
        for (Iterator iter = frontTopics_.iterator(); iter.hasNext();)
        {
            KbTopic topic = (KbTopic)iter.next();
            if (!frontTopics.containsKey(topic.getInfoType()))
            {
                FrontTopicProxy frontTopic = new FrontTopicProxy(topic, sourceNode);
                frontTopics.put(topic.getInfoType(), frontTopic);
                topicHolder.linkKbItem(frontTopic);
            }
        }

        KbNode parentNode = (KbNode)getParentNode();

        if (parentNode != null)
        {
            parentNode.getFrontTopics(frontTopics, sourceNode, topicHolder);
        }
    }

	/**
	 * Construct child base item(s)
	 * 
	 * @param toc current toc item of of this base
	 * @param navigator a parent navigator
	 */
	private void createChildren(TocItem toc, IETMNavigator navigator, KbItemHolder nodeHolder, KbItemHolder topicHolder)
	{
		// Adding child topics
		for(Enumeration children = toc.getChildren(); children.hasMoreElements();)
		{
			TocItem tocItem = (TocItem)children.nextElement();
			
			if (tocItem.getParam("it") != null)
			{
				KbTopic kbTopic = new KbTopic(this, tocItem);
				
				if(shell_.isFrontTopic(kbTopic))
				{
					frontTopics_.add(kbTopic);
					navigator.addFrontTopic(kbTopic);
				}
				else
				{
					topicHolder.linkKbItem(kbTopic);
					topics_.add(kbTopic);
					navigator.addTopic(kbTopic);
				}
			}
			else if (shell_.needToNavigateRecursive())
			{
				KbNode kbNode = new KbNode(navigator, shell_, this, tocItem, nodeHolder, topicHolder);
				nodeHolder.linkKbItem(kbNode);

				childNodes_.add(kbNode);
				navigator.addNode(kbNode);
			}
		}	
			
		//Adding child bases
		if (!shell_.needToNavigateRecursive())
		{

			for(Enumeration children = toc.getChildren(); children.hasMoreElements();)
			{
				TocItem tocItem = (TocItem)children.nextElement();				
				
				if (tocItem.getParam("it") == null)
				{
					KbNode kbNode = new KbNode(navigator, shell_, this, tocItem,nodeHolder, topicHolder);
					nodeHolder.linkKbItem(kbNode);

					childNodes_.add(kbNode);			
					navigator.addNode(kbNode);
				}
			}
		}	

	}
}
