/*
 * Holds one history entry: topic and item ids, session id, whether the entry came from a
 * performance session, a timestamp and a title. Fields are set by the full constructor or by
 * copyFieldsFrom, and only the session id has its own setter.
 */
package com.bratator.kb;

public class HistoryItem {
    /**
     * Leaves the strings null, the flag false and the timestamp 0 until copyFieldsFrom fills them.
     */
    public HistoryItem() {
        
    }
    
    public HistoryItem(String topicId, String itemId, String sessionId, boolean isPerfomance, long timeStamp, String title) {
        topicId_ = topicId;
        itemId_ = itemId;
        sessionId_ = sessionId;
        isPerfomance_ = isPerfomance;
        timeStamp_ = timeStamp;
        title_ = title;
    }
    
    public String getTopicId() {
        return topicId_;
    }
    
    public String getItemId() {
        return itemId_;
    }
    
    public String getSessionId() {
        return sessionId_;
    }
    
    public boolean isPerfomance() {
        return isPerfomance_;
    }
    
    public long getTimestamp() {
        return timeStamp_;
    }
    
    public String getTitle(){
        return title_;
    }
    
    public void setSessionId(String sessionId) {
        sessionId_ = sessionId;
    }
    
    /**
     * Reads all six fields through the other item's getters and overwrites this instance in place.
     */
    public void copyFieldsFrom(HistoryItem otherHistoryItem) {
        topicId_ = otherHistoryItem.getTopicId();
        itemId_ = otherHistoryItem.getItemId();
        sessionId_ = otherHistoryItem.getSessionId();
        isPerfomance_ = otherHistoryItem.isPerfomance();
        timeStamp_ = otherHistoryItem.getTimestamp();
        title_ = otherHistoryItem.getTitle();
    }
    
    private String topicId_;
    private String itemId_;
    private String sessionId_;
    private boolean isPerfomance_;
    private long timeStamp_;
    private String title_;
}
