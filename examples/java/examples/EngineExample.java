/*
 * Builds the engine's navigator, state storage, audit-trail recorder, session, annotation and
 * audit-trail controllers over one parsed toc, with this object as the shell they call back. run()
 * scripts a browse, a performance session, a history listing and an annotation pass, and close()
 * then closes the session's audit-trail file and the storage. Engine moves come back through
 * gotoTopic, gotoItem and gotoUrl, which log the request, load the topic into topic_ and report
 * the topic and item to the session. selectOption answers prompts from the choices queue, which
 * run fills just before steps that may prompt.
 */
package examples;

import com.bratator.kb.AuditTrailController;
import com.bratator.kb.AuditTrailRecorder;
import com.bratator.kb.HistoryItem;
import com.bratator.kb.IETMShell;
import com.bratator.kb.IKbNode;
import com.bratator.kb.IKbTopic;
import com.bratator.kb.KBUtils;
import com.bratator.kb.annotation.Annotation;
import com.bratator.kb.annotation.AnnotationController;
import com.bratator.kb.nav.IETMNavigator;
import com.bratator.kb.parsers.Header;
import com.bratator.kb.parsers.TocParser;
import com.bratator.kb.session.SessionController;
import com.bratator.kb.state.DatabaseManager;
import com.bratator.kb.state.KbDatabaseStateStorage;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * The host viewer's part for the navigation, session, annotation, history and audit-trail
 * engine, over the sample knowledge base: it parses the toc, answers the engine's callbacks
 * (goto calls report the load back; the rest print what they are asked) and drives the engine.
 * Topics list their item ids in the toc property "items" and a branch as "link.ITEM" =
 * "label|url".
 */
public class EngineExample implements IETMShell {
    /**
     * The engine's components, each created once in the constructor and shared by run, close and
     * the callbacks below.
     */
    public final IETMNavigator navigator;
    public final KbDatabaseStateStorage storage;
    public final AuditTrailRecorder recorder;
    public final SessionController session;
    public final AnnotationController annotations;
    public final AuditTrailController auditTrail;
    /** What the engine asked of the shell, in order. */
    public final List<String> calls = new ArrayList<String>();
    /** The options selectOption picks, in turn; the first option when none is queued. */
    public final Deque<Integer> choices = new ArrayDeque<Integer>();
    /**
     * Topic of the last load, null until the first gotoTopic or gotoUrl; showItem and getItemLinks
     * read it, so they rely on a load having happened first.
     */
    private IKbTopic topic_;

    /** home ends with a separator; the audit trail goes to home + ".audit-trail". */
    public EngineExample(File kb, String home) throws Exception {
        // Parsed as UTF-8; the same Header feeds the navigator, and its parameters give the
        // storage both the "id" key and the full parameter map.
        Header toc = new TocParser().parse(new File(kb, "toc.hhc").toURI().toURL(), "UTF-8");
        navigator = new IETMNavigator(toc, this);
        // Storage is opened on the default database for the kb folder, under the user name the
        // shell reports and the toc's id.
        storage = new KbDatabaseStateStorage(DatabaseManager.defaultDb(kb.getPath()), getActiveUserName(),
                (String) toc.getParams().get("id"), toc.getParams());
        recorder = new AuditTrailRecorder(this, home, getActiveUserName(), navigator, kb.toURI().toURL());
        // The session needs storage, navigator and recorder, and the annotation controller needs
        // the session, so this order of construction is required.
        session = new SessionController(this, storage, navigator, recorder, getActiveUserName());
        annotations = new AnnotationController(storage, session, this);
        auditTrail = new AuditTrailController(this, home);
    }

    public static void main(String[] args) throws Exception {
        // Without an argument the sample knowledge base under examples/kb is used, resolved
        // against the working directory.
        File kb = new File(args.length > 0 ? args[0] : "examples/kb");
        String home = System.getProperty("user.home") + File.separator;
        EngineExample viewer = new EngineExample(kb, home);
        viewer.run();
        viewer.close();
        System.out.println("== Audit trail in " + home + AuditTrailRecorder.AT_FOLDER);
        // The audit-trail window opens only when a display is available; on a headless JVM the run
        // ends after printing the folder.
        if (!GraphicsEnvironment.isHeadless()) {
            viewer.auditTrail.showAuditTrail();
        }
    }

