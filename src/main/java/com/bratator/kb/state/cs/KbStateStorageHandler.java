/*
 * Serves the knowledge-base state storage over a Thrift service interface by passing each remote
 * call through to a per-handle KbDatabaseStateStorage. Each call resolves the handle to a
 * KbSessionState with storage(), calls the matching storage method, and converts the result
 * (history items, return points, annotations) into Thrift transport types with the private
 * translate helpers. A KbException raised by the storage is rethrown as KbStorageException
 * carrying only its message, so the cause and stack trace stay on the server. A handle is usable
 * only between openKb, which creates the KbSessionState, and closeKb, which releases it.
 */
package com.bratator.kb.state.cs;

import com.bratator.kb.HistoryItem;
import com.bratator.kb.KBException;
import com.bratator.kb.annotation.Annotation;
import com.bratator.kb.session.ReturnPointStack;
import com.bratator.kb.state.KbDatabaseStateStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

/**
 * Обработчик запросов к серверу хранения состояния базы знаний
 */
public class KbStateStorageHandler implements KbStateStorage.Iface {

    /**
     * Opening registers a new KbSessionState for this item id and user and returns its handle,
     * which the client must pass to every later call until closeKb.
     */
    @Override
    public KbHandle openKb(String ietmId, String userName, Map<String,String> properties) 
	throws KbStorageException, TException 
    {
		// The properties map is passed unchanged to KbSessionState.create, which builds the
		// storage that storage() later returns for this handle.
		KbSessionState kbSessionState = KbSessionState.create(ietmId, userName, properties);
		return kbSessionState.handle;
    }
    
    @Override
    public void closeKb(KbHandle handle) throws KbStorageException, TException {
        // After this, storage() on the same handle goes through KbSessionState.get again, so any
        // failure there reaches the client as a KbStorageException.
        KbSessionState.close(handle);
    }

