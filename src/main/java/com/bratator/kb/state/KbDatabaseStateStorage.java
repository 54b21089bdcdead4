/*
 * Keeps the KB state (navigation history, performance sessions, return points, annotations and
 * bookmarks) for one user and one knowledge base by passing each call to an IDatabaseManager along
 * with the fixed user id and KB id. The constructor prepares the database and resolves the user
 * id, so every later call can rely on userId_ and kbId_. Session-scoped calls use sessionId_,
 * which the base class, startSession, abortSession and getSessionIdIfInProgress set or clear. Most
 * methods wrap SQLException in KBException; a few return false, 0 or null instead.
 */
package com.bratator.kb.state;

import com.bratator.kb.HistoryItem;
import com.bratator.kb.KBException;
import com.bratator.kb.KbConst;
import com.bratator.kb.annotation.Annotation;
import com.bratator.kb.session.ReturnPointStack;

import java.io.File;
import java.io.FilePermission;
import java.security.AccessController;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * @class KbDatabaseStateStorage
 * 
 * Class implements IKbDatabaseStateStorage through HSQL JDBC database
 * 
  */
public class KbDatabaseStateStorage extends AbstractKbStateStorage implements IKbDatabaseStateStorage {

	/** database */
	private IDatabaseManager dbManager_;
	/** IETM user name */
	private String userName_;
	/** IETM user id */
	private Integer userId_;
	/** IETM Knowledge Base identifier */
	private String kbId_;

	/**
	 * Used only by getDefaultStoragePath, with the checked folder path appended to the message.
	 */
	public static final String USER_HAS_NOT_PERMISSIONS_ERROR_MSG = "Unable to create IETM database: current user doesn't have read/write permissions for folder: ";
	
	/**
	 * Initialize database
	 * @param dbManager database manager
	 * @param userName user name
	 * @param kbId Knowledge Base identifier
	 * @param properties Knowledge Base properties
	 * @throws KBException
	 */
	public KbDatabaseStateStorage(IDatabaseManager dbManager, String userName, String kbId, Map<String, String> properties) throws KBException {
		// Order matters: the tables must exist before the user and KB rows are ensured, and
		// userId_ must be set before any other method runs.
		try {
			dbManager_ = dbManager;
			userName_ = userName;
			kbId_ = kbId;
			
			dbManager_.initDatabase();
			// The returned id becomes part of every later query that is scoped by user.
			userId_ = dbManager_.ensureUserExists(userName_);
			dbManager_.ensureKbExists(kbId_, properties);
		}
		catch ( SQLException e ) {
			throw new KBException(e.getMessage(), e);
		}
	}

	public void addBrowsingItem(String topicId, String itemId, String text) throws KBException {
		try {	
			// Unlike addPerfomanceItem, this does not check for a started session, so sessionId_
			// is passed even when it is null.
			dbManager_.insertRowIntoSessionsTable(sessionId_, topicId, itemId, text, false, userId_, kbId_);
		}
		catch ( SQLException e ) {
			throw new KBException("Failed to add browsing item", e);
		} 
	}

	public long addPerfomanceItem(String topicId, String itemId, String text) throws KBException {
		if (sessionId_ == null)
			throw new KBException(AbstractKbStateStorage.SESSION_NOT_STARTED_EXCEPTION);
		
		try {		
			// The returned long from the insert is passed to the caller unchanged.
			return dbManager_.insertRowIntoSessionsTable(sessionId_, topicId, itemId, text, true, userId_, kbId_);
		}
		catch ( SQLException e ) {
			throw new KBException("Failed to add perfomance item", e);
		}
	}
	
	public void completeSession() throws KBException {
		// The id is kept locally because super.completeSession sets sessionId_ to null before the
		// state row is updated. If the update fails, the field is already cleared.
		String sessionId = sessionId_;
		super.completeSession();
		
		try {		
			dbManager_.updateSessionStateInSessionsStateTable(userId_, kbId_, sessionId, false);
		}
		catch ( SQLException e ) {
			throw new KBException("Unable to complete session", e);
		}
	}

