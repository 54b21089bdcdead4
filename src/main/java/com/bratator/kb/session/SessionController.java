/*
 * Switches the viewer between browsing and performance modes by forwarding every navigation event
 * and position query to whichever of two dispatchers `currentDispatcher_` holds. `startSession`
 * opens a storage session and builds the performance dispatcher from the browsing dispatcher's
 * current position. `completeSession`, `abortSession` and `suspendSession` hand that position back
 * to the browsing dispatcher, and `resumeSession` switches back to the existing performance
 * dispatcher. Each transition writes to the audit trail and refreshes two shell indicators:
 * progress follows `sessionStarted_`, and mode follows which dispatcher is current. Position reads
 * must come before the dispatcher is swapped, because they are taken from whichever dispatcher is
 * current.
 */
package com.bratator.kb.session;

import com.bratator.kb.IAuditTrailRecorder;
import com.bratator.kb.IETMShell;
import com.bratator.kb.IKbNavigator;
import com.bratator.kb.IKbNode;
import com.bratator.kb.IKbTopic;
import com.bratator.kb.ISessionController;
import com.bratator.kb.ISessionDispatcher;
import com.bratator.kb.KBException;
import com.bratator.kb.nav.IETMNavigator;
import com.bratator.kb.state.IKbDatabaseStateStorage;
import com.bratator.testing.SequenceGenerator;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

public class SessionController implements ISessionController, ISessionDispatcher {

    private String sessionId_;
    private boolean sessionStarted_;
    private String activeUserName_;

    private IETMShell shell_;
    private IKbNavigator navigator_;
    private IKbDatabaseStateStorage storage_;
    private IAuditTrailRecorder recorder_;

    private BrowsingSessionDispatcher browsingDispatcher_;
    private PerfomanceSessionDispatcher perfomanceDispatcher_;

    /**
     * Target of all delegated `ISessionDispatcher` calls; `isPerformanceMode` compares it by
     * identity with `perfomanceDispatcher_`.
     */
    private SessionDispatcher currentDispatcher_;

    /**
     * These three values are indexes into the option list built in `exitKb`, so they must follow
     * the order in which the options are added there.
     */
    private static final int COMPLETE_SESSION = 0;
    private static final int ABORT_SESSION = 1;
    private static final int SUSPEND_SESSION = 2;
    private static final String DESCRIPTION_FOR_USER_IN_EXIT_DIALOG =
            "You have chosen the finishing of the IETM Viewer work. " +
            "Please, choose the following action.";

    /**
     * If storage reports a non-empty in-progress session id, the session is marked started and a
     * performance dispatcher is built, but the controller still begins in browsing mode, so the
     * restored session behaves as suspended until `resumeSession` is called.
     */
    public SessionController(IETMShell shell, IKbDatabaseStateStorage storage, IETMNavigator navigator,
                             IAuditTrailRecorder recorder, String activeUserName) throws KBException {
        shell_ = shell;
        storage_ = storage;
        navigator_ = navigator;
        recorder_ = recorder;

        browsingDispatcher_ = new BrowsingSessionDispatcher(storage_, navigator_, shell_, recorder_);
        sessionId_ = storage_.getSessionIdIfInProgress();
        if (sessionId_ != null && sessionId_.length() > 0) {
            sessionStarted_ = true;
            perfomanceDispatcher_ = new PerfomanceSessionDispatcher(storage_, navigator_, shell_, recorder_, this);
        }

        // Runs after `sessionStarted_` is settled, so a restored session shows as in progress from
        // the start.
        toggleSessionProgress();

        currentDispatcher_ = browsingDispatcher_;

        activeUserName_ = activeUserName;
    }

    /// <summary>
    /// Starts performance mode.
    /// </summary>
    public void startSession() throws KBException {
        // The id is "session-" followed by the next uid from the "sessionIds" sequence.
        sessionId_ = generateId();
        try {
            storage_.startSession(sessionId_);
        } catch (KBException e) {
            throw new RuntimeException(e);
        }

        // Read while the browsing dispatcher is still current, so these values describe where the
        // user was browsing.
        IKbTopic topic = getCurrentTopic();
        String topicId = null;
        String itemId = getCurrentItemId();
        String itemText = getCurrentItemText();

        if (topic != null) {
            topicId = topic.getId();
        } else if (getCurrentNode() != null) {
            // Если топик не выбран, но выбрана группа тем,
            // то автоматически выбираем первую тему первой из подгрупп
            topicId = getTopicId(getCurrentNode());
            // The shell is sent to the found topic, but `topic` stays null and is passed as null
            // to the new dispatcher; only `topicId` reaches the audit record.
            if (topicId != null) {
                shell_.gotoTopic(topicId, null);
            }
        }

        // Seeds the performance dispatcher with the browsing position and the browsing
        // dispatcher's item-id list.
        perfomanceDispatcher_ = new PerfomanceSessionDispatcher(
                storage_,
                navigator_,
                shell_,
                recorder_,
                this,
                getCurrentNode(),
                topic,
                itemId,
                browsingDispatcher_.getItemIds(),
                itemText);
        sessionStarted_ = true;

        toggleSessionProgress();

        // The swap happens after `sessionStarted_` is set and before the mode indicator is
        // refreshed, so `isPerformanceMode` already returns true there.
        currentDispatcher_ = perfomanceDispatcher_;

        recorder_.startedPerformanceSession(sessionId_, topicId, itemId, itemText);
        toggleSessionModeIndicator();
    }