    @Override
    public void startSession(KbHandle handle, String sessionId) throws KbStorageException, TException {
        // The same try/catch pattern is used by most methods below: storage(handle) is called
        // inside the try, so a KbStorageException from the lookup passes straight out and is not
        // wrapped again.
        try {
            storage(handle).startSession(sessionId);
        } catch (KBException e) {
            // Only the message is copied into the Thrift exception, because the transport
            // exception carries text and not the original exception object.
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public void addBrowsingItem(KbHandle handle, String topicId, String itemId, String text) throws KbStorageException, TException {
        try {
            storage(handle).addBrowsingItem(topicId, itemId, text);
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public long addPerfomanceItem(KbHandle handle, String topicId, String itemId, String text) throws KbStorageException, TException {
        try {
            // The long returned by the storage is passed back to the client without change.
            return storage(handle).addPerfomanceItem(topicId, itemId, text);
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public void completeSession(KbHandle handle) throws KbStorageException, TException {
        try {
            storage(handle).completeSession();
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public void abortSession(KbHandle handle) throws KbStorageException, TException {
        try {
            storage(handle).abortSession();
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public List<KbHistoryEntry> getTopicCompleteItems(KbHandle handle, String topicId) throws KbStorageException, TException {
        try {
            // The storage returns an Enumeration of HistoryItem objects, which
            // translateHistoryEntries copies into a list of Thrift entries in the same order.
            return translateHistoryEntries(storage(handle).getTopicCompleteItems(topicId));
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public List<KbHistoryEntry> getBrowsingHistory(KbHandle handle, int from, int to) throws KbStorageException, TException {
        try {
            // The from and to bounds are forwarded as given, so their meaning and range checks
            // come from the storage's getBrowsingHistory.
            return translateHistoryEntries(storage(handle).getBrowsingHistory(from, to));
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }
    
    @Override
    public List<KbHistoryEntry> getPerformanceHistory(KbHandle handle, int from, int to) throws KbStorageException, TException {
        try {
            return translateHistoryEntries(storage(handle).getPerformanceHistory(from, to));
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }
    
    @Override
    public List<KbHistoryEntry> getHistory(KbHandle handle, int from, int to) throws KbStorageException, TException {
        try {
            return translateHistoryEntries(storage(handle).getHistory(from, to));
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public String getCurrentTopicBySessionId(KbHandle handle, String sessionId) throws KbStorageException, TException {
        try {
            return storage(handle).getCurrentTopicBySessionId(sessionId);
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public int getBrowsingHistorySize(KbHandle handle) throws KbStorageException, TException {
        try {
            return storage(handle).getBrowsingHistorySize();
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }
    
    @Override
    public int getPerformanceHistorySize(KbHandle handle) throws KbStorageException, TException {
        try {
            return storage(handle).getPerformanceHistorySize();
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }
    
    @Override
    public int getHistorySize(KbHandle handle) throws KbStorageException, TException {
        try {
            return storage(handle).getHistorySize();
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public KbHistoryEntry getBackForwardHistoryInfo(KbHandle handle, long timestamp, String topicId, boolean isBack) throws KbStorageException, TException {
        try {
            // A null HistoryItem from the storage, for example when there is no entry in the
            // requested direction, becomes a null KbHistoryEntry through translateHistoryEntry.
            return translateHistoryEntry(storage(handle).getBackForwardHistoryInfo(timestamp, topicId, isBack));
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public void clearBrowsingHistory(KbHandle handle, long timestamp) throws KbStorageException, TException {
        try {
            // The timestamp is forwarded unchanged, so the storage decides which entries it
            // removes.
            storage(handle).clearBrowsingHistory(timestamp);
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }
    
    @Override
    public void clearPerformanceHistory(KbHandle handle, long timestamp) throws KbStorageException, TException {
        try {
            storage(handle).clearPerformanceHistory(timestamp);
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }
    
    @Override
    public void clearHistory(KbHandle handle, long timestamp) throws KbStorageException, TException {
        try {
            storage(handle).clearHistory(timestamp);
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public KbHistoryEntry getLastPerfomanceItem(KbHandle handle) throws KbStorageException, TException {
        try {
            return translateHistoryEntry(storage(handle).getLastPerfomanceItem());
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public void removePerfomanceItem(KbHandle handle) throws KbStorageException, TException {
        try {
            storage(handle).removePerfomanceItem();
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public KbReturnPointInfo getCurrentSessionState(KbHandle handle) throws KbStorageException, TException {
        try {
            // The session state is read as a ReturnPointStack.ReturnPointInfo and copied field by
            // field into a KbReturnPointInfo; a null state stays null.
            return translateReturnPointInfo(storage(handle).getCurrentSessionState());
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public void updateCurrentSessionState(KbHandle handle, String rootId, String topicId, String itemId) throws KbStorageException, TException {
        try {
            storage(handle).updateCurrentSessionState(rootId, topicId, itemId);
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public String getSessionIdIfInProgress(KbHandle handle) throws KbStorageException, TException {
        // There is no KBException conversion here, so only a lookup failure in storage() reaches
        // the client as KbStorageException.
        String sessionId = storage(handle).getSessionIdIfInProgress();
        // A null id from the storage is replaced by an empty string, so a client sees "" rather
        // than null when the storage reports no session in progress.
        return (sessionId == null) ? "" : sessionId;
    }

    @Override
    public void addReturnPoint(KbHandle handle, String rootId, String topicId, String itemId, long branchTimestamp) throws KbStorageException, TException {
        try {
            storage(handle).addReturnPoint(rootId, topicId, itemId, branchTimestamp);
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public int getReturnPointsCount(KbHandle handle) throws KbStorageException, TException {
        // The count is returned without translation, and no KBException handling is wrapped around
        // it.
        return storage(handle).getReturnPointsCount();
    }

    @Override
    public void clearReturnPoints(KbHandle handle) throws KbStorageException, TException {
        try {
            storage(handle).clearReturnPoints();
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public KbReturnPointInfo getLastReturnPoint(KbHandle handle) throws KbStorageException, TException {
        try {
            return translateReturnPointInfo(storage(handle).getLastReturnPoint());
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public KbReturnPointInfo removeLastReturnPoint(KbHandle handle) throws KbStorageException, TException {
        try {
            // The removed return point is translated in the same way as getLastReturnPoint, so the
            // client receives the entry that was taken off the stack.
            return translateReturnPointInfo(storage(handle).removeLastReturnPoint());
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public void rollBackBranch(KbHandle handle, long branchTimestamp) throws KbStorageException, TException {
        try {
            storage(handle).rollBackBranch(branchTimestamp);
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public KbAnnotation createAnnotation(KbHandle handle, String topicId, String topicTitle, String topicType, String itemId, KbAnnotationScope scope, String text, Map<String,String> properties) throws KbStorageException, TException {
        try {
            // The Thrift scope enum is turned into its int value before storage, and
            // translateAnnotation turns the stored int back into the enum, so a scope with value 2
            // is stored as 2 and reported again as the enum constant whose value is 2.
            return translateAnnotation(storage(handle).createAnnotation(topicId, topicTitle, topicType, itemId, toInteger(scope), text, properties));
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public KbAnnotation createBookmark(KbHandle handle, String topicId, String topicTitle, String topicType, String itemId, String text) throws KbStorageException, TException {
        try {
            return translateAnnotation(storage(handle).createBookmark(topicId, topicTitle, topicType, itemId, text));
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public boolean removeAnnotation(KbHandle handle, String annotationId) throws KbStorageException, TException {
        // The boolean comes straight from the storage, and no KBException conversion is applied.
        return storage(handle).removeAnnotation(annotationId);
    }

    @Override
    public boolean removeBookmark(KbHandle handle, String bookmarkId) throws KbStorageException, TException {
        return storage(handle).removeBookmark(bookmarkId);
    }
    
    @Override
    public KbAnnotation modifyAnnotation(KbHandle handle, String annotationId, String text) throws KbStorageException, TException {
        try {
            return translateAnnotation(storage(handle).modifyAnnotation(annotationId, text));
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }
    
    @Override
    public KbAnnotation getAnnotation(KbHandle handle, String annotationId) throws KbStorageException, TException {
        try {
            return translateAnnotation(storage(handle).getAnnotation(annotationId));
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public KbAnnotation getBookmark(KbHandle handle, String bookmarkId) throws KbStorageException, TException {
        try {
            return translateAnnotation(storage(handle).getBookmark(bookmarkId));
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public List<KbAnnotation> getAnnotations(KbHandle handle, String topicId, boolean personal, boolean isLocal, boolean isGlobal, boolean onlyTopicAnnotations) throws KbStorageException, TException {
        try {
            // All four flags are forwarded in the same order, so which annotations match them is
            // decided by the storage's getAnnotations.
            return translateAnnotationList(storage(handle).getAnnotations(topicId,personal,isLocal,isGlobal,onlyTopicAnnotations));
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public List<KbAnnotation> getBookmarks(KbHandle handle, String topicId, boolean onlyTopicBookmarks) throws KbStorageException, TException {
        try {
            return translateAnnotationList(storage(handle).getBookmarks(topicId, onlyTopicBookmarks));
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public List<String> listAnnotatedTopicItems(KbHandle handle, String topicId) throws KbStorageException, TException {
        try {
            // The storage already returns a list of plain strings, so no translation step is
            // needed.
            return storage(handle).listAnnotatedTopicItems(topicId);
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }

    @Override
    public boolean hasAnnotations(KbHandle handle) throws KbStorageException, TException {
        return storage(handle).hasAnnotations();
    }

    @Override
    public Map<String,String> removeAllPersonalAnnotations(KbHandle handle) throws KbStorageException, TException {
        try {
            // The map from the storage is returned as it is.
            return storage(handle).removeAllPersonalAnnotations();
        } catch (KBException e) {
            throw new KbStorageException(e.getMessage());
        }
    }
    
    /**
     * Every remote method except openKb and closeKb reaches the storage through this helper, so a
     * bad or closed handle fails here before any storage work begins.
     */
    private KbDatabaseStateStorage storage(KbHandle handle) throws KbStorageException {
        // KbSessionState.get is declared to throw KbStorageException, which is how a handle that
        // cannot be resolved reaches the client.
        return KbSessionState.get(handle).storage;
    }

    /**
     * The Enumeration is raw, so each element is cast to HistoryItem; an element of any other type
     * throws ClassCastException.
     */
    private List<KbHistoryEntry> translateHistoryEntries(Enumeration historyItems) {
        ArrayList<KbHistoryEntry> res = new ArrayList<KbHistoryEntry>();
        // An empty enumeration gives an empty list, not null, and the enumeration is used up by
        // this loop.
        while (historyItems.hasMoreElements()) {
            HistoryItem historyItem = (HistoryItem) historyItems.nextElement();
            // A null element is not skipped, because translateHistoryEntry returns null for it and
            // that null is added to the list.
            res.add(translateHistoryEntry(historyItem));
        }
        return res;
    }

    private KbHistoryEntry translateHistoryEntry(HistoryItem historyItem) {
        // A null input gives null, so callers that fetch a single entry can pass a missing result
        // through without a separate check.
        return (historyItem == null)
               ? null
               : new KbHistoryEntry(historyItem.getTopicId(), 
                                    historyItem.getItemId(), 
                                    historyItem.getSessionId(), 
                                    historyItem.isPerfomance(), 
                                    historyItem.getTimestamp(), 
                                    historyItem.getTitle());
    }

	/**
	 * The branch timestamp is copied along with the root, topic and item ids, so a client can
	 * later pass it to rollBackBranch or addReturnPoint.
	 */
	private KbReturnPointInfo translateReturnPointInfo(ReturnPointStack.ReturnPointInfo info) {
		// A null info gives null, matching the handling of history entries and annotations.
		return (info == null)
		                   ? null
		                   : new KbReturnPointInfo(info.getRootId(),
		                		                   info.getTopicId(),
		                		                   info.getItemId(),
		                		                   info.getBranchTimestamp());
	}
    
    private List<KbAnnotation> translateAnnotationList(Collection<Annotation> annotations) {
        // The list is sized from annotations.size(), so the collection must not be null, and its
        // iteration order is kept in the result.
        ArrayList<KbAnnotation> res = new ArrayList<KbAnnotation>(annotations.size());
        for (Annotation annotation : annotations) {
            res.add(translateAnnotation(annotation));
        }
        return res;
    }

    private KbAnnotation translateAnnotation(Annotation annotation) {
        // The stored int scope is mapped back through toAnnotationScope, while the ids, creator,
        // modifier, timestamps, text, topic data and both property maps are copied unchanged.
        return (annotation == null)
               ? null
               : new KbAnnotation(annotation.getId(),
                                  annotation.getTopicId(),
                                  annotation.getItemId(),
                                  toAnnotationScope(annotation.getScope()),
                                  annotation.getCreator(),
                                  annotation.getModifier(),
                                  annotation.getCreationTimestamp(),
                                  annotation.getModificationTimestamp(),
                                  annotation.getText(),
                                  annotation.getTopicTitle(),
                                  annotation.getTopicType(),
                                  annotation.getProperties(),
                                  annotation.getPmProperties());
    }
    
    private KbAnnotationScope toAnnotationScope(int scope) {
    	// Thrift-generated findByValue returns null for an int that matches no constant, so an
    	// unknown stored scope reaches the client as a null scope.
    	return KbAnnotationScope.findByValue(scope);
	}
    
    private int toInteger(KbAnnotationScope scope) {
    	// The scope must not be null, since getValue is called on it directly, and the int
    	// produced is what createAnnotation stores.
    	return scope.getValue();
	}
}