	public void abortSession() throws KBException {
		
		// The steps run in this order: delete performance rows, reset browsing rows, then mark the
		// session as not in progress. sessionId_ is cleared only if all three succeed, so after a
		// failure the session is still current.
		try {		
			dbManager_.removeItemsFromSessionsTable(sessionId_, KbConst.NavigationMode.PERFORMANCE, userId_, kbId_);
			dbManager_.resetBrowsingItems(sessionId_);
			dbManager_.updateSessionStateInSessionsStateTable(userId_, kbId_, sessionId_, false);
			sessionId_ = null;
		}
		catch ( SQLException e ) {
			throw new KBException("Unable to abort session", e);
		}
	}
	
	public Enumeration getTopicCompleteItems(String topicId) throws KBException {
		// A HashSet is used, so items that compare equal are collapsed and the enumeration order
		// is not defined.
		Collection<HistoryItem> items = new HashSet<HistoryItem>();
		try {		
			dbManager_.fillCompletedItemsFromSessionTable(items, sessionId_, topicId);
			return Collections.enumeration(items);
		}
		catch ( SQLException e ) {
			throw new KBException("Unable to get topic complete items.", e);
		}
	}

	public String getCurrentTopicBySessionId(String sessionId) throws KBException {
		try {		
			// On SQLException this returns null instead of throwing, so null can mean either a
			// failure or no topic.
			return dbManager_.getCurrentTopicBySessionId(sessionId);
		}
		catch ( SQLException e ) {
			return null;
		}
	}

	protected Enumeration getHistoryItems(int from, int to, Integer navigationMode) throws KBException {
		
		// Equal bounds are accepted; for example from=5, to=3 throws, while from=5, to=5 queries a
		// single-position range.
		if ( to < from )
			throw new KBException("Incorrect input parameters.");
		List<HistoryItem> items = new ArrayList<HistoryItem>();		
		// Failures here arrive from fillItemsFromSessionsTable as KBException, since that method
		// declares KBException and no SQLException.
		dbManager_.fillItemsFromSessionsTable(items, from, to, navigationMode, userId_, kbId_);
		return Collections.enumeration(items);
	}

	protected int getHistoryItemsCount(Integer navigationMode) throws KBException {
		
		try {		
			// A null navigationMode is passed through from the base class to count all modes.
			return dbManager_.getSessionsTableItemsCount(navigationMode, userId_, kbId_);
		}
		catch ( SQLException e ) {
			throw new KBException("Failed to get history size", e);
		}
	}
	
	public HistoryItem getBackForwardHistoryInfo(long beforeTime, String startTopicId, boolean isBack) throws KBException {
		try {		
			return dbManager_.getBackForwardHistoryInfo(beforeTime, startTopicId, userId_, kbId_, isBack);
		}
		catch ( SQLException e ) {
			throw new KBException("Failed to get history information", e);
		}	
	}
	
	public HistoryItem getLastPerfomanceItem() throws KBException {
		try {		
			// The query is scoped only by sessionId_, not by user or KB.
			return dbManager_.getLastPerformanceItemFromTable(sessionId_);
		}
		catch ( SQLException e ) {
			throw new KBException("Failed to remove get perfomance item", e);
		}
	}

	protected void clearHistory(long beforeTime, Integer navigationMode) throws KBException {
		try {		
			// A null navigationMode comes from the base class clearHistory(long) and is passed
			// unchanged for all modes.
			dbManager_.clearSessionsTable(beforeTime, navigationMode, userId_, kbId_);
		}
		catch ( SQLException e ) {
			throw new KBException("Failed to clear history", e);
		}
	}
	
	public void removePerfomanceItem() throws KBException {
		
		try {		
			// This deletes the last row of the current session's SESSIONS rows, the same row
			// getLastPerfomanceItem reads.
			dbManager_.deleteLastRowFromSessionsTable(sessionId_);
		}
		catch ( SQLException e ) {
			throw new KBException("Failed to remove last perfomance item", e);
		}
	}
	
	public void shutdown() throws SQLException {
		// Unlike close, this lets SQLException reach the caller.
		dbManager_.shutdown();
	}
	
