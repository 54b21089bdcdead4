/*
 * Persistent state for browsing and performance sessions. A session is started, fed browsing and
 * performance items, then completed or aborted. History can be read in pages, counted, cleared and
 * stepped back or forward from a timestamp. The storage also tracks the current session position
 * and a stack of branch return points, which the remove and rollBackBranch methods unwind. Every
 * method may throw KBException.
 */
package com.bratator.kb;

import com.bratator.kb.session.ReturnPointStack;

import java.util.Enumeration;

public interface IKbStateStorage {
    public void close() throws KBException;
    
    public void startSession(String sessionId) throws KBException;
    public void addBrowsingItem(String topicId, String itemId, String text) throws KBException;
    /**
     * Unlike addBrowsingItem, this method returns a long value to the caller.
     */
    public long addPerfomanceItem(String topicId, String itemId, String text) throws KBException;
    public void completeSession() throws KBException;
    public void abortSession() throws KBException;
    
    public Enumeration<HistoryItem> getTopicCompleteItems(String topicId) throws KBException;
    /**
     * from and to select a page of history entries.
     */
    public Enumeration<HistoryItem> getBrowsingHistory(int from, int to) throws KBException;
    public Enumeration<HistoryItem> getPerformanceHistory(int from, int to) throws KBException;
    public Enumeration<HistoryItem> getHistory(int from, int to) throws KBException;


    public String getCurrentTopicBySessionId(String sessionId) throws KBException;
    
    public int getBrowsingHistorySize() throws KBException;
    public int getPerformanceHistorySize() throws KBException;
    public int getHistorySize() throws KBException;
    
    public HistoryItem getBackForwardHistoryInfo(long timestamp, String topicId, boolean isBack) throws KBException;
            
    /**
     * Each clear method takes a timestamp argument instead of clearing everything unconditionally.
     */
    public void clearBrowsingHistory(long timestamp) throws KBException;
    public void clearPerformanceHistory(long timestamp) throws KBException;
    public void clearHistory(long timestamp) throws KBException;
    
    public HistoryItem getLastPerfomanceItem() throws KBException;
    public void removePerfomanceItem() throws KBException;

    public ReturnPointStack.ReturnPointInfo getCurrentSessionState() throws KBException;
    public void updateCurrentSessionState(String rootId, String topicId, String itemId) throws KBException;
    
    
    /**
     * The name implies an id only while a session is running, but the signature alone does not say
     * what is returned otherwise.
     */
    public String getSessionIdIfInProgress() throws KBException;
    
    public void addReturnPoint(String rootId, String topicId, String itemId, long branchTimestamp) throws KBException;
    public int getReturnPointsCount() throws KBException;
    public void clearReturnPoints() throws KBException;
    public ReturnPointStack.ReturnPointInfo getLastReturnPoint() throws KBException;
    /**
     * Returns the return point it removes, while getLastReturnPoint only reads the same entry.
     */
    public ReturnPointStack.ReturnPointInfo removeLastReturnPoint() throws KBException;
    public void rollBackBranch(long timestamp) throws KBException;
}
