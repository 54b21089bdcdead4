package com.bratator.kb.state;

import com.bratator.kb.HistoryItem;
import com.bratator.kb.IKbStateStorage;
import com.bratator.kb.KBException;
import com.bratator.kb.KbConst;

import java.util.Enumeration;
import java.util.Vector;

/**
 * @class AbstractKbStateStorage
 * Abstract class implementing parts of KB state storage functionality
 */
abstract public class AbstractKbStateStorage implements IKbStateStorage {

	/**
	 * Null means no session is active. checkSessionStarted and subclasses test this field, and
	 * completeSession resets it.
	 */
	protected String sessionId_ = null;
	
	public static final String SESSION_NOT_STARTED_EXCEPTION = "Perfomance session didn't started";
	
	public void startSession(String sessionId) throws KBException {
		// Passing null here leaves the storage in the not-started state.
		sessionId_ = sessionId;
	}

	public void completeSession() throws KBException {
		sessionId_ = null;
	}

	public Enumeration getBrowsingHistory(int from, int to)	throws KBException {
		return getHistoryItems(from, to, KbConst.NavigationMode.BROWSING);
	}

	public Enumeration getPerformanceHistory(int from, int to) throws KBException {
		return getHistoryItems(from, to, KbConst.NavigationMode.PERFORMANCE);
	}

	public Enumeration getHistory(int from, int to) throws KBException {
		// The mode-less variants pass null as the mode, so every implementation of the abstract
		// hooks below must accept a null navigationMode.
		return getHistoryItems(from, to, null);
	}
	
	public int getBrowsingHistorySize() throws KBException {
		return getHistoryItemsCount(KbConst.NavigationMode.BROWSING);
	}

	public int getPerformanceHistorySize() throws KBException {
		return getHistoryItemsCount(KbConst.NavigationMode.PERFORMANCE);
	}
	
	public int getHistorySize() throws KBException {
		return getHistoryItemsCount(null);
	}
	
	public void clearBrowsingHistory(long beforeTime) throws KBException {
		clearHistory(beforeTime, KbConst.NavigationMode.BROWSING);	
	}

	public void clearPerformanceHistory(long beforeTime) throws KBException {
		clearHistory(beforeTime, KbConst.NavigationMode.PERFORMANCE);
	}
	
	public void clearHistory(long beforeTime) throws KBException {
		clearHistory(beforeTime, null);
	}
	
	/**
	 * Return count of stored history items
	 * Depends on current navigationMode argument.
	 * 
	 * @param navigationMode the navigation mode
	 * @return count of stored items
	 * @throws KBException
	 */
	abstract protected int getHistoryItemsCount(Integer navigationMode) throws KBException;

	/**
	 * Clear history command execution
	 * Depends on current navigationMode argument.
	 * 
	 * @param beforeTime the command execution time
	 * @param navigationMode the navigation mode
	 * @throws KBException
	 */
	abstract protected void clearHistory(long beforeTime, Integer navigationMode) throws KBException;

	/**
	 * Executes IKbStateStorage.getHistory command
	 * Depends on current navigationMode argument.
	 * 
	 * @param from the beginning of the required interval
	 * @param to the ending of the required interval
	 * @param navigationMode the navigation mode
	 * @return Enumeration of HistoryItem
	 * @throws KBException
	 */
	protected Enumeration getHistoryItems(int from, int to, Integer navigationMode) throws KBException {
		// The default yields an empty enumeration, never null, for subclasses that do not override
		// it.
		return new Vector<HistoryItem>().elements();
	}

	/**
	 * Checks that session started
	 * 
	 * @throws KBException throws if session didn't started yet
	 */
	protected void checkSessionStarted() throws KBException {
		// Fails both before the first startSession and after completeSession.
		if ( sessionId_ == null ) {
			throw new KBException(SESSION_NOT_STARTED_EXCEPTION);
		}
	}
}
