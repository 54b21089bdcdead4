/*
 * Keeps knowledge-base state in memory: one list of browsing items, each tagged with the session
 * id current when it was added, and a table of per-session records that hold performance items.
 * startSession must run first so that sessionId_, inherited from AbstractKbStateStorage, names a
 * record. Methods that read performance items look that record up through getSessionInfo and give
 * empty results or null when no session is current. History queries slice, merge and reverse these
 * lists so the result lists the newest entry first. Return points and session-state tracking are
 * not supported here and throw UnsupportedOperationException.
 */
package com.bratator.kb.state;

import com.bratator.kb.HistoryItem;
import com.bratator.kb.KBException;
import com.bratator.kb.KBUtils;
import com.bratator.kb.KbConst;
import com.bratator.kb.session.ReturnPointStack;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;


public class KbMemoryStateStorage extends AbstractKbStateStorage
{
	
	/**
	 * Maps a session id to its SessionInfo; a record stays after its session is aborted and is
	 * dropped only when clearHistory() empties the table.
	 */
	private Hashtable sessionsInfo_;
	/**
	 * Items are appended in the order they are added, each stamped with the current time;
	 * binarySearch and removeItemsBefore treat the list as sorted by ascending timestamp.
	 */
	private Vector browsingItems_;
	
	public KbMemoryStateStorage()
	{
		sessionsInfo_ = new Hashtable();
		browsingItems_ = new Vector();
	}
	
	/**
	 * Both collections are emptied and then set to null, so any later call that touches them
	 * throws NullPointerException; close() has to be the last call.
	 */
	public void close()
	{
		sessionsInfo_.clear();
		browsingItems_.clear();
		
		sessionsInfo_ = null;
		browsingItems_ = null;
	}

	/**
	 * The base class sets sessionId_ first; a record is created only when none exists, so
	 * restarting a known id keeps its earlier performance items.
	 */
	public void startSession(String sessionId) throws KBException {
		super.startSession(sessionId);
		
		if (sessionsInfo_.get(sessionId_) == null)
		{
			sessionsInfo_.put(sessionId_, new SessionInfo(sessionId_));
		}
	}
	
	/**
	 * No started session is required, so the item gets whatever sessionId_ holds, possibly null;
	 * the false flag marks it as a browsing item rather than a performance item.
	 */
	public void addBrowsingItem(String topicId, String itemId, String text) throws KBException
	{
		
		browsingItems_.add(new HistoryItem(topicId, itemId, sessionId_, false,
				new Date().getTime(), text));
	}
	
	public long addPerfomanceItem(String topicId, String itemId, String text) throws KBException
	{
		checkSessionStarted();

		SessionInfo sInfo = (SessionInfo)sessionsInfo_.get(sessionId_);
		return sInfo.addPerfomanceItem(topicId, itemId, text);
	}
	
	/**
	 * Empties the session's performance items but keeps its browsing items, detaching them by
	 * setting their session id to null, and then ends the session by clearing sessionId_.
	 */
	public void abortSession() throws KBException
	{
		checkSessionStarted();

		SessionInfo sInfo = (SessionInfo)sessionsInfo_.get(sessionId_);
		if (sInfo != null)
			sInfo.clear();
		
		Enumeration en = browsingItems_.elements();
		while (en.hasMoreElements())
		{
			HistoryItem item = (HistoryItem)en.nextElement();
			
			if (sessionId_.equals(item.getSessionId()))
				item.setSessionId(null);
		}
		sessionId_ = null;
	}
	
	/**
	 * Keeps only the current session's performance items whose topic id equals topicId exactly;
	 * with no current session the result is an empty enumeration, not null.
	 */
	public Enumeration getTopicCompleteItems(String topicId) throws KBException
	{
		SessionInfo sInfo = getSessionInfo();
		if (sInfo != null)
		{
			Vector topicCompletedItems = new Vector();
			Vector perfomanceItems = sInfo.getPerfomanceItems();
			
			Enumeration en = perfomanceItems.elements();
			while (en.hasMoreElements())
			{
				HistoryItem perfomanceItem = (HistoryItem)en.nextElement();
				if (perfomanceItem.getTopicId().equals(topicId))
					topicCompletedItems.add(perfomanceItem);
			}
			
			return topicCompletedItems.elements();
		}
		else
		{
			return new Vector().elements();
		}
	}
	
	/**
	 * Always returns null, whatever session id is given.
	 */
	public String getCurrentTopicBySessionId(String sessionId) throws KBException
	{
		return null;
	}
	