	public Annotation createAnnotation(String topicId, String topicTitle, String topicType, String itemId, Integer scope, String text, Map<String, String> properties) throws KBException {
		// The Annotation object supplies the id and both timestamps, so the stored row and the
		// returned object hold the same values.
		Annotation annotation = Annotation.createAnnotation(scope, topicId, topicTitle, topicType, itemId, userName_, text);
		annotation.addProperties(properties);
		try {		
			dbManager_.insertRowIntoAnnotationsTable(annotation.getId(), topicId, topicTitle, topicType, 
					itemId, scope, annotation.getCreationTimestamp(), annotation.getModificationTimestamp(), 
					text, properties, userId_, kbId_);
		} catch ( SQLException e ) {
			throw new KBException("Unable to create annotation", e);
		}
		return annotation;
	}

	public Annotation createBookmark(String topicId, String topicTitle, String topicType, String itemId, String text) throws KBException {
		Annotation bookmark = Annotation.createBookmark(topicId, topicTitle, topicType, itemId, userName_, text);
		
		try {		
			// Bookmarks use the fixed BOOKMARK scope, pass the creation timestamp as both
			// timestamps, and store no properties.
			dbManager_.insertRowIntoAnnotationsTable(bookmark.getId(), topicId, topicTitle, topicType, 
					itemId, KbConst.AnnotationScope.BOOKMARK, bookmark.getCreationTimestamp(), 
					bookmark.getCreationTimestamp(), text, null, userId_, kbId_);           
		} catch ( SQLException e ) {
			throw new KBException("Unable to create bookmark", e);
		}
		return bookmark;
	}

	public boolean removeAnnotation(String id) {
		
		// This returns false on SQLException instead of throwing, and makes the same call as
		// removeBookmark.
		try {
			dbManager_.removeRowFromAnnotationsTable(id);
			return true;
			
		} catch (SQLException e) {}
		return false;
	}
	
	public Map<String, String> removeAllPersonalAnnotations() throws KBException {
		try {
			// The returned map goes from annotation id to item id, as given by the database
			// manager.
			return dbManager_.removePersonalAnnotationsFromAnnotationsTable(userId_, kbId_);
		}
		catch (SQLException e) {
			throw new KBException(e.getMessage(), e);
		}
	}
	
	public boolean removeBookmark(String id) {
		
		try {
			dbManager_.removeRowFromAnnotationsTable(id);
			return true;
			
		} catch (SQLException e) {}
		return false;
	}
	
	public Annotation modifyAnnotation(String id, String text) throws KBException {
		
		try {
			// A count of 0 means no row matched both id and userId_. The KBException thrown here
			// is not caught below, because the catch only handles SQLException.
			int result = dbManager_.updateAnnotationRow(id, userId_, text);
			
			if ( result == 0 )
				throw new KBException("Annotation update failed");
			
		} catch (SQLException e) {
			throw new KBException("Unable to modify annotation", e);
		}
		// The row is read again after the update, so the result shows the stored text;
		// getAnnotation throws if the row is gone.
		return getAnnotation(id);
	}
	
	public Annotation getAnnotation(String id) throws KBException {
		Annotation annotation = null;
		
		try {
			annotation = dbManager_.getAnnotationFromRow(id);
			
			if ( annotation == null )
				throw new KBException("Annotation not found");
			
		} catch (SQLException e) {
			throw new KBException("Unable to get annotation", e);
		}
		return annotation;
	}

	public Annotation getBookmark(String id) throws KBException {
		Annotation bookmark = null;
		
		try {
			// This is the same row lookup as getAnnotation; only the error messages differ.
			bookmark = dbManager_.getAnnotationFromRow(id);
			
			if ( bookmark == null )
				throw new KBException("Bookmark not found");
			
		} catch (SQLException e) {
			throw new KBException("Unable to get bookmark", e);
		} 
		return bookmark;
	}

