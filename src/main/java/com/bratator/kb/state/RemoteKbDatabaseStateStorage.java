/*
 * Implements IKbDatabaseStateStorage by forwarding each call to a Thrift KbStateStorage service
 * reached over HTTP with the JSON protocol. create() connects and opens a knowledge base, keeping
 * the returned KbHandle, which every later call passes first so the server knows which opened base
 * is meant. Server-side KbStorageException and transport TException failures are turned into
 * KBException through error(). Some lookups route a MISSING_RESULT application error through
 * noResult() so that it reaches the caller as null. Remote Kb* structures are rebuilt into local
 * HistoryItem, ReturnPointInfo and Annotation objects by the translate methods.
 */
package com.bratator.kb.state;

import com.bratator.kb.HistoryItem;
import com.bratator.kb.KBException;
import com.bratator.kb.annotation.Annotation;
import com.bratator.kb.session.ReturnPointStack;
import com.bratator.kb.state.cs.KbAnnotation;
import com.bratator.kb.state.cs.KbAnnotationScope;
import com.bratator.kb.state.cs.KbHandle;
import com.bratator.kb.state.cs.KbHistoryEntry;
import com.bratator.kb.state.cs.KbReturnPointInfo;
import com.bratator.kb.state.cs.KbStateStorage;
import com.bratator.kb.state.cs.KbStorageException;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class RemoteKbDatabaseStateStorage implements IKbDatabaseStateStorage {
	
	/**
	 * Generated client stub, created once in the constructor and used for every remote call.
	 */
	private final KbStateStorage.Iface proxy_;
	/**
	 * Handle returned by openKb; it identifies the opened knowledge base on the server and is the
	 * first argument of every call.
	 */
	private KbHandle kbHandle_;
	
	/**
	 * Asks the server to close the handle; the handle and proxy fields are left as they are
	 * afterwards.
	 */
	public void close() throws KBException {
		try {
			proxy_.closeKb(kbHandle_);
		} 
		catch (KbStorageException e) {
			throw error(e);
		}
		catch (TException e) {
			throw error(e);
		}
	}

	/**
	 * Session state lives on the server under the handle; this object keeps none of its own.
	 */
	public void startSession(String sessionId) throws KBException {
		try {
			proxy_.startSession(kbHandle_, sessionId);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public void addBrowsingItem(String topicId, String itemId, String text)
			throws KBException {
		try {
			proxy_.addBrowsingItem(kbHandle_, topicId, itemId, text);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public long addPerfomanceItem(String topicId, String itemId, String text)
			throws KBException {
		try {
			return proxy_.addPerfomanceItem(kbHandle_, topicId, itemId, text);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public void completeSession() throws KBException {
		try {
			proxy_.completeSession(kbHandle_);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public void abortSession() throws KBException {
		try {
			proxy_.abortSession(kbHandle_);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	/**
	 * The server's list is converted entry by entry and wrapped as an Enumeration by
	 * translateHistoryEntries.
	 */
	public Enumeration getTopicCompleteItems(String topicId) throws KBException {
		try {
			return translateHistoryEntries(proxy_.getTopicCompleteItems(kbHandle_, topicId));
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	/**
	 * from and to are passed through unchanged, so the server decides how they bound the page.
	 */
	public Enumeration getBrowsingHistory(int from, int to) throws KBException {
		try {
			return translateHistoryEntries(proxy_.getBrowsingHistory(kbHandle_, from, to));
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public Enumeration getPerformanceHistory(int from, int to) throws KBException {
		try {
			return translateHistoryEntries(proxy_.getPerformanceHistory(kbHandle_, from, to));
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public Enumeration getHistory(int from, int to) throws KBException {
		try {
			return translateHistoryEntries(proxy_.getHistory(kbHandle_, from, to));
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	/**
	 * TApplicationException is a subclass of TException and must be caught first; when the server
	 * has no topic to return, noResult turns its MISSING_RESULT error into null.
	 */
	public String getCurrentTopicBySessionId(String sessionId) throws KBException {
		try {
			return proxy_.getCurrentTopicBySessionId(kbHandle_, sessionId);
		} catch (TApplicationException e) {
			return noResult(e);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	/**
	 * Sizes are counted on the server rather than by fetching and counting the history here.
	 */
	public int getBrowsingHistorySize() throws KBException {
		try {
			return proxy_.getBrowsingHistorySize(kbHandle_);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public int getPerformanceHistorySize() throws KBException {
		try {
			return proxy_.getPerformanceHistorySize(kbHandle_);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public int getHistorySize() throws KBException {
		try {
			return proxy_.getHistorySize(kbHandle_);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	/**
	 * When the server has no item to return, the resulting MISSING_RESULT error becomes null
	 * through noResult instead of a KBException.
	 */
	public HistoryItem getBackForwardHistoryInfo(long timestamp, String topicId,
			boolean isBack) throws KBException {
		try {
			return translateHistoryEntry(
					proxy_.getBackForwardHistoryInfo(kbHandle_, timestamp, topicId, isBack));
		} catch (TApplicationException e) {
			return noResult(e);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	/**
	 * Browsing, performance and whole history each have their own remote clear call, all taking
	 * the same kind of cutoff timestamp.
	 */
	public void clearBrowsingHistory(long timestamp) throws KBException {
		try {
			proxy_.clearBrowsingHistory(kbHandle_, timestamp);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public void clearPerformanceHistory(long timestamp) throws KBException {
		try {
			proxy_.clearPerformanceHistory(kbHandle_, timestamp);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public void clearHistory(long timestamp) throws KBException {
		try {
			proxy_.clearHistory(kbHandle_, timestamp);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	/**
	 * No last performance item on the server yields null through noResult.
	 */
	public HistoryItem getLastPerfomanceItem() throws KBException {
		try {
			return translateHistoryEntry(proxy_.getLastPerfomanceItem(kbHandle_));
		} catch (TApplicationException e) {
			return noResult(e);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public void removePerfomanceItem() throws KBException {
		try {
			proxy_.removePerfomanceItem(kbHandle_);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	/**
	 * Unlike getLastReturnPoint, this method and removeLastReturnPoint have no noResult case, so a
	 * MISSING_RESULT error is thrown as a KBException.
	 */
	public ReturnPointStack.ReturnPointInfo getCurrentSessionState() throws KBException {
		try {
			return translateReturnPointInfo(proxy_.getCurrentSessionState(kbHandle_));
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public void updateCurrentSessionState(String rootId, String topicId,
			String itemId) throws KBException {
		try {
			proxy_.updateCurrentSessionState(kbHandle_, rootId, topicId, itemId);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public String getSessionIdIfInProgress() throws KBException {
		try {
			return proxy_.getSessionIdIfInProgress(kbHandle_);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public void addReturnPoint(String rootId, String topicId, String itemId,
			long branchTimestamp) throws KBException {
		try {
			proxy_.addReturnPoint(kbHandle_, rootId, topicId, itemId,
					branchTimestamp);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public int getReturnPointsCount() throws KBException {
		try {
			return proxy_.getReturnPointsCount(kbHandle_);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public void clearReturnPoints() throws KBException {
		try {
			proxy_.clearReturnPoints(kbHandle_);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public ReturnPointStack.ReturnPointInfo getLastReturnPoint() throws KBException {
		try {
			return translateReturnPointInfo(proxy_.getLastReturnPoint(kbHandle_));
		} catch (TApplicationException e) {
			return noResult(e);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public ReturnPointStack.ReturnPointInfo removeLastReturnPoint() throws KBException {
		try {
			return translateReturnPointInfo(proxy_.removeLastReturnPoint(kbHandle_));
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public void rollBackBranch(long branchTimestamp) throws KBException {
		try {
			proxy_.rollBackBranch(kbHandle_, branchTimestamp);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	/**
	 * The Integer scope is unboxed for KbAnnotationScope.findByValue, so it must not be null; a
	 * value with no matching enum constant gives null, which is then sent as the scope.
	 */
	public Annotation createAnnotation(String topicId, String topicTitle,
			String topicType, String itemId, Integer scope, String text,
			Map<String, String> properties) throws KBException {
		try {
			return translateAnnotation(
					proxy_.createAnnotation(kbHandle_, topicId, topicTitle, topicType, itemId,
							KbAnnotationScope.findByValue(scope), text, properties));
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public Annotation createBookmark(String topicId, String topicTitle,
			String topicType, String itemId, String text) throws KBException {
		try {
			return translateAnnotation(
					proxy_.createBookmark(kbHandle_, topicId, topicTitle, topicType, itemId, text));
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public boolean removeAnnotation(String annotationId) throws KBException {
		try {
			return proxy_.removeAnnotation(kbHandle_, annotationId);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	/**
	 * Bookmarks are removed through the same remote removeAnnotation call as annotations, so the
	 * id alone selects the entry.
	 */
	public boolean removeBookmark(String bookmarkId) throws KBException {
		try {
			return proxy_.removeAnnotation(kbHandle_, bookmarkId);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public Annotation modifyAnnotation(String annotationId, String text)
			throws KBException {
		try {
			return translateAnnotation(
					proxy_.modifyAnnotation(kbHandle_, annotationId, text));
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public Annotation getAnnotation(String annotationId) throws KBException {
		try {
			return translateAnnotation(
					proxy_.getAnnotation(kbHandle_, annotationId));
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public Annotation getBookmark(String bookmarkId) throws KBException {
		try {
			return translateAnnotation(
					proxy_.getBookmark(kbHandle_, bookmarkId));
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	/**
	 * The four flags are forwarded as given, and filtering by them happens on the server.
	 */
	public Collection<Annotation> getAnnotations(String topicId,
			boolean personal, boolean local, boolean global,
			boolean onlyTopicAnnotations) throws KBException {
		try {
			return translateAnnotationList(
					proxy_.getAnnotations(kbHandle_, topicId, personal, local, global, onlyTopicAnnotations));
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public Collection<Annotation> getBookmarks(String topicId,
			boolean onlyTopicBookmarks) throws KBException {
		try {
			return translateAnnotationList(
					proxy_.getBookmarks(kbHandle_, topicId, onlyTopicBookmarks));
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	/**
	 * The server's list of strings is returned directly, with no translation.
	 */
	public List<String> listAnnotatedTopicItems(String topicId)
			throws KBException {
		try {
			return proxy_.listAnnotatedTopicItems(kbHandle_, topicId);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	public boolean hasAnnotations() throws KBException {
		try {
			return proxy_.hasAnnotations(kbHandle_);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}

	/**
	 * The server's map is returned directly, with no translation.
	 */
	public Map<String, String> removeAllPersonalAnnotations()
			throws KBException {
		try {
			return proxy_.removeAllPersonalAnnotations(kbHandle_);
		} catch (KbStorageException e) {
			throw error(e);
		} catch (TException e) {
			throw error(e);
		}
	}	
	
	/**
	 * Factory that wraps connection and openKb failures in KBException, keeping the server's
	 * message for a KbStorageException.
	 */
	public static RemoteKbDatabaseStateStorage create(URL url, String userName, String kbId,
					final Map<String, String> properties) throws KBException {		
		try {
			return new RemoteKbDatabaseStateStorage(url, userName, kbId, properties);
		} catch (KbStorageException e) {
			throw new KBException(e.message, e);
		} catch (TException e) {
			throw error(e);
		}		
	}
	
	
	/**
	 * Connects first and then opens the knowledge base; if either step throws, no object is
	 * created, and both fields are set only here.
	 */
	private RemoteKbDatabaseStateStorage(URL url, String userName, String kbId, 
				final Map<String, String> properties) throws TException, KbStorageException 
	{
        proxy_ = connect(url);		
        kbHandle_ = proxy_.openKb(kbId, userName, properties);
	}
	
	private static KbStateStorage.Iface connect(URL url) throws TTransportException {
		String stringUrl = 
			url.getProtocol() + "://" + url.getHost() + ":" + url.getPort() + "/siberservlet/ietmdb";
		TTransport transport = new THttpClient(stringUrl);
		// The protocol must match the server side: JSON protocol carried over HTTP.
		TProtocol protocol = new TJSONProtocol(transport);
		return new KbStateStorage.Client(protocol);
	}	
	
	/**
	 * Uses the exception's message field as the KBException text and keeps the exception as its
	 * cause.
	 */
	private static KBException error(KbStorageException e) {
		return new KBException(e.message, e);
	}
	
	/**
	 * Uses getMessage() as the text and keeps the exception as its cause; a value whose static
	 * type is KbStorageException is sent to the overload above instead.
	 */
	private static KBException error(TException e) {
		return new KBException(e.getMessage(), e);
	}
	
	/**
	 * A Thrift method cannot return null: the server's null arrives as MISSING_RESULT and is
	 * returned as null, as a local storage returns it.
	 */
	private static <T> T noResult(TApplicationException e) throws KBException {
		// Any other application error type is rethrown as a KBException.
		if (e.getType() == TApplicationException.MISSING_RESULT)
			return null;
		throw error(e);
	}
	
	/**
	 * Converts the entries in list order into a new list; a null entry becomes a null item.
	 */
	private Enumeration translateHistoryEntries(List<KbHistoryEntry> entries) {
		ArrayList<HistoryItem> res = new ArrayList<HistoryItem>();
		for (KbHistoryEntry e: entries)
			res.add(translateHistoryEntry(e));
		return Collections.enumeration(res);
	}
	
	/**
	 * isPerfomance fills the constructor argument that the memory storage sets to false for
	 * browsing items.
	 */
	private HistoryItem translateHistoryEntry(KbHistoryEntry e) {
		return e == null ? null : 
			new HistoryItem(e.topicId, e.itemId, e.sessionId, e.isPerfomance, e.timeStamp, e.title);
	}
	
	/**
	 * A null info from the server stays null; otherwise its four fields are copied into a local
	 * ReturnPointInfo.
	 */
	private ReturnPointStack.ReturnPointInfo translateReturnPointInfo(KbReturnPointInfo info) {
		return info == null ? null :
				new ReturnPointStack.ReturnPointInfo(info.rootId, info.topicId, info.itemId,
						info.branchTimestamp);
	}
	
	/**
	 * The result is presized to the list length, and each element goes through
	 * translateAnnotation, so null entries stay null.
	 */
	private Collection<Annotation> translateAnnotationList(List<KbAnnotation> annotations) {
		Collection<Annotation> res = new ArrayList<Annotation>(annotations.size());
		for (KbAnnotation a: annotations)
			res.add(translateAnnotation(a));
		return res;
	}
	
	/**
	 * The scope enum is stored as its int value and the timestamps are boxed; the scope and both
	 * property maps of the remote annotation must be set, since they are read here without checks.
	 */
	private Annotation translateAnnotation(KbAnnotation a) {
		if (a == null)
			return null;
		Annotation res = Annotation.createAnnotation(a.id, Integer.valueOf(a.scope.getValue()), a.topicId, a.topicTitle, a.topicType, 
					a.itemId, Long.valueOf(a.creationTimestamp), Long.valueOf(a.modificationTimestamp), a.creator,
					a.modifier, a.text);
		res.addProperties(a.properties);
		res.getPmProperties().putAll(a.pmProperties);
		return res;
	}
	
}