    public void run() throws Exception {
        storage.clearHistory(System.currentTimeMillis());   // so that each run lists its own

        System.out.println("== Browse");
        // A node with at least two topics of its own is preferred so that a second topic exists to
        // annotate; otherwise the start topic's parent is used.
        IKbNode chapter = findChapter(navigator.getRootNode());
        if (chapter == null) {
            chapter = navigator.getStartTopic().getParentNode();
        }
        IKbTopic first = chapter.getFirstTopic();
        // second falls back to first when first has no successor, in which case both annotations
        // below go to the same topic.
        IKbTopic second = first.getNext() != null ? (IKbTopic) first.getNext() : first;
        // The node load is reported before gotoTopic, whose load() then reports the topic's items
        // and its first item.
        session.nodeLoaded(chapter.getId());
        gotoTopic(first.getId(), null);
        // Three steps forward and one back; any move the engine makes in answer is logged by the
        // goto callbacks.
        session.nextItem();
        session.nextItem();
        session.nextItem();
        session.previousItem();

        System.out.println("== Performance session, with a branch where the item has a link");
        // gotoTopic with a null item shows the topic's first item, so the session starts from the
        // beginning of the topic.
        gotoTopic(first.getId(), null);
        session.startSession();
        session.nextItem();
        // The branch is only tried when the current item has a "link.ITEM" property, the single
        // label-url pair getItemLinks can return.
        if (getItemLinks(session.getCurrentItemId()).hasMoreElements()) {
            choices.add(1);         // take the item's link: enter the branch
            session.nextItem();
            session.nextItem();
            session.nextItem();     // end of the branch: return from it
        }
        session.nextItem();         // go to next item, not the link
        // The suspend and resume steps run only if the session is still in performance mode here;
        // the queued 1 is what selectOption returns for the next prompt.
        if (session.isPerformanceMode()) {
            choices.add(1);
            session.previousItem(); // undo the previous step
            session.previousItem(); // quit the performance mode: suspend
            session.resumeSession();
        }
        // Each pass advances one item; the loop ends once the engine leaves performance mode.
        while (session.isPerformanceMode()) {
            session.nextItem();     // on to the end, then complete the session
        }

        System.out.println("== History");
        System.out.println("browsing " + storage.getBrowsingHistorySize() + ", performance "
                + storage.getPerformanceHistorySize() + ", all " + storage.getHistorySize());
        // The range runs from 0 to size - 1, so the whole history is read as one page.
        for (Enumeration items = storage.getHistory(0, storage.getHistorySize() - 1); items.hasMoreElements();) {
            HistoryItem item = (HistoryItem) items.nextElement();
            System.out.println((item.isPerfomance() ? "  performed " : "  browsed   ") + item.getTitle());
        }
        // Asks for the entry one step back; a null answer prints "none".
        HistoryItem back = storage.getBackForwardHistoryInfo(-1, null, true);
        System.out.println("back: " + (back == null ? "none" : back.getTopicId() + "#" + back.getItemId()));

        System.out.println("== Annotations");
        // Annotations go on the topic's last item, taken from its "items" property by lastItem.
        gotoTopic(first.getId(), lastItem(first));
        // The controller stores nothing itself here: a note is created only if it opens the dialog
        // titled "create", handled in openAnnotationDialog.
        annotations.insertGlobalDataAnnotation();
        gotoTopic(second.getId(), lastItem(second));
        annotations.insertLocalDataAnnotation();
        // Walks the stored annotations both ways; with only the two inserted here, the second
        // gotoNextAnnotation asks for one past the last.
        annotations.gotoFirstAnnotation();
        annotations.gotoNextAnnotation();
        annotations.gotoNextAnnotation();
        annotations.gotoLastAnnotation();
        annotations.gotoPreviousAnnotation();
        // Each listed annotation is opened for editing, given a " (checked)" suffix through
        // storage, read back and printed, then removed, so those listed are not left for the next
        // run.
        for (Annotation annotation : storage.getAnnotations(null, true, true, true, false)) {
            annotations.editAnnotation(annotation.getId());
            storage.modifyAnnotation(annotation.getId(), annotation.getText() + " (checked)");
            System.out.println("  " + storage.getAnnotation(annotation.getId()).getText());
            storage.removeAnnotation(annotation.getId());
        }
    }

    /** The first node, depth first, whose first topic is followed by another of its topics. */
    private static IKbNode findChapter(IKbNode node) {
        IKbTopic first = node.getFirstTopic();
        // The successor must share this node as parent; a first topic whose next topic starts
        // another node does not count.
        if (first != null && first.getNext() != null && first.getNext().getParentNode() == node) {
            return node;
        }
        // Children are searched in order and the first match wins; null means no node in the
        // subtree qualifies.
        for (Enumeration children = node.getChildren(); children.hasMoreElements();) {
            IKbNode chapter = findChapter((IKbNode) children.nextElement());
            if (chapter != null) {
                return chapter;
            }
        }
        return null;
    }

    private static String lastItem(IKbTopic topic) {
        // "items" is comma-separated, e.g. "s1,s2,s3" gives "s3".
        String[] items = KBUtils.splitString(topic.getProperty("items"), ",");
        return items[items.length - 1];
    }

    public void close() throws Exception {
        session.closeAuditTrailFile();
        storage.close();
    }

    private void log(String call) {
        // Every callback that is more than a plain query is recorded both in calls and on standard
        // output.
        calls.add(call);
        System.out.println("shell: " + call);
    }

    /** As the viewer does on a load: the topic and its items, then the item shown. */
    private void load(String topicId, String itemId) {
        topic_ = navigator.getTopicById(topicId);
        String items = topic_.getProperty("items");
        session.topicLoaded(topicId, items);
        // With a null item the first entry of "items" is shown, e.g. "s1" for "s1,s2,s3".
        showItem(itemId != null ? itemId : KBUtils.splitString(items, ",")[0]);
    }

