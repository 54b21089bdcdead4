/*
 * Helpers over the KB node tree. One flattens the topics under a root into an Enumeration by
 * depth-first recursion; the other scans topics for the first one with info type 003 and variant
 * A.
 */
package com.bratator.kb;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public class IETMUtils {
    public static IKbTopic findRevisionSummaryTopic(Enumeration topics) {
        while (topics.hasMoreElements()) {
            IKbTopic topic = (IKbTopic) topics.nextElement();
            String incode = topic.getInfoType();
            String incodev = topic.getInfoTypeVariant();
            // The variant is compared by calling equals on it, so any topic with code 003 must
            // return a non-null variant.
            if ("003".equals(incode) && incodev.equals("A"))
                return topic;
        }
        return null;
    }
    
    public static Enumeration getAllTopicsInIetm(IKbNode root) {
        Vector topics = new Vector();
        collectSubTopics(root, topics);
        return topics.elements();
    }
    
    /**
     * The root's own topics are never collected. Each descendant contributes its regular topics,
     * then its front topics, and then its subtree, in pre-order.
     */
    private static void collectSubTopics(IKbNode current, Vector topics) {
        for(Enumeration children = current.getChildren(); children.hasMoreElements();){
            IKbNode node = (IKbNode)children.nextElement();
            topics.addAll(Collections.list(node.getTopics()));
            topics.addAll(Collections.list(node.getFrontTopics()));
            collectSubTopics(node, topics);
        }
    }
}
