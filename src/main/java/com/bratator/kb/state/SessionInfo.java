package com.bratator.kb.state;

import com.bratator.kb.HistoryItem;
import com.bratator.kb.KBUtils;

import java.util.Date;
import java.util.Vector;

/**
 * Performance items of one session for KbMemoryStateStorage, appended in ascending timestamp
 * order like its browsing items.
 */
public class SessionInfo
{
	private String sessionId_;
	private Vector perfomanceItems_;
	
	public SessionInfo(String sessionId)
	{
		sessionId_ = sessionId;
		perfomanceItems_ = new Vector();
	}
	
	public long addPerfomanceItem(String topicId, String itemId, String text)
	{
		long timestamp = new Date().getTime();
		perfomanceItems_.add(new HistoryItem(topicId, itemId, sessionId_, true, timestamp, text));
		return timestamp;
	}
	
	public Vector getPerfomanceItems()
	{
		return perfomanceItems_;
	}
	
	/**
	 * Paged as the storage pages its browsing items: newest first, to clamped to the size, null
	 * when from is at or past the end.
	 */
	public Vector getPerfomanceItems(int from, int to)
	{
		if (from >= perfomanceItems_.size())
			return null;
		return KbMemoryStateStorage.revertItems(
				KBUtils.getSubVector(perfomanceItems_, from, Math.min(to, perfomanceItems_.size())));
	}
	
	public HistoryItem getLastPerfomanceItem()
	{
		return perfomanceItems_.isEmpty() ? null : (HistoryItem)perfomanceItems_.lastElement();
	}
	
	public void removeLastPerfomanceItem()
	{
		if (!perfomanceItems_.isEmpty())
			perfomanceItems_.removeElementAt(perfomanceItems_.size() - 1);
	}
	
	public void clear()
	{
		perfomanceItems_.clear();
	}
}