    private void showItem(String itemId) {
        // The item text joins topic name and item id, e.g. "Checks, step s2" for item s2 of topic
        // Checks.
        session.navigationItemLoaded(itemId, topic_.getName() + ", step " + itemId);
    }

    public boolean isFrontTopic(IKbTopic topic) {
        return false;
    }

    /**
     * Returns false; the constructor passes getActiveUserName() itself to storage, recorder and
     * session.
     */
    public boolean shouldUseSystemUsername() {
        return false;
    }

    public void navigationItemCompleted(String itemId, boolean status, long timeStamp) {
        log("navigationItemCompleted(" + itemId + ", " + status + ")");
    }

    public int selectOption(String header, String summary, String desc, Enumeration items) {
        List<Object> options = Collections.list(items);
        // poll takes the head, so queued choices are used in the order run added them; an index
        // past the options makes options.get throw.
        int choice = choices.isEmpty() ? 0 : choices.poll();
        log("selectOption(" + header + ": " + options + ") -> " + options.get(choice));
        return choice;
    }

    public String getActiveUserName() {
        return "Operator";
    }

    public void gotoTopic(String topicId, String itemId) {
        log("gotoTopic(" + topicId + ", " + itemId + ")");
        load(topicId, itemId);
    }

    public void gotoItem(String itemId) {
        log("gotoItem(" + itemId + ")");
        showItem(itemId);
    }

    public void gotoUrl(String url) {
        log("gotoUrl(" + url + ")");
        int hash = url.indexOf('#');
        // The whole url, fragment included, is passed to getTopicByUrl; the part after '#' names
        // the item, and without one the topic's first item is shown.
        load(navigator.getTopicByUrl(url).getId(), hash < 0 ? null : url.substring(hash + 1));
    }

    public void gotoCsn(IKbTopic topic, String csnItemId, String csnText) {
        log("gotoCsn(" + topic.getId() + ", " + csnItemId + ")");
    }

    public Enumeration getItemLinks(String itemId) {
        Vector<String[]> links = new Vector<String[]>();
        // At most one link per item: the value is split on '|', so "Repair|repair.htm#s1" gives
        // {"Repair", "repair.htm#s1"}.
        String link = topic_.getProperty("link." + itemId);
        if (link != null) {
            links.add(link.split("\\|"));
        }
        return links.elements();
    }

    public void setSearchProgress(Vector filteredTopics, int topicsChecked, int totalTopics) {
        log("setSearchProgress(" + topicsChecked + "/" + totalTopics + ")");
    }

    /** On "create" the user writes a note and presses OK, which stores the annotation. */
    public void openAnnotationDialog(Annotation annotation, String dialogTitle) {
        log("openAnnotationDialog(" + dialogTitle + ", " + annotation.getTopicTitle() + " / "
                + annotation.getTopicType() + ", " + annotation.getTopicId() + "#" + annotation.getItemId() + ")");
        // Dialogs with any other title are only logged; nothing is stored for them.
        if ("create".equals(dialogTitle)) {
            try {
                storage.createAnnotation(annotation.getTopicId(), annotation.getTopicTitle(), annotation.getTopicType(),
                        annotation.getItemId(), annotation.getScope(), "Note on " + annotation.getTopicType(),
                        annotation.getProperties());
            } catch (Exception e) {
                // This method declares no checked exceptions, so storage failures are rethrown
                // unchecked with the original as cause.
                throw new RuntimeException(e);
            }
        }
    }

    public void openBookmarkDialog(String summary, String description, String itemId, String topicId) {
        log("openBookmarkDialog(" + summary + ", " + description + ", " + itemId + ", " + topicId + ")");
    }

    public void showAnnotationsList() {
        log("showAnnotationsList()");
    }

    public void showBookmarksList() {
        log("showBookmarksList()");
    }

    public void showAlert(String alert) {
        log("showAlert(" + alert + ")");
    }

    public boolean needToNavigateRecursive() {
        return true;
    }

    public void openWindow(String url, String windowName) {
        log("openWindow(" + url + ", " + windowName + ")");
    }

    public void toggleSessionModeIndicator(boolean sessionMode) {
        log("toggleSessionModeIndicator(" + sessionMode + ")");
    }

    public void toggleSessionProgress(boolean sessionProgress) {
        log("toggleSessionProgress(" + sessionProgress + ")");
    }

    public void runSuspendCommand() {
        log("runSuspendCommand()");
        // The shell answers the suspend command by suspending the session itself.
        session.suspendSession();
    }

    public void setCompleteSessionButtonsState() {
        log("setCompleteSessionButtonsState()");
    }

    public void removeAnnotationIcon(String type, String href) {
        log("removeAnnotationIcon(" + type + ", " + href + ")");
    }

    public String getMOW() {
        return "<!-- saved from url=(0014)about:internet -->\n";
    }
}
