/*
 * Starts the help viewer applet through the launcher on examples/kb and drives its contents, index
 * and search panes. Some steps use the applet's page-facing methods; others send events straight
 * to AWT components found in its component tree. The script calls the applet makes to the page
 * appear on standard output as lines such as "eval: ...". So the output is captured in a buffer,
 * and pageCalls drains it so each check sees only the calls made since the last drain. Reflection
 * reads a private selection flag of a list node.
 */
package com.bratator.kb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratator.kb.gui.AwtList;
import com.bratator.kb.gui.AwtListNode;
import com.bratator.kb.gui.AwtTree;
import com.bratator.kb.gui.AwtTreeNode;
import com.bratator.kb.gui.ImagesBundle;
import com.bratator.kb.gui.index.KBIndexPane;
import com.bratator.kb.gui.index.TopicSelector;
import com.bratator.kb.gui.search.KBSearchPane;
import com.bratator.util.AwtProgressBar;

import examples.AppletLauncher;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The help viewer applet on the sample knowledge base, started as the launcher starts it.
 */
public class KBAppletTest {
    /**
     * The absolute file URI of the topics folder, which the applet puts before a page name in
     * gotoTopic calls.
     */
    private static final String TOPICS = new File("examples/kb/topics").toURI().toString();
    private final ByteArrayOutputStream out_ = new ByteArrayOutputStream();
    private final PrintStream stdout_ = System.out;
    private KBApplet applet_;
    private KBSearchPane pane_;
    private List<TextField> fields_ = new ArrayList<TextField>();
    private List<Choice> choices_ = new ArrayList<Choice>();


    @Before
    public void start() throws Exception {
        // Autoflush with UTF-8, so page calls reach the buffer at once and decode as written.
        System.setOut(new PrintStream(out_, true, "UTF-8"));
        applet_ = (KBApplet)startOnSample(KBApplet.class);
    }

