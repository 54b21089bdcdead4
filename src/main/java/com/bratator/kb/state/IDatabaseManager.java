package com.bratator.kb.state;

import com.bratator.kb.HistoryItem;
import com.bratator.kb.KBException;
import com.bratator.kb.annotation.Annotation;
import com.bratator.kb.session.ReturnPointStack;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * @interface IDatabaseManager
 * Common interface for database managers
 */
public interface IDatabaseManager {

	/**
	 * Initializes database. Creates all required tables.
	 * 
	 * @throws KBException Unable to create IETM database.
	 * @throws SQLException 
	 */
	public abstract void initDatabase() throws KBException, SQLException;

	/**
	 * Shutdowns database
	 * @throws SQLException
	 */
	public abstract void shutdown() throws SQLException;

	/**
	 * Checks whether manager has active connection
	 * 
	 * @return true if connection exists, otherwise - false
	 */
	public abstract boolean hasActiveConnection();

	/**
	 * Returns userId by userName
	 * 
	 * @param userName
	 * @return userId from USERS table
	 * @throws SQLException 
	 */
	public abstract Integer ensureUserExists(String userName) throws SQLException;

	/**
	 * Creates KB record if KB with such id a not created
	 * 
	 * @param kbId
	 * @param kbProperties
	 * @throws SQLException
	 */
	public abstract void ensureKbExists(String kbId, Map<String, String> kbProperties)
			throws SQLException;

	/**
	 * Adds item to SESSIONS table
	 * 
	 * @param sessionId
	 * @param topicId
	 * @param itemId
	 * @param text
	 * @param performance
	 * @param userId
	 * @param kbId
	 * @return
	 * @throws SQLException
	 */
	public abstract long insertRowIntoSessionsTable(String sessionId, String topicId, String itemId,
			String text, boolean performance, Integer userId, String kbId)
			throws SQLException;

	/**
	 * Adds annotation/bookmark to ANNOTATIONS table
	 * 
	 * @param id
	 * @param topicId
	 * @param topicTitle
	 * @param topicType
	 * @param itemId
	 * @param scope
	 * @param creationTimestamp
	 * @param modificationTimestamp
	 * @param text
	 * @param properties
	 * @param userId
	 * @param kbId
	 * @throws SQLException
	 */
	public abstract void insertRowIntoAnnotationsTable(String id, String topicId,
			String topicTitle, String topicType,
			String itemId, Integer scope,
			Long creationTimestamp, Long modificationTimestamp,
			String text, Map<String, String> properties,
			Integer userId, String kbId)
			throws SQLException;

	/**
	 * Removes annotation/bookmark from ANNOTATIONS table
	 * 
	 * @param id
	 * @throws SQLException
	 */
	public abstract void removeRowFromAnnotationsTable(String id)
			throws SQLException;

	/**
	 * Updates annotation/bookmark from ANNOTATIONS table
	 * 
	 * @param id
	 * @param userId
	 * @param text
	 * @throws SQLException
	 */
	public abstract int updateAnnotationRow(String id, Integer userId, String text)
			throws SQLException;

	/**
	 * Get annotation/bookmark from ANNOTATIONS table
	 * 
	 * @param id
	 * @throws SQLException
	 */
	public abstract Annotation getAnnotationFromRow(String id)
			throws SQLException;

	/**
	 * Fills annotation list with elements from ANNOTATIONS table
	 * Depend on current arguments.
	 * 
	 * @param annotations
	 * @param topicId
	 * @param personal
	 * @param local
	 * @param global
	 * @param userId
	 * @param kbId
	 * @throws SQLException
	 */
	public abstract void fillAnnotationListFromTable(
			Collection<Annotation> annotations,
			String topicId,
			boolean personal,
			boolean local,
			boolean global,
			boolean topicAnnotations,
			Integer userId,
			String kbId) throws SQLException;

	/**
	 * Returns the count of ANNOTATION table row
	 * Restrict selection by triad (user, KB)
	 * 
	 * @param userId
	 * @param kbId
	 * @return count of annotation table row
	 * @throws SQLException
	 */
	public abstract int getAnnotationsTableRowCount(Integer userId, String kbId)
			throws SQLException;

	/**
	 * 
	 * @param itemIds
	 * @param topicId
	 * @param userId
	 * @param kbId
	 * @throws SQLException
	 */
	public abstract void fillItemListFromAnnotationsTable(
			List<String> itemIds, String topicId,
			Integer userId, String kbId)
			throws SQLException;

	/**
	 * Removes personal annotations from ANNOTATIONS table
	 * 
	 * @param userId
	 * @param kbId
	 * @return Map<String, String> {annotationId, itemId}
	 * @throws SQLException
	 */
	public abstract Map<String, String> removePersonalAnnotationsFromAnnotationsTable(
			Integer userId, String kbId) throws SQLException;

	/**
	 * Clears history before beforeTime
	 * @param beforeTime
	 * @param navigationMode
	 * @param userId
	 * @param kbId
	 * @throws KBException
	 * @throws SQLException
	 */
	public abstract void clearSessionsTable(long beforeTime,
			Integer navigationMode, Integer userId, String kbId)
			throws KBException, SQLException;

	/**
	 * Gets last performance item
	 * @param sessionId
	 * @return
	 * @throws SQLException
	 */
	public abstract HistoryItem getLastPerformanceItemFromTable(String sessionId)
			throws SQLException;

	/**
	 * Deletes last row from SESSIONS table
	 * 
	 * @param sessionId
	 * @throws SQLException
	 */
	public abstract void deleteLastRowFromSessionsTable(String sessionId)
			throws SQLException;

