/*
 * Callbacks from knowledge-base code into the hosting viewer. They cover navigation to topics,
 * items, URLs and CSN targets; annotation and bookmark dialogs and lists; alerts and option
 * prompts; session mode and progress indicators; and user-name queries. AuditTrailRecorder writes
 * the getMOW text at the top of each new audit file, and AuditTrailController shows trails through
 * openWindow.
 */
package com.bratator.kb;

import com.bratator.kb.annotation.Annotation;

import java.util.Enumeration;
import java.util.Vector;

public interface IETMShell {
    boolean isFrontTopic(IKbTopic topic);

    boolean shouldUseSystemUsername();

    void navigationItemCompleted(String topicId, boolean status, long timeStamp);

    int selectOption(String header, String summary, String desc, Enumeration items);

    String getActiveUserName();

    // Navigation
    void gotoTopic(String topicId, String itemId);

    void gotoItem(String itemId);

    void gotoUrl(String url);

    void gotoCsn(IKbTopic topic, String csnItemId, String csnText);

    Enumeration getItemLinks(String itemId);

    // UI functionality
    void setSearchProgress(Vector filteredTopics, int topicsChecked, int totalTopics);

    void openAnnotationDialog(Annotation annotation, String dialogTitle);

    void openBookmarkDialog(String summary, String description, String itemId, String topicId);

    void showAnnotationsList();

    void showBookmarksList();

    void showAlert(String alert);

    boolean needToNavigateRecursive();

    void openWindow(String url, String windowName);

    void toggleSessionModeIndicator(boolean sessionMode);

    void toggleSessionProgress(boolean sessionProgress);
    
    void runSuspendCommand();
    
    void setCompleteSessionButtonsState();
    
    void removeAnnotationIcon(String type, String href);
    
    String getMOW();
}