    /**
     * Depth-first search. The node's own first topic wins; otherwise children are tried in order
     * and the first subtree that yields a topic stops the loop. Example: a node with no topic
     * whose children are A (no topic, no children) and B (first topic T) gets null from A,
     * continues, and returns T's id. Returns null if no topic exists anywhere below.
     */
    private String getTopicId(IKbNode node) {
        String result = null;
        if (node.getFirstTopic() != null) {
            result = node.getFirstTopic().getId();
        } else {
            Enumeration children = node.getChildren();
            while (children.hasMoreElements()) {
                IKbNode child = (IKbNode)children.nextElement();
                result = getTopicId(child);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /// <summary>
    /// Ends performance mode.
    /// </summary>
    public void completeSession() {
        IKbTopic topic = getCurrentTopic();
        String itemText = getCurrentItemText();
        String itemId = getCurrentItemId();
        String topicId = (topic == null) ? null : topic.getId();

        // Recorded first, while the position still comes from the performance dispatcher.
        recorder_.completedPerformanceSession(topicId, itemId, itemText);

        sessionId_ = null;
        sessionStarted_ = false;

        toggleSessionProgress();

        try {
            // Order: the branch stack is cleared, personal annotations and their icons are
            // removed, the storage session is completed, and only then does the browsing
            // dispatcher take over the position.
            perfomanceDispatcher_.clearBranchStack();
            dropPersonalAnnotations();
            storage_.completeSession();
            // Item ids come from the performance dispatcher, so browsing continues at the same
            // item with the same item list.
            browsingDispatcher_.setCurrentNavigationItem(topic, itemId, currentDispatcher_.getItemIds(), itemText);

            currentDispatcher_ = browsingDispatcher_;

            recorder_.browseModeEntered(topicId, itemId, itemText);
            toggleSessionModeIndicator();
        } catch (Exception e) {
            // By this point `sessionId_` and `sessionStarted_` are already cleared.
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes the annotations from storage, then removes the shell icon for each returned entry.
     * The map is annotation id -> item id.
     */
    private void dropPersonalAnnotations() throws KBException {
        // Each entry pairs an annotation id with its item id, and the shell needs both to remove
        // the icon; an empty map removes nothing.
        Map<String, String> removedAnnotations = storage_.removeAllPersonalAnnotations();
        for (String annotationId : removedAnnotations.keySet()) {
            shell_.removeAnnotationIcon(annotationId, removedAnnotations.get(annotationId));
        }
    }

    /// <summary>
    /// Ends performance mode and drops all changes made by user in performance mode.
    /// </summary>
    public void abortSession() throws KBException {
        // Unlike `completeSession`, the storage steps run before the session flags are cleared,
        // and a `KBException` reaches the caller unchanged.
        IKbTopic topic = getCurrentTopic();
        String itemText = getCurrentItemText();
        String itemId = getCurrentItemId();
        String topicId = (topic == null) ? null : topic.getId();

        recorder_.abortedPerformanceSession(topicId, itemId, itemText);

        perfomanceDispatcher_.clearBranchStack();
        dropPersonalAnnotations();
        storage_.abortSession();

        sessionId_ = null;
        sessionStarted_ = false;

        toggleSessionProgress();

        browsingDispatcher_.setCurrentNavigationItem(topic, itemId, currentDispatcher_.getItemIds(), itemText);
        currentDispatcher_ = browsingDispatcher_;

        recorder_.browseModeEntered(topicId, itemId, itemText);
        toggleSessionModeIndicator();
    }

    /**
     * `sessionStarted_` stays true and `sessionId_` is kept, so the progress indicator still shows
     * a session and `resumeSession` can reopen it by the same id.
     */
    public void suspendSession() {
        sessionStarted_ = true;

        toggleSessionProgress();

        IKbTopic topic = getCurrentTopic();
        if (topic == null) {
            // With no current topic, nothing is stored and the performance dispatcher remains
            // current.
            return;
        }

        String itemId = getCurrentItemId();
        String itemText = getCurrentItemText();
        IKbNode currentNode = getCurrentNode();
        // An empty string is stored when no node is loaded.
        String nodeId = (currentNode != null) ? currentNode.getId() : "";
        try {
            // Saves node, topic and item so that `resumeSession` can later recover the topic from
            // storage by session id.
            storage_.updateCurrentSessionState(nodeId, topic.getId(), itemId);
        } catch (KBException e) {
            throw new RuntimeException(e);
        }
        browsingDispatcher_.setCurrentNavigationItem(topic, itemId, currentDispatcher_.getItemIds(), itemText);

        currentDispatcher_ = browsingDispatcher_;

        recorder_.browseModeEntered(
                (topic == null) ? null : topic.getId(),
                itemId,
                itemText);
        toggleSessionModeIndicator();
    }

    public void resumeSession() {
        sessionStarted_ = true;

        toggleSessionProgress();

        try {
            // Reopens storage with the id kept by `suspendSession` or restored in the constructor.
            storage_.startSession(sessionId_);

            // Taken from the browsing dispatcher, which is still current at this point.
            IKbTopic topic = getCurrentTopic();

            recorder_.browseModeExited(
                    (topic == null) ? null : topic.getId(),
                    getCurrentItemId(),
                    getCurrentItemText());

            currentDispatcher_ = perfomanceDispatcher_;

            // Read again after the swap, so it now comes from the performance dispatcher.
            topic = getCurrentTopic();
            String topicId = null;
            String itemId = getCurrentItemId();
            if (topic != null) {
                topicId = topic.getId();
            } else if (getCurrentNode() != null) {
                topicId = getTopicId(getCurrentNode());
            }

            // Fallback order: the dispatcher's topic, then the first topic under its node, then
            // the topic stored for this session id.
            if (topicId == null) {
                topicId = storage_.getCurrentTopicBySessionId(sessionId_);
            }

            if (topicId == null) {
                // With no topic found, this exception is wrapped as a `RuntimeException` below,
                // after the dispatcher has already been swapped.
                throw new KBException("Unable to resume session: can not get topic id.");
            }

            if (itemId != null) {
                shell_.gotoTopic(topicId, itemId);
            } else {
                shell_.gotoTopic(topicId, null);
            }
            toggleSessionModeIndicator();
        } catch (KBException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isPerformanceMode() {
        // A reference comparison: true only while the performance dispatcher is the one receiving
        // events.
        return currentDispatcher_ == perfomanceDispatcher_;
    }

    public boolean isSessionInProgress() {
        // Stays true while a session is suspended, so this can be true when `isPerformanceMode` is
        // false.
        return sessionStarted_;
    }

    /**
     * In browsing mode this returns true at once. In performance mode the user picks one of three
     * actions, and the index returned by the shell selects the matching method. Any other value
     * returns false and leaves the session unchanged.
     */
    public boolean exitKb() {

        if (isPerformanceMode()) {
            Vector<String> options = new Vector<String>();
            options.add("Complete session");
            options.add("Abort session");
            options.add("Suspend session");
            int choice = shell_.selectOption("Select action", DESCRIPTION_FOR_USER_IN_EXIT_DIALOG, "Submit", options.elements());
            switch (choice) {
                case COMPLETE_SESSION:
                    completeSession();
                    break;
                case ABORT_SESSION:
                    try {
                        abortSession();
                    } catch (KBException e) {
                        throw new RuntimeException(e);
                    }
                    break;
                case SUSPEND_SESSION:
                    suspendSession();
                    break;
                default:
                    return false;
            }
        }

        return true;
    }

    public void nodeLoaded(String nodeId) {
        currentDispatcher_.nodeLoaded(nodeId);
    }

    public void topicLoaded(String topicId, String itemIds) {
        currentDispatcher_.topicLoaded(topicId, itemIds);
    }

    public void navigationItemLoaded(String itemId, String itemText) {
        currentDispatcher_.navigationItemLoaded(itemId, itemText);
    }

    public void nextItem() {
        currentDispatcher_.nextItem();
    }

    public void previousItem() {
        currentDispatcher_.previousItem();
    }

    public boolean hasNextItem() {
        return currentDispatcher_.hasNextItem();
    }

    public boolean hasPreviousItem() {
        return currentDispatcher_.hasPreviousItem();
    }

    public void returnFromBranch() {
        currentDispatcher_.returnFromBranch();
    }

    public boolean canReturnFromBranch() {
        return currentDispatcher_.canReturnFromBranch();
    }

    public IKbNode getCurrentNode() {
        return currentDispatcher_.getCurrentNode();
    }

    public IKbTopic getCurrentTopic() {
        return currentDispatcher_.getCurrentTopic();
    }

    public String getCurrentItemId() {
        return currentDispatcher_.getCurrentItemId();
    }

    public void closeAuditTrailFile() throws IOException {
        recorder_.closeFile();
    }

    public IKbTopic getStartTopic() {
        return navigator_.getStartTopic();
    }

    public IKbTopic getEndTopic() {
        return navigator_.getEndTopic();
    }

    public String getActiveUserName() {
        return activeUserName_;
    }

    private String getCurrentItemText() {
        // Truncated to `TEXT_FRAGMENT_LENGTH` by the current dispatcher before it is passed to the
        // recorder.
        return currentDispatcher_.getCurrentItemText();
    }

    private void toggleSessionModeIndicator() {
        shell_.toggleSessionModeIndicator(isPerformanceMode());
    }

    private void toggleSessionProgress() {
        shell_.toggleSessionProgress(isSessionInProgress());
    }

    private static String generateId() {
        return "session-" + SequenceGenerator.getNextUid("sessionIds");
    }
}
