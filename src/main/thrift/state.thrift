// Knowledge base state storage service: KbStateStorageServlet (server), RemoteKbDatabaseStateStorage (client).
namespace java com.bratator.kb.state.cs

// Values as KbConst.AnnotationScope
enum KbAnnotationScope {
  PERSONAL = 1,
  LOCAL = 2,
  GLOBAL = 3,
  BOOKMARK = 100
}

struct KbHandle {
  1: string id
}

struct KbHistoryEntry {
  1: string topicId,
  2: string itemId,
  3: string sessionId,
  4: bool isPerfomance,
  5: i64 timeStamp,
  6: string title
}

struct KbReturnPointInfo {
  1: string rootId,
  2: string topicId,
  3: string itemId,
  4: i64 branchTimestamp
}

struct KbAnnotation {
  1: string id,
  2: string topicId,
  3: string itemId,
  4: KbAnnotationScope scope,
  5: string creator,
  6: string modifier,
  7: i64 creationTimestamp,
  8: i64 modificationTimestamp,
  9: string text,
  10: string topicTitle,
  11: string topicType,
  12: map<string,string> properties,
  13: map<string,string> pmProperties
}

exception KbStorageException {
  1: string message
}

service KbStateStorage {
  KbHandle openKb(1: string ietmId, 2: string userName, 3: map<string,string> properties) throws (1: KbStorageException e),
  void closeKb(1: KbHandle handle) throws (1: KbStorageException e),

  void startSession(1: KbHandle handle, 2: string sessionId) throws (1: KbStorageException e),
  void addBrowsingItem(1: KbHandle handle, 2: string topicId, 3: string itemId, 4: string text) throws (1: KbStorageException e),
  i64 addPerfomanceItem(1: KbHandle handle, 2: string topicId, 3: string itemId, 4: string text) throws (1: KbStorageException e),
  void completeSession(1: KbHandle handle) throws (1: KbStorageException e),
  void abortSession(1: KbHandle handle) throws (1: KbStorageException e),

  list<KbHistoryEntry> getTopicCompleteItems(1: KbHandle handle, 2: string topicId) throws (1: KbStorageException e),
  list<KbHistoryEntry> getBrowsingHistory(1: KbHandle handle, 2: i32 fromIndex, 3: i32 toIndex) throws (1: KbStorageException e),
  list<KbHistoryEntry> getPerformanceHistory(1: KbHandle handle, 2: i32 fromIndex, 3: i32 toIndex) throws (1: KbStorageException e),
  list<KbHistoryEntry> getHistory(1: KbHandle handle, 2: i32 fromIndex, 3: i32 toIndex) throws (1: KbStorageException e),
  string getCurrentTopicBySessionId(1: KbHandle handle, 2: string sessionId) throws (1: KbStorageException e),
  i32 getBrowsingHistorySize(1: KbHandle handle) throws (1: KbStorageException e),
  i32 getPerformanceHistorySize(1: KbHandle handle) throws (1: KbStorageException e),
  i32 getHistorySize(1: KbHandle handle) throws (1: KbStorageException e),
  KbHistoryEntry getBackForwardHistoryInfo(1: KbHandle handle, 2: i64 timestamp, 3: string topicId, 4: bool isBack) throws (1: KbStorageException e),
  void clearBrowsingHistory(1: KbHandle handle, 2: i64 timestamp) throws (1: KbStorageException e),
  void clearPerformanceHistory(1: KbHandle handle, 2: i64 timestamp) throws (1: KbStorageException e),
  void clearHistory(1: KbHandle handle, 2: i64 timestamp) throws (1: KbStorageException e),
  KbHistoryEntry getLastPerfomanceItem(1: KbHandle handle) throws (1: KbStorageException e),
  void removePerfomanceItem(1: KbHandle handle) throws (1: KbStorageException e),

  KbReturnPointInfo getCurrentSessionState(1: KbHandle handle) throws (1: KbStorageException e),
  void updateCurrentSessionState(1: KbHandle handle, 2: string rootId, 3: string topicId, 4: string itemId) throws (1: KbStorageException e),
  string getSessionIdIfInProgress(1: KbHandle handle) throws (1: KbStorageException e),
  void addReturnPoint(1: KbHandle handle, 2: string rootId, 3: string topicId, 4: string itemId, 5: i64 branchTimestamp) throws (1: KbStorageException e),
  i32 getReturnPointsCount(1: KbHandle handle) throws (1: KbStorageException e),
  void clearReturnPoints(1: KbHandle handle) throws (1: KbStorageException e),
  KbReturnPointInfo getLastReturnPoint(1: KbHandle handle) throws (1: KbStorageException e),
  KbReturnPointInfo removeLastReturnPoint(1: KbHandle handle) throws (1: KbStorageException e),
  void rollBackBranch(1: KbHandle handle, 2: i64 branchTimestamp) throws (1: KbStorageException e),

  KbAnnotation createAnnotation(1: KbHandle handle, 2: string topicId, 3: string topicTitle, 4: string topicType, 5: string itemId, 6: KbAnnotationScope scope, 7: string text, 8: map<string,string> properties) throws (1: KbStorageException e),
  KbAnnotation createBookmark(1: KbHandle handle, 2: string topicId, 3: string topicTitle, 4: string topicType, 5: string itemId, 6: string text) throws (1: KbStorageException e),
  bool removeAnnotation(1: KbHandle handle, 2: string annotationId) throws (1: KbStorageException e),
  bool removeBookmark(1: KbHandle handle, 2: string bookmarkId) throws (1: KbStorageException e),
  KbAnnotation modifyAnnotation(1: KbHandle handle, 2: string annotationId, 3: string text) throws (1: KbStorageException e),
  KbAnnotation getAnnotation(1: KbHandle handle, 2: string annotationId) throws (1: KbStorageException e),
  KbAnnotation getBookmark(1: KbHandle handle, 2: string bookmarkId) throws (1: KbStorageException e),
  list<KbAnnotation> getAnnotations(1: KbHandle handle, 2: string topicId, 3: bool personal, 4: bool isLocal, 5: bool isGlobal, 6: bool onlyTopicAnnotations) throws (1: KbStorageException e),
  list<KbAnnotation> getBookmarks(1: KbHandle handle, 2: string topicId, 3: bool onlyTopicBookmarks) throws (1: KbStorageException e),
  list<string> listAnnotatedTopicItems(1: KbHandle handle, 2: string topicId) throws (1: KbStorageException e),
  bool hasAnnotations(1: KbHandle handle) throws (1: KbStorageException e),
  map<string,string> removeAllPersonalAnnotations(1: KbHandle handle) throws (1: KbStorageException e)
}