	/**
	 * Starting at one item, walks backwards when isBack is set and forwards otherwise, returning
	 * the first item whose topic differs from topicId, or null when none does.
	 */
	public HistoryItem getBackForwardHistoryInfo(long timestamp, String topicId, boolean isBack)
		throws KBException
	{
		int count = browsingItems_.size();
		int i;
		
		// A timestamp of -1 means: start from the latest browsing item
		if (timestamp == -1)
		{
			// With timestamp -1 the walk starts at the newest item and topicId is replaced by that
			// item's topic, so the result is the nearest item of another topic.
			i = count - 1;
			topicId = ((HistoryItem)browsingItems_.get(i)).getTopicId();
		}
		else
		{
			// Otherwise the walk starts only from an item with exactly this timestamp; when there
			// is none, null is returned.
			i = binarySearch(browsingItems_, timestamp);
			if (i == -1)
				return null;
		}
		
		// The starting item is checked too; example: topics A, A, B, A, isBack from index 3 with
		// topic A: index 3 is A, index 2 is B, so item 2 is returned.
		for (;isBack ? i >= 0 : i < count ; i = isBack ? i - 1 : i + 1)
		{
			HistoryItem item = (HistoryItem)browsingItems_.get(i);
		
			if (!topicId.equals(item.getTopicId()))
				return item;
		}
		return null;
	}
	
	public HistoryItem getLastPerfomanceItem() throws KBException
	{
		SessionInfo sInfo = getSessionInfo();
		
		return sInfo != null ? sInfo.getLastPerfomanceItem() : null;
	}
	
	/**
	 * Binary search over items sorted by ascending timestamp, returning the index of an item with
	 * an equal timestamp or -1. Example: timestamps 10, 20, 30 and 25: mid 1 (20) moves left to 2,
	 * mid 2 (30) moves right to 1, the loop ends and -1 is returned.
	 */
	public static int binarySearch(Vector vector, long timestamp)
	{
		int left = 0;
		int right = vector.size() - 1;
		while (left <= right)
		{ 
			int mid = (left + right) >> 1; 
			HistoryItem item = (HistoryItem)vector.get(mid);
			
			if (item.getTimestamp() < timestamp)
				left = mid + 1;
			else if (item.getTimestamp() > timestamp)
				right = mid - 1;
			
			else
				return mid;
		}

		return -1;
	}	

	/**
	 * Null mode merges browsing and current-session performance items, PERFORMANCE reads only the
	 * current session, and any other mode reads browsing items. For the browsing case the slice is
	 * cut from the oldest-first list and only then reversed, so from counts from the oldest item
	 * while the result lists newest first; example: five items and from 1, to 10 give items 1 to
	 * 4, returned as 4, 3, 2, 1.
	 */
	protected Enumeration getHistoryItems(int from, int to, Integer navigationMode) throws KBException
	{
    	// Equal bounds are accepted; only to below from is rejected.
    	if (to < from)
    		throw new KBException("Incorrect input parameters.");
    	
    	Vector result = null;
    	
    	if (navigationMode == null)
    		result = getAllItems(from, to);
    	else if (KbConst.NavigationMode.PERFORMANCE.equals(navigationMode))
    	{
    		SessionInfo sInfo = getSessionInfo();
    		if (sInfo != null)
        		result = sInfo.getPerfomanceItems(from, to);
    	}
    	else if (from < browsingItems_.size())
    		result = revertItems(KBUtils.getSubVector(browsingItems_, from, Math.min(to, browsingItems_.size())));
    	
		// A missing session or a from past the end leaves result null, and an empty enumeration is
		// returned instead.
		if (result == null)
			result = new Vector();
		
		return result.elements();
	}

	/**
	 * Counts by fetching the whole history with to set to Integer.MAX_VALUE; in the merged and
	 * browsing cases Math.min caps that at the list size.
	 */
	protected int getHistoryItemsCount(Integer navigationMode) throws KBException 
	{
		Enumeration items = getHistoryItems(0, Integer.MAX_VALUE, navigationMode);  
 		
		int count = 0;
		while (items.hasMoreElements())
		{
			items.nextElement();
			count++;
		}
		return count;
	}
	
	/**
	 * As the database storage: removes the entries older than timestamp, the browsing ones for
	 * BROWSING, the sessions' performance ones for PERFORMANCE and both for null.
	 */
	protected void clearHistory(long timestamp, Integer navigationMode) throws KBException
	{
		if (!KbConst.NavigationMode.PERFORMANCE.equals(navigationMode))
			removeItemsBefore(browsingItems_, timestamp);
		if (!KbConst.NavigationMode.BROWSING.equals(navigationMode))
		{
			// Every stored session is trimmed, not only the current one.
			Enumeration en = sessionsInfo_.elements();
			while (en.hasMoreElements())
				removeItemsBefore(((SessionInfo)en.nextElement()).getPerfomanceItems(), timestamp);
		}
	}

