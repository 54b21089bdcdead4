/*
 * Drives the engine example's viewer over a copy of the sample table of contents in a temporary
 * folder. It checks navigation, browsing, performance sessions, history storage, annotations and
 * the audit trail. Each test gets a viewer from reopen, whose calls list records the viewer's
 * outgoing commands as strings for the assertions to compare. Closing the viewer and reopening it
 * on the same folder shows what lasts across runs, such as a suspended session. Values added to
 * viewer.choices come just before the steps that reach a branch.
 */
package com.bratator.kb;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bratator.kb.annotation.Annotation;
import com.bratator.kb.nav.IETMNavigator;
import com.bratator.kb.session.SessionController;
import com.bratator.kb.state.KbMemoryStateStorage;
import examples.EngineExample;
import java.awt.AWTEvent;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.Timer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J10-J15 through the engine example's shell over the sample knowledge base's toc. */
public class EngineTest {
    /**
     * Deletes the kb copy, and whatever the viewer writes under the temporary root, after each
     * test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File kb;
    private EngineExample viewer;
    private SessionController session;

    @Before
    public void open() throws Exception {
        kb = tmp.newFolder("kb");
        // Only toc.hhc is copied, so tests can rewrite it without touching examples/kb.
        Files.copy(new File("examples/kb/toc.hhc").toPath(), new File(kb, "toc.hhc").toPath());
        reopen();
    }

    private void reopen() throws Exception {
        // The temporary root, ending in a separator, is where j15 later finds the audit trail
        // folder.
        viewer = new EngineExample(kb, tmp.getRoot().getPath() + File.separator);
        session = viewer.session;
        // Drops the calls made while the viewer opens, so each expected list starts with the
        // test's own actions.
        viewer.calls.clear();
    }

    @After
    public void close() throws Exception {
        viewer.close();
    }

    private void openTopic(String topicId, String itemId) {
        // Topic 3's parent is node 2 (see j10), so the session is told that node is loaded before
        // the move.
        session.nodeLoaded("2");
        viewer.gotoTopic(topicId, itemId);
    }

    @Test
    public void j10NavigationTree() {
        IETMNavigator nav = viewer.navigator;
        IKbTopic pump = nav.getTopicByUrl("topics/pump.htm#2");
        assertEquals("3", pump.getId());
        assertSame(pump.getNext(), nav.getTopicByCode("FILTER-520"));
        assertSame(nav.getStartTopic(), nav.getTopicById("3").getPrevious());
        assertSame(nav.getTopicById("5"), nav.getEndTopic());
        assertSame(nav.getNodeById("2"), pump.getParentNode());
        assertEquals(4, Collections.list(IETMUtils.getAllTopicsInIetm(nav.getRootNode())).size());
    }

    @Test
    public void j11Browse() throws Exception {
        openTopic("3", null);
        session.nextItem();
        session.nextItem();
        session.nextItem();
        session.previousItem();
        // Topic 3 opens with no item; two steps give items 2 and 3; the third leaves the last item
        // for topic 4; previousItem returns to topic 3.
        assertEquals(asList("gotoTopic(3, null)", "gotoItem(2)", "gotoItem(3)", "gotoTopic(4, null)",
                "gotoTopic(3, null)"), viewer.calls);
        // One history entry for each of the five moves recorded above.
        assertEquals(5, viewer.storage.getBrowsingHistorySize());
        // the start topic, in the first node
        session.nodeLoaded("10");
        viewer.gotoTopic("1", null);
        // Topic 1 is the start topic, so nothing comes before it.
        assertFalse(session.hasPreviousItem());
    }

    @Test
    public void j12PerformanceSession() throws Exception {
        openTopic("3", null);
        session.startSession();
        session.nextItem();
        viewer.choices.add(1);
        session.nextItem();
        assertTrue(viewer.calls.contains("gotoUrl(topics/filter.htm)"));
        session.nextItem();
        // Leaving the branch brings back topic 3, with its performance step kept in the history.
        session.returnFromBranch();
        assertEquals("3", session.getCurrentTopic().getId());
        assertEquals(1, viewer.storage.getPerformanceHistorySize());
        viewer.choices.add(1);
        session.previousItem();
        // Stepping back removes the performance entry recorded by the earlier step.
        assertEquals(0, viewer.storage.getPerformanceHistorySize());
        session.nextItem();
        session.suspendSession();
        viewer.close();
        reopen();
        // After a restart, the suspended session still counts as in progress but is not in
        // performance mode until it is resumed.
        assertTrue(session.isSessionInProgress() && !session.isPerformanceMode());
        session.resumeSession();
        // Resuming goes back to where the session stood, topic 3 at item 2.
        assertEquals(asList("toggleSessionProgress(true)", "gotoTopic(3, 2)", "toggleSessionModeIndicator(true)"),
                viewer.calls);
        session.suspendSession();
        viewer.close();
        reopen();
        session.resumeSession();
        viewer.choices.add(1);
        session.nextItem();
        assertTrue(viewer.calls.contains("gotoUrl(topics/filter.htm)"));
        session.abortSession();
        // Aborting empties the performance history and ends the session.
        assertEquals(0, viewer.storage.getPerformanceHistorySize());
        assertFalse(session.isSessionInProgress());
    }

    @Test
    public void browseAfterSuspendGoesOnThroughTheCurrentTopic() throws Exception {
        openTopic("3", "3");
        session.startSession();
        session.nextItem();
        session.nextItem();
        session.suspendSession();
        viewer.calls.clear();
        // Once suspended, nextItem browses on from the current topic rather than performing, and
        // lands on topic 5.
        session.nextItem();
        assertEquals(asList("gotoTopic(5, null)"), viewer.calls);
    }

    @Test
    public void j13History() throws Exception {
        openTopic("3", null);
        viewer.gotoTopic("4", null);
        session.startSession();
        session.nextItem();
        session.completeSession();
        IKbStateStorage storage = viewer.storage;
        // Browsing covers topics 3 and 4, performance the one session step, and the full history
        // both kinds.
        assertEquals(asList(2, 1, 3), asList(storage.getBrowsingHistorySize(), storage.getPerformanceHistorySize(),
                storage.getHistorySize()));
        // The newest entry, the performance step, comes first.
        assertTrue(storage.getHistory(0, 2).nextElement().isPerfomance());
        assertEquals("3", storage.getBackForwardHistoryInfo(-1, null, true).getTopicId());
        // A limit one second ahead clears every entry.
        storage.clearHistory(System.currentTimeMillis() + 1000);
        assertEquals(0, storage.getHistorySize());

        KbMemoryStateStorage memory = new KbMemoryStateStorage();
        memory.addBrowsingItem("3", "1", "b1");
        // The pauses keep the timestamps distinct, so the newest-first order b2, p1, b1 is fixed.
        Thread.sleep(2);
        memory.startSession("s");
        long p1 = memory.addPerfomanceItem("3", "1", "p1");
        Thread.sleep(2);
        memory.addBrowsingItem("4", "1", "b2");
        assertEquals(asList("b2", "p1", "b1"), titles(memory.getHistory(0, 10)));
        assertEquals(asList("p1"), titles(memory.getPerformanceHistory(0, 10)));
        assertEquals("b1", memory.getBackForwardHistoryInfo(-1, null, true).getTitle());
        // With p1's returned value as the limit, b1, added before it, is removed and b2, added
        // after it, stays.
        memory.clearBrowsingHistory(p1);
        assertEquals(asList("b2", "p1"), titles(memory.getHistory(0, 10)));
        memory.removePerfomanceItem();
        // Only b2 is left.
        assertEquals(1, memory.getHistorySize());
    }

    private static List<String> titles(java.util.Enumeration items) {
        List<String> titles = new ArrayList<String>();
        while (items.hasMoreElements()) {
            titles.add(((HistoryItem) items.nextElement()).getTitle());
        }
        return titles;
    }

    @Test
    public void j14Annotations() throws Exception {
        openTopic("3", "3");
        viewer.annotations.insertPersonalAnnotation();
        viewer.gotoTopic("4", "2");
        viewer.annotations.insertGlobalDataAnnotation();
        // The personal annotation on topic 3, item 3 opens the create dialog with the key 3#3.
        assertTrue(viewer.calls.contains("openAnnotationDialog(create, Water pump / Description, 3#3)"));
        viewer.calls.clear();
        viewer.annotations.gotoFirstAnnotation();
        viewer.annotations.gotoNextAnnotation();
        viewer.annotations.gotoNextAnnotation();
        viewer.annotations.gotoPreviousAnnotation();
        // Stepping past the last annotation shows an alert and stays put; stepping back then
        // returns to 3#3.
        assertEquals(asList("gotoTopic(3, 3)", "gotoTopic(4, 2)",
                "showAlert(There are no more annotations in the IETM)", "gotoTopic(3, 3)"), viewer.calls);
        // The global annotation inserted on topic 4.
        Annotation global = viewer.storage.getAnnotations("4", false, false, true, true).iterator().next();
        assertEquals("changed", viewer.storage.modifyAnnotation(global.getId(), "changed").getText());
        session.startSession();
        session.completeSession();
        // After the session completes, topic 3 lists no annotated items.
        assertEquals(asList(), viewer.storage.listAnnotatedTopicItems("3"));
        assertTrue(viewer.storage.removeAnnotation(global.getId()));
        assertFalse(viewer.storage.hasAnnotations());
        viewer.gotoTopic("5", "1");
        viewer.annotations.insertGlobalDataAnnotation();
        assertTrue(viewer.storage.hasAnnotations());
    }

    /**
     * showAuditTrail waits on a file dialog, so the timeout ends the test if the listener below
     * never closes it.
     */
    @Test(timeout = 60000)
    public void j15AuditTrail() throws Exception {
        openTopic("3", null);
        session.nextItem();
        session.startSession();
        session.completeSession();
        viewer.close();
        File folder = new File(tmp.getRoot(), AuditTrailRecorder.AT_FOLDER);
        assertTrue(new File(folder, "at.css").isFile());
        // The trail file is named from the operator and today's date; each table row begins with
        // the action in capitals.
        String name = "_operator." + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".ietm-audit.html";
        Matcher rows = Pattern.compile("<tr>\\s*<td>([A-Z ]+)</td>").matcher(
                new String(Files.readAllBytes(new File(folder, name).toPath()), "UTF-8"));
        List<String> actions = new ArrayList<String>();
        while (rows.find()) {
            actions.add(rows.group(1));
        }
        // BROWSE, from the opening step, is expected last, after the session actions.
        assertEquals(asList("NEXT", "START", "COMPLETE", "BROWSE"), actions);

        AtomicReference<String> shownOn = new AtomicReference<String>();
        // Acts as the user: when a file dialog opens, it notes the directory offered, chooses the
        // trail file and hides the dialog after 500 ms, so showAuditTrail can return.
        AWTEventListener person = event -> {
            if (event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() instanceof FileDialog) {
                FileDialog dialog = (FileDialog) event.getSource();
                shownOn.set(dialog.getDirectory());
                dialog.setDirectory(dialog.getDirectory() + File.separator);   // picks the trail
                dialog.setFile(name);
                Timer ok = new Timer(500, done -> dialog.setVisible(false));   // once the native dialog runs
                ok.setRepeats(false);
                ok.start();
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(person, AWTEvent.WINDOW_EVENT_MASK);
        viewer.auditTrail.showAuditTrail();
        Toolkit.getDefaultToolkit().removeAWTEventListener(person);
        // The dialog was offered on the audit folder.
        assertEquals(folder.getCanonicalPath(), shownOn.get());
        // The last command opens the chosen file as a file URL in the audit trail window.
        assertEquals("openWindow(file:///" + folder.getCanonicalPath() + "/" + name + ", AUDIT_TRAIL_WIN)",
                viewer.calls.get(viewer.calls.size() - 1));
    }

    @Test
    public void oneOpenBranchIsLeftAtItsEndAndTop() throws Exception {
        openTopic("3", "2");
        session.startSession();
        viewer.choices.add(1);
        session.nextItem();
        session.nextItem();
        session.nextItem();
        // Stepping past the end of the branch returns to topic 3, with the session still running.
        assertTrue(session.isSessionInProgress());
        assertEquals("3", session.getCurrentTopic().getId());
        viewer.choices.add(1);
        // The branch is taken again; stepping back from its top also returns to topic 3 without
        // ending the session.
        session.nextItem();
        viewer.choices.add(1);
        session.previousItem();
        assertTrue(session.isSessionInProgress());
        assertEquals("3", session.getCurrentTopic().getId());
    }

    @Test
    public void exampleRunsOnAnotherKnowledgeBase() throws Exception {
        File toc = new File(kb, "toc.hhc");
        String text = new String(Files.readAllBytes(toc.toPath()), "UTF-8");
        // Changes the copy's "2" to "m2" and "1,2,3" to "1,2", so the run must cope with values
        // other than the sample's.
        Files.write(toc.toPath(), text.replace("\"2\"", "\"m2\"").replace("\"1,2,3\"", "\"1,2\"").getBytes("UTF-8"));
        viewer.close();
        reopen();
        // Runs the example's own sequence, which ends with an annotation dialog keyed 3#2.
        viewer.run();
        assertTrue(viewer.calls.contains("openAnnotationDialog(create, Water pump / Description, 3#2)"));
    }
}
