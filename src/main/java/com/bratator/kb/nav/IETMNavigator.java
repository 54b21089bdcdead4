package com.bratator.kb.nav;

import com.bratator.kb.IETMShell;
import com.bratator.kb.IKbNavigator;
import com.bratator.kb.IKbNode;
import com.bratator.kb.IKbTopic;
import com.bratator.kb.KBUtils;
import com.bratator.kb.parsers.Header;
import com.bratator.kb.parsers.TocItem;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Group Navigation system.
 */
public class IETMNavigator implements IKbNavigator
{
    /** a root of the Node tree */
    private KbNode rootNode_;
    
    /** start topic of the group */
    private IKbTopic startTopic_ = null;

    /** last topic of the group */
    private IKbTopic endTopic_ = null;

    /** nodes hashed by their ids */
    private Map<String, IKbNode> nodesById_;

    /** all topics on all levels hashed ids */
    private Map<String, IKbTopic> topicsById_;

    /** topics hashed by their URL */
    private Map<String, IKbTopic> topicsByUrl_;

    /** front topics hashed by their URL */
    private Map<String, IKbTopic> frontTopicsByUrl_;

    /** topics hashed by their code property */
    private Map<String, IKbTopic> topicsByCode_;

    // builds the node tree, which registers nodes and topics in the maps
    public IETMNavigator(Header toc, IETMShell shell)
	{
		nodesById_ = new HashMap<String, IKbNode>();
		topicsById_ = new HashMap<String, IKbTopic>();
		topicsByUrl_ = new HashMap<String, IKbTopic>();
		frontTopicsByUrl_ = new HashMap<String, IKbTopic>();
		topicsByCode_ = new HashMap<String, IKbTopic>();

		rootNode_ = new KbNode(this, shell, null, (TocItem)toc.getLeadingItem());
		rootNode_.setProperties(toc.getParams());
	}
    
    /**
     * Returns a root base.
     * @return a root base
     */
    public IKbNode getRootNode()
    {
        return rootNode_;
    }

    /**
     * Returns base Node by its id.
     * @param nodeId id of the requested Node
     * @return an Node with specified id or null if such base Node does not exist
     */
    public IKbNode getNodeById(String nodeId)
    {
        return nodesById_.get(nodeId);
    }

    /**
     * Returns topic with specified id.
     * @param topicId id of the requested topic
     * @return topic with specified id or null if such topic does not exist
     */
    public IKbTopic getTopicById(String topicId)
    {
        IKbTopic topic = topicsById_.get(topicId);
        if (topic != null)
        {
            return topic;
        }

        // front topic proxy ids have the form <topic id>_<node id>; either id may hold '_'
        for (int underlinePos = topicId.indexOf("_"); underlinePos != -1;
                underlinePos = topicId.indexOf("_", underlinePos + 1))
        {
            IKbNode kbNode = nodesById_.get(topicId.substring(underlinePos + 1));
            if (kbNode != null)
            {
                for (Enumeration topicsEnum = kbNode.getFrontTopics();
                                        topicsEnum.hasMoreElements();)
                {
                    // check if the neccessary front topic exists in the current 
                    // KBNode or one of its parent KbNodeElements
                    IKbTopic frontTopic = (IKbTopic)topicsEnum.nextElement();
                    if (frontTopic.getId().equals(topicId))
                    {
                        return frontTopic;
                    }
                }
            }
        }

        return null;
    }


    /**
     * Returns topic with specified URL.
     * @param topicUrl URL of the requested topic
     * @return topic with specified id or null if such topic does not exist
     */
    public IKbTopic getTopicByUrl(String topicUrl)
    {
        topicUrl = KBUtils.normalizePath(topicUrl);
        String shortUrl = Util.extractUrl(topicUrl);
        String decodedUrl = Util.decodeUrl(shortUrl);

        // try to search normal topic by HREF and if it is not found - search front topic
        IKbTopic topic = topicsByUrl_.get(shortUrl);
        if (topic != null)
        {
            return topic;
        }

        if ((topic = topicsByUrl_.get(decodedUrl)) != null)
        {
            return topic;
        }

        // search front topic by HREF
        if (frontTopicsByUrl_.containsKey(shortUrl))
        {
            return frontTopicsByUrl_.get(shortUrl);
        }

        return frontTopicsByUrl_.get(decodedUrl);
    }

    /**
     * Returns topic with specified code.
     * @param code code of the requested topic
     * @return topic with specified id or null if such topic does not exist
     */
    public IKbTopic getTopicByCode(String code)
    {
        return topicsByCode_.get(code);
    }
    
    /**
     * Returns start topic or null if there is no available topic.
     * @return start topic
     */
    public IKbTopic getStartTopic()
    {
        return startTopic_;
    }

    /**
     * Returns end topic or null if there is no available topic.
     * @return end topic
     */
    public IKbTopic getEndTopic()
    {
        return endTopic_;
    }
    
    /**
     * Adds a topic to the root base.
     * @param topic topic
     */
    void addTopic(IKbTopic topic)
    {
        // init start topic if neccessary
        if (startTopic_ == null)
        {
            startTopic_ = topic;
        }
        
        // add topic to corresponding map
        topicsById_.put(topic.getId(), topic);
        topicsByUrl_.put(topic.getUrl(), topic);
        
        // add topic to topicsByCode_ if it has code
        String code = topic.getProperty("code");
        if (code != null)
        {
            topicsByCode_.put(code, topic);
        }
        
        // set end topic
        endTopic_ = topic;
    }

    /**
     * Adds a front topic to the root Node.
     * @param topic front topic
     */
    public void addFrontTopic(KbTopic topic)
    {
        frontTopicsByUrl_.put(topic.getUrl(), topic);
    }

    /**
     * Adds a Node to the base Node list.
     * @param node the Node to add
     */
    void addNode(IKbNode node)
    {
        nodesById_.put(node.getId(), node);
    }


}