	public Collection<Annotation> getAnnotations(String topicId, boolean personal,
			boolean local, boolean global, boolean onlyTopicAnnotations)
			throws KBException {
		
		Collection<Annotation> annotations = new ArrayList<Annotation>();
		
		try {
			dbManager_.fillAnnotationListFromTable(annotations, topicId, personal, local, global, onlyTopicAnnotations, userId_, kbId_);
			
		} catch (SQLException e) {
			throw new KBException("Unable to get annotations", e);
		}
		return annotations;
	}

	public Collection<Annotation> getBookmarks(String topicId, boolean onlyTopicBookmarks) throws KBException {
		Collection<Annotation> bookmarkCollection = new ArrayList<Annotation>();
		
		try {
			// Personal, local and global are all false, so the manager's filter selects by topic
			// scope alone.
			dbManager_.fillAnnotationListFromTable(bookmarkCollection, topicId, false, false, false, onlyTopicBookmarks, userId_, kbId_);
			
		} catch (SQLException e) {
			throw new KBException("Unable to get bookmarks", e);
		} 
		return bookmarkCollection;
	}

	public List<String> listAnnotatedTopicItems(String topicId)	throws KBException {
		
		List<String> items = new ArrayList<String>();
		
		try {
			// Item ids are collected for the given topic within the current user and KB.
			dbManager_.fillItemListFromAnnotationsTable(items, topicId, userId_, kbId_);
			
		} catch (SQLException e) {
			throw new KBException("Unable to get bookmarks", e);
		} 
		return items;
	}

	public boolean hasAnnotations() {
		boolean hasAnnotations = false;
    	
    	try {
    		// On SQLException the default false is kept, so a database failure reads as "no
    		// annotations".
    		int annotationsCount = dbManager_.getAnnotationsTableRowCount(userId_, kbId_);
			hasAnnotations = (annotationsCount > 0);			
			
		} catch (SQLException e) { }
		return hasAnnotations;
	}
	
	public String getSessionIdIfInProgress() {
		try {
			String sessionId = dbManager_.getSessionIdIfInProgress(userId_, kbId_);
			// The result overwrites sessionId_, possibly with null. A later startSession with the
			// same id then counts as a resume and updates the existing state row instead of
			// inserting one.
			sessionId_ = sessionId;
			return sessionId;
		} catch (SQLException e) {
			return null;
		}
	}

	public ReturnPointStack.ReturnPointInfo getCurrentSessionState() throws KBException {
		try {
			// A null state row is turned into a KBException, so callers always get a non-null
			// value or an exception.
			ReturnPointStack.ReturnPointInfo rp = dbManager_.fillCurrentStateFromSessionStateTable(userId_, kbId_, sessionId_);
			if (rp != null)
				return rp;
			else
				throw new KBException("Unable to restart.");
		} catch (SQLException e) {
			throw new KBException("Unable to restart.", e);
		}    		
	}

	/**
	 * This is the same as shutdown, except that SQLException is swallowed.
	 */
	public void close() {
		try {
			dbManager_.shutdown();
		} catch (SQLException e) { }			
	}

	public void startSession(String sessionId) throws KBException {
		// The comparison must run before super.startSession overwrites sessionId_. The sessionId
		// argument must not be null, because equals is called on it.
		boolean isResumedSession = sessionId.equals(sessionId_);
		super.startSession(sessionId);
		
		try {
			// A resumed session only sets its in-progress flag back to true; a new id gets a new
			// state row.
			if ( isResumedSession )
				dbManager_.updateSessionStateInSessionsStateTable(userId_, kbId_, sessionId_, true);
			else 
				dbManager_.insertRowIntoSessionsStateTable(userId_, kbId_, sessionId_);
			
		} catch (SQLException e) {
			throw new KBException("Failed to start session.", e);
		}
	}

	public void updateCurrentSessionState(String rootId, String topicId, String itemId) throws KBException {
		
		try {
			// This records the root, topic and item for the current session, which
			// getCurrentSessionState reads back later.
			dbManager_.updateCurrentStateInSessionsStateTable(userId_, kbId_, sessionId_, rootId, topicId, itemId);
		} catch (SQLException e) {
			throw new KBException("Failed to update current state", e);
		}
	}