	/**
	 * The items are in ascending timestamp order, so the older ones lead the list.
	 */
	private static void removeItemsBefore(Vector items, long timestamp)
	{
		// Example: timestamps 5, 8, 12 with cutoff 10 remove 5 and 8 and stop at 12; an item
		// exactly at the cutoff stays.
		while (!items.isEmpty() && ((HistoryItem)items.firstElement()).getTimestamp() < timestamp)
			items.removeElementAt(0);
	}

	/**
	 * Clears each session record before dropping all records and all browsing items, so a started
	 * session has no record again until startSession runs.
	 */
	public void clearHistory() throws KBException 
	{
 		Enumeration en = sessionsInfo_.elements();
 		while (en.hasMoreElements())
 		{
 			SessionInfo sessionInfo = (SessionInfo)en.nextElement(); 
			sessionInfo.clear();
 		}
 		sessionsInfo_.clear();
 		
		browsingItems_.clear();
	}
	
	public void removePerfomanceItem() throws KBException
	{
		SessionInfo sInfo = getSessionInfo();
		if (sInfo != null)
			sInfo.removeLastPerfomanceItem();
	}
	
	/**
	 * Null when no session is current or when clearHistory() has removed its record.
	 */
	private SessionInfo getSessionInfo()
	{
		return sessionId_ != null ? (SessionInfo)sessionsInfo_.get(sessionId_) : null;
	}
	

	public ReturnPointStack.ReturnPointInfo getCurrentSessionState() throws KBException
	{
		throw new UnsupportedOperationException("Unable to get current session state.");
	}
	
	public void updateCurrentSessionState(String rootId, String topicId, String itemId)
		throws KBException
	{
		throw new UnsupportedOperationException("Unable to update current session state.");
	}
	
	/**
	 * Returns null rather than throwing, so callers see no session in progress.
	 */
	public String getSessionIdIfInProgress()
	{
		return null;
	}
	
	public void addReturnPoint(String rootId, String topicId, String itemId, 
			long branchTimestamp) throws KBException
	{
		throw new UnsupportedOperationException("Unable to add return point.");
	}
	
	public int getReturnPointsCount()
	{
		throw new UnsupportedOperationException("Unable to get return points count.");
	}
	
	public void clearReturnPoints() throws KBException
	{
		throw new UnsupportedOperationException("Unable to clear return points.");
	}
	
	public ReturnPointStack.ReturnPointInfo getLastReturnPoint() throws KBException
	{
		throw new UnsupportedOperationException("Unable to get last return point.");
	}
	
	public ReturnPointStack.ReturnPointInfo removeLastReturnPoint() throws KBException
	{
		throw new UnsupportedOperationException("Unable to remove last return point.");
	}
	
	public void rollBackBranch(long branchTimestamp) throws KBException
	{
		throw new UnsupportedOperationException("Unable to roll back from branch.");
	}

	/**
	 * Both lists are copied into one vector through KBUtils.sortedAddAll with the timestamp
	 * comparator, then sliced and reversed in the same way as the browsing case.
	 */
	private Vector getAllItems(int from, int to)
	{
		Vector allItems = new Vector();
		
		KBUtils.sortedAddAll(browsingItems_, allItems, HISTORY_ITEM_COMPARATOR);
		SessionInfo sInfo = getSessionInfo();
		if (sInfo != null)
			KBUtils.sortedAddAll(sInfo.getPerfomanceItems(), allItems, HISTORY_ITEM_COMPARATOR);
		
		if (from < allItems.size())
			return revertItems(KBUtils.getSubVector(allItems, from, Math.min(to, allItems.size())));
		else
			return new Vector();
	}

	/**
	 * Builds a new vector in reverse order and leaves the argument unchanged; example: [a, b, c]
	 * gives [c, b, a].
	 */
	public static Vector revertItems(Vector items)
	{
		Vector reverseItems = new Vector();
	
		for (int i = items.size() - 1; i >= 0; i--)
    		reverseItems.addElement(items.elementAt(i));
	
		return reverseItems;
	}
    
    /**
     * Orders history items by ascending timestamp; comparing Long values avoids the overflow an
     * int subtraction of two long timestamps could cause.
     */
    private static final KBUtils.VectorComparator HISTORY_ITEM_COMPARATOR = new KBUtils.VectorComparator()
    {
    	public int compare(Object item1, Object item2)
    	{
    		HistoryItem i1 = (HistoryItem)item1;
    		HistoryItem i2 = (HistoryItem)item2;
    		Long t1 = new Long(i1.getTimestamp());
			Long t2 = new Long(i2.getTimestamp());
			return t1.compareTo(t2);    		
    	}
    };
}