	/**
	 * Remove items belong to session from SESSIONS table
	 * 
	 * @param sessionId
	 * @param navigationMode
	 * @param userId
	 * @param kbId
	 * @throws SQLException
	 */
	public abstract void removeItemsFromSessionsTable(String sessionId,
			Integer navigationMode, Integer userId, String kbId)
			throws SQLException;

	/**
	 * Resets all browsing mode items in session from SESSIONS table
	 * 
	 * @param sessionId
	 * @throws SQLException
	 */
	public abstract void resetBrowsingItems(String sessionId)
			throws SQLException;

	/**
	 * Fills item list from SESSIONS table
	 * Depends on current  arguments
	 * 
	 * @param items
	 * @param from
	 * @param to
	 * @param navigationMode
	 * @param userId
	 * @param kbId
	 * @throws KBException
	 */
	public abstract void fillItemsFromSessionsTable(List<HistoryItem> items,
			int from, int to, Integer navigationMode, Integer userId,
			String kbId) throws KBException;

	/**
	 * Returns sessions table item count
	 * Depend on current arguments.
	 * 
	 * @param navigationMode
	 * @param userId
	 * @param kbId
	 * @return sessions table row count
	 * @throws SQLException
	 */
	public abstract int getSessionsTableItemsCount(Integer navigationMode,
			Integer userId, String kbId) throws SQLException;

	/**
	 * Returns back/forward history info
	 * Depend on current arguments.
	 * 
	 * @param startTopicId
	 * @param userId
	 * @param kbId
	 * @param isBack
	 * @return sessions table item belong to backward/forward history
	 * @throws SQLException
	 */
	public abstract HistoryItem getBackForwardHistoryInfo(long beforeTime,
			String startTopicId, Integer userId, String kbId, boolean isBack)
			throws SQLException;

	/**
	 * Fills items from session table
	 * Depend on current arguments.
	 *
	 * @param items
	 * @param sessionId
	 * @param topicId
	 * @throws SQLException
	 */
	public abstract void fillCompletedItemsFromSessionTable(
			Collection<HistoryItem> items, String sessionId, String topicId)
			throws SQLException;

	/**
	 * Adds return point to RETURN_POINTS table
	 * 
	 * @param sessionId
	 * @param rootId
	 * @param topicId
	 * @param itemId
	 * @param branchTS
	 * @throws SQLException
	 */
	public abstract void insertRowIntoReturnPointsTable(String sessionId,
			String rootId, String topicId, String itemId, long branchTS)
			throws SQLException;

	/**
	 * Return count of return points related to session
	 * 
	 * @param sessionId
	 * @return return point count
	 * @throws SQLException
	 */
	public abstract int getReturnPointsTableRowCount(String sessionId)
			throws SQLException;

	/**
	 * Clears return points related to session
	 * 
	 * @param sessionId
	 * @throws SQLException
	 */
	public abstract void clearReturnPointsOfCurrentSession(String sessionId)
			throws SQLException;

	/**
	 * Returns last return point
	 * 
	 * @param sessionId
	 * @return return point
	 * @throws SQLException
	 */
	public abstract ReturnPointStack.ReturnPointInfo getLastReturnPoint(String sessionId)
			throws SQLException;

	/**
	 * Deletes last return point
	 * 
	 * @param sessionId
	 * @throws SQLException
	 */
	public abstract void deleteLastReturnPoint(String sessionId)
			throws SQLException;

	/**
	 * Returns current state
	 * 
	 * @param userId
	 * @param kbId
	 * @param sessionId
	 * @return
	 * @throws SQLException
	 */
	public abstract ReturnPointStack.ReturnPointInfo fillCurrentStateFromSessionStateTable(Integer userId,
			String kbId, String sessionId) throws SQLException;

	/**
	 * Returns session id if in progress
	 * 
	 * @param userId
	 * @param kbId
	 * @return
	 * @throws SQLException
	 */
	public abstract String getSessionIdIfInProgress(Integer userId, String kbId)
			throws SQLException;

	/**
	 * Updates current state
	 * 
	 * @param userId
	 * @param kbId
	 * @param sessionId
	 * @param rootId
	 * @param topicId
	 * @param itemId
	 * @throws SQLException
	 */
	public abstract void updateCurrentStateInSessionsStateTable(Integer userId,
			String kbId, String sessionId, String rootId, String topicId,
			String itemId) throws SQLException;

	/**
	 * Adds new session
	 * 
	 * @param userId
	 * @param kbId
	 * @param sessionId
	 * @throws SQLException
	 */
	public abstract void insertRowIntoSessionsStateTable(Integer userId,
			String kbId, String sessionId) throws SQLException;

	/**
	 * Update session state in SESSION_STATE row
	 * 
	 * @param userId
	 * @param kbId
	 * @param sessionId
	 * @param inProgress
	 * @throws SQLException
	 */
	public abstract void updateSessionStateInSessionsStateTable(Integer userId,
			String kbId, String sessionId, boolean inProgress)
			throws SQLException;

	/**
	 * Deletes branch
	 * 
	 * @param sessionId
	 * @param branchTimestamp
	 * @param userId
	 * @param kbId
	 * @throws SQLException
	 */
	public abstract void rollBackBranch(String sessionId, long branchTimestamp,
			Integer userId, String kbId) throws SQLException;

	/**
	 * Returns TOPIC_ID by SESSION_ID
	 * 
	 * @param sessionId
	 * @return TOPIC_ID
	 * @throws SQLException
	 */
	public abstract String getCurrentTopicBySessionId(String sessionId)
			throws SQLException;

}