    /** Starts an applet on the sample knowledge base as the README's start command does. */
    static Applet startOnSample(Class<? extends Applet> type) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("toc_file_name", "toc.hhc");
        params.put("index_file_name", "index.hhk");
        params.put("encoding", "UTF-8");
        params.put("default_page", "topics/intro.htm");
        // Passes the same parameters as the start command.
        return AppletLauncher.start(type.getName(), new File("examples/kb").toURI().toURL(), params);
    }

    @After
    public void stop() {
        // Restored before disposing, so output from the shutdown is not captured.
        System.setOut(stdout_);
        ((Window)applet_.getParent()).dispose();
    }

    private String pageCalls() throws Exception {
        String calls = out_.toString("UTF-8");
        // Reset so the next read holds only newer calls.
        out_.reset();
        return calls;
    }

    private static String gotoTopic(String page) {
        return "eval: window.top.gotoTopic('" + TOPICS + page + "', '')";
    }

    @Test
    public void contentsPaneOpensSelectedTopic() throws Exception {
        assertEquals("Water pump manual|", applet_.getRootTocItems());
        assertEquals("Introduction|Maintenance|Safety warnings|", applet_.getTocChildrenByPath("Water pump manual"));
        assertEquals("Pump overview|Filter replacement|", applet_.getTocChildrenByPath("Water pump manual/Maintenance"));
        assertEquals("topics/filter.htm", applet_.getTopicUrlByTocPath("/Water pump manual/Maintenance/Filter replacement"));
        // Drains the calls made during start-up.
        pageCalls();
        assertEquals("true", applet_.selectTocItemByPath("Water pump manual/Maintenance/Filter replacement"));
        assertTrue(pageCalls().contains(gotoTopic("filter.htm")));
        assertEquals("Filter replacement", applet_.getSelectedTocItem());
        assertEquals("false", applet_.selectTocItemByPath("Water pump manual/Nothing"));
        // the root entry has no page of its own
        assertEquals("true", applet_.selectTocItemByPath("Water pump manual"));
        // intro.htm is also the default_page passed at start.
        assertTrue(pageCalls().contains(gotoTopic("intro.htm")));
    }

    @Test
    public void contentsFollowShownPage() throws Exception {
        assertEquals("topics/safety.htm#warnings", applet_.getTopicPathById("warnings"));
        pageCalls();
        // false selects the entry without opening its page.
        applet_.syncronizeUrl("topics/safety.htm#warnings", false);
        assertEquals("Safety warnings", applet_.getSelectedTocItem());
        assertFalse(pageCalls().contains("gotoTopic"));
        // an unknown anchor falls back to the page itself
        applet_.syncronizeUrl("topics/intro.htm#nowhere", true);
        assertEquals("Introduction", applet_.getSelectedTocItem());
        assertTrue(pageCalls().contains(gotoTopic("intro.htm")));
    }

    @Test
    public void indexPaneTypingAndOpening() throws Exception {
        applet_.setActivePane("index");
        // The first text field in depth-first order, the keyword field.
        TextField field = find(applet_, TextField.class);
        // Typing F selects the first keyword that starts with it.
        type(field, 'F');
        assertEquals("Filter", applet_.getSelectedIndexItem());
        pageCalls();
        // Enter opens the selected keyword's page.
        type(field, '\n');
        assertTrue(pageCalls().contains(gotoTopic("filter.htm")));

        assertEquals("Warnings|", applet_.getIndexChildrenByPath("Safety"));
        assertEquals("true", applet_.selectIndexItemByPath("Safety/Warnings"));
        assertEquals("Warnings", applet_.getSelectedIndexItem());
        assertEquals("true", applet_.clearKeywordField());
        assertEquals("", applet_.getKeywordFromInput());

        // a keyword with two references asks the user through the topic selector
        Thread page = new Thread(() -> applet_.doubleClickIndexItemByPath("Pump", "0"));
        page.start();
        TopicSelector selector = null;
        while (selector == null) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof TopicSelector && w.isShowing()) {
                    selector = (TopicSelector)w;
                }
            }
        }
        // The first reference is preselected.
        assertEquals("topics/pump.htm", selector.getSelection().path);
        selector.dispose();
        // Bounded join, so a call that never returns cannot hang the test.
        page.join(5000);
        assertTrue(pageCalls().contains(gotoTopic("pump.htm")));
    }

    @Test
    public void selectingIndexItemByPathMarksItSelected() throws Exception {
        applet_.selectIndexItemByPath("Pump");
        AwtListNode node = find(applet_, KBIndexPane.class).getSelectedNode();
        // Read by reflection; renaming the private field breaks this test.
        Field selected = AwtListNode.class.getDeclaredField("isSelected_");
        selected.setAccessible(true);
        assertTrue((Boolean)selected.get(node));
    }

    @Test
    public void paneSwitchingAndResizing() throws Exception {
        assertEquals("toc", applet_.getActivePaneId());
        applet_.setActivePane("index");
        assertEquals("index", applet_.getActivePaneId());
        assertTrue(applet_.hasContent("toc"));
        // Plus becomes a space, %2F a slash, and %C3%BC the two UTF-8 bytes of ü.
        assertEquals("a b/ü", applet_.decode("a+b%2F%C3%BC", "UTF-8"));
        // a resize shows a blank card until it settles, then the active pane again
        KBIndexPane index = find(applet_, KBIndexPane.class);
        applet_.setBounds(0, 0, 300, 500);
        // Gives the resize time to settle before the cards are checked.
        Thread.sleep(500);
        assertTrue(index.isVisible());
        assertFalse(find(applet_, com.bratator.kb.gui.toc.KBTocPane.class).isVisible());
    }

    @Test
    public void upFromLaterTopLevelNodeGoesToPreviousSibling() {
        AwtTree tree = new AwtTree();
        AwtTreeNode first = tree.addNode(null, "A", null, new ImagesBundle());
        AwtTreeNode second = tree.addNode(null, "B", null, new ImagesBundle());
        AwtTreeNode third = tree.addNode(null, "C", null, new ImagesBundle());
        assertEquals(second, third.getPreviousVisibleNeighbor());
        // From A, the first top-level node, moving up wraps to C, the last.
        assertEquals(third, first.getPreviousVisibleNeighbor());
    }

    /**
     * Depth-first in component order, so fields 0 and 1 are the query and words-count fields, and
     * choices 0 and 1 are address and proximity.
     */
    private void collect(Container root) {
        for (Component c : root.getComponents()) {
            if (c instanceof TextField) fields_.add((TextField)c);
            if (c instanceof Choice) choices_.add((Choice)c);
            if (c instanceof Container) collect((Container)c);
        }
    }

    /**
     * Fills the search form, presses the button, waits for the progress bar, and returns "count: "
     * followed by the listed titles.
     */
    private String search(String query, int address, int proximity, String words) throws Exception {
        fields_.get(0).setText(query);
        choices_.get(0).select(address);
        choices_.get(1).select(proximity);
        fields_.get(1).setText(words);
        Button button = find(pane_, Button.class);
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "Search"));
        AwtProgressBar progress = find(pane_, AwtProgressBar.class);
        // Polls up to 250 times at 20 ms, about 5 s, until the bar has a maximum and has reached
        // it.
        for (int i = 0; i < 250 && (progress.getMaxValue() == 0 || progress.getCurrentValue() < progress.getMaxValue()); i++) {
            Thread.sleep(20);
        }
        String titles = "";
        for (Object node : find(pane_, AwtList.class).getRoot().getChildren()) {
            // a search without results lists one untitled topic
            String caption = ((AwtListNode)node).getCaption();
            titles += caption.length() > 0 ? caption + "|" : "";
        }
        return applet_.getFoundTopicCount() + ": " + titles;
    }

    @Test
    public void searchPaneFindsAndOpensTopics() throws Exception {
        applet_.setActivePane("search");
        pane_ = find(applet_, KBSearchPane.class);
        collect(pane_);
        // The query alone, under address 0 and proximity 0, lists three topics.
        assertEquals("3: Maintenance|Pump overview|Filter replacement|", search("pump", 0, 0, ""));
        // Proximity 2 with a words count of 1 narrows this to two.
        assertEquals("2: Maintenance|Pump overview|", search("pump water", 0, 2, "1"));
        assertEquals("1", applet_.getWordsCountFromInput());
        assertEquals("true", applet_.clearWordsCountField());
        // Proximity 1 is Phrase (see the URLs below); with the count cleared, the phrase "pump
        // water" matches nothing.
        assertEquals("0: ", search("pump water", 0, 1, ""));
        // Address 1 limits the search to headings.
        assertEquals("1: Filter replacement|", search("filter", 1, 1, ""));
        assertEquals("filter", applet_.getQueryFromInput());
        assertEquals("1", applet_.getSelectedAddressIndex());
        assertEquals("1", applet_.getSelectedProximityIndex());
        // "cartridge" stands only in a paragraph, outside the Headings address
        assertEquals("0: ", search("filter cartridge", 1, 1, ""));
        assertEquals("true", applet_.clearQueryField());
        assertEquals("", applet_.getQueryFromInput());

        assertEquals("4: Introduction|Maintenance|Pump overview|Safety warnings|", search("Water", 0, 1, ""));
        pageCalls();
        // a double-click on the first row: the first click selects, the second opens
        AwtList list = find(pane_, AwtList.class);
        for (int clicks = 1; clicks <= 2; clicks++) {
            // A click at x 20, y 8 hits the first row; click count 1 selects it and click count 2
            // opens it.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 20, 8, clicks, false));
        }
        assertEquals("true", applet_.selectFoundTopic("Safety warnings"));
        String calls = pageCalls();
        // With the count field cleared, the URL carries the lower-cased words, Phrase and count
        // 100.
        assertTrue(calls.contains("gotoTopic('" + TOPICS + "intro.htm?words=water&proximity=Phrase&count=100', '')"));
        assertTrue(calls.contains("gotoTopic('" + TOPICS + "safety.htm?words=water&proximity=Phrase&count=100#warnings', '')"));
    }

    private static void type(Component c, char ch) {
        // straight to the field's listeners: dispatched key events go to whatever has the focus
        KeyEvent e = new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch);
        for (KeyListener l : c.getKeyListeners()) {
            l.keyTyped(e);
        }
    }

    /**
     * Depth-first, returning the first match, or null if none.
     */
    private static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container)c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
