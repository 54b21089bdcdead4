/*
 * Receives navigation, performance-session, browse-mode and branch events, each with the topic id,
 * item id and item text at that moment; only startedPerformanceSession also takes a session id. No
 * event method declares a checked exception, so implementations must report failures unchecked,
 * and closeFile releases the output they hold.
 */
package com.bratator.kb;

import java.io.IOException;

public interface IAuditTrailRecorder {
    public void navigatedToNext(String topicId, String itemId, String itemText);
    public void navigatedToPreviousWithRollback(String topicId, String itemId, String itemText);
    public void navigatedToPrevious(String topicId, String itemId, String itemText);
    public void startedPerformanceSession(String sessionId, String topicId, String itemId, String itemText);
    public void completedPerformanceSession(String topicId, String itemId, String itemText);
    public void abortedPerformanceSession(String topicId, String itemId, String itemText);
    public void browseModeEntered(String topicId, String itemId, String itemText);
    public void browseModeExited(String topicId, String itemId, String itemText);
    public void performanceBranchEntered(String topicId, String itemId, String itemText);
    public void performanceBranchExited(String topicId, String itemId, String itemText);
    public void closeFile() throws IOException;
}