	public void addReturnPoint(String rootId, String topicId, String itemId, long branchTimestamp) throws KBException {
		try {
			// Return points are stored per session, with the branch timestamp that rollBackBranch
			// takes later.
			dbManager_.insertRowIntoReturnPointsTable(sessionId_, rootId, topicId, itemId, branchTimestamp);
		} catch (SQLException e) {
			throw new KBException("Unable to add return point to branch stack", e);
		}
		
	}

	public int getReturnPointsCount() {
		int count = 0;
		try {
			// On SQLException the count stays 0, as if no return points existed.
			count = dbManager_.getReturnPointsTableRowCount(sessionId_);
		} catch (SQLException e) {}
		return count;
	}

	public void clearReturnPoints() throws KBException {
		try {
			dbManager_.clearReturnPointsOfCurrentSession(sessionId_);
		} catch (SQLException e) {
			throw new KBException("Failed to clear return points", e);
		}
	}

	public ReturnPointStack.ReturnPointInfo getLastReturnPoint() throws KBException {
		try {
			return dbManager_.getLastReturnPoint(sessionId_);
		} catch (SQLException e) {
			throw new KBException("Unable to get return point", e);
		}
	}

	public ReturnPointStack.ReturnPointInfo removeLastReturnPoint() throws KBException {
		ReturnPointStack.ReturnPointInfo info = null;
		try {
			// The top point is read before it is deleted. Deletion runs even when the read
			// returned null, and only then does the method throw.
			info = dbManager_.getLastReturnPoint(sessionId_);
			dbManager_.deleteLastReturnPoint(sessionId_);
			if(info != null)
			return info;
			else
				throw new KBException("Unable to remove return point.");
		} catch (SQLException e) {
			throw new KBException("Unable to remove return point", e);
		}
	}

	public void rollBackBranch(long branchTimestamp) throws KBException {
		try {
			// The rollback is passed the session, the branch timestamp, the user and the KB.
			dbManager_.rollBackBranch(sessionId_, branchTimestamp, userId_, kbId_);
		} catch (SQLException e) {
			throw new KBException("Unable to roll back from branch", e);
		}
	}
	
	private static String getDefaultStoragePath() throws KBException {
	
		String pathToAllUsersAppData = null;
        // On Windows the shared profile folder comes from ALLUSERSPROFILE; on any other system the
        // path is File.separatorChar + "var" + File.separatorChar + "lib".
        String OSName = System.getProperty("os.name");
        
        if ( OSName.startsWith("Windows") ) {
            Map<String,String> environmentVariables = System.getenv();
            // If the environment map is empty, the path stays null and the method ends with
            // "Unable to get default storage path.".
            if( !environmentVariables.isEmpty() ) {
                pathToAllUsersAppData = environmentVariables.get("ALLUSERSPROFILE");
            
	            // On versions other than Vista, "Application Data" is appended after making sure
	            // the path ends with a backslash; for example X:\Shared becomes
	            // X:\Shared\Application Data.
	            if ( !OSName.contains("Vista") ) {
	                if ( !pathToAllUsersAppData.endsWith("\\") )
	                	pathToAllUsersAppData += "\\"; 
	           
	                pathToAllUsersAppData += "Application Data";
	            }
            }        	
        }
        else
            pathToAllUsersAppData = File.separatorChar + "var" + File.separatorChar + "lib";
        
        if (pathToAllUsersAppData != null)
        	try {
        		// A denied permission throws a SecurityException, which is caught below and
        		// reported with the same no-permission message as a folder that cannot be written.
        		AccessController.checkPermission(new FilePermission(pathToAllUsersAppData, "read,write"));
        		         		
        		if ( new File(pathToAllUsersAppData).canWrite() )
        			return pathToAllUsersAppData;
        		else
        			throw new KBException(USER_HAS_NOT_PERMISSIONS_ERROR_MSG + pathToAllUsersAppData);
        	}
        	catch ( SecurityException e ) { throw new KBException(USER_HAS_NOT_PERMISSIONS_ERROR_MSG + pathToAllUsersAppData); }
        else
        	throw new KBException("Unable to get default storage path.");
	}
}
