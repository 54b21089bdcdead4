package com.bratator.kb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratator.kb.gui.AwtList;
import com.bratator.kb.gui.AwtListNode;
import com.bratator.kb.gui.search.KBSearchPane;
import com.bratator.util.AwtProgressBar;

import examples.AppletLauncher;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The help viewer's search pane over the sample's search.idx, started as the launcher starts it.
 */
public class KBAppletSearchTest {
    private static final String TOPICS = new File("examples/kb/topics").toURI().toString();
    private final ByteArrayOutputStream out_ = new ByteArrayOutputStream();
    private final PrintStream stdout_ = System.out;
    private KBApplet applet_;
    private KBSearchPane pane_;
    private List<TextField> fields_ = new ArrayList<TextField>();
    private List<Choice> choices_ = new ArrayList<Choice>();

    @Before
    public void start() throws Exception {
        System.setOut(new PrintStream(out_, true, "UTF-8"));
        Map<String, String> params = new HashMap<String, String>();
        params.put("toc_file_name", "toc.hhc");
        params.put("index_file_name", "index.hhk");
        params.put("encoding", "UTF-8");
        applet_ = (KBApplet)AppletLauncher.start(KBApplet.class.getName(),
            new File("examples/kb").toURI().toURL(), params);
        applet_.setActivePane("search");
        pane_ = find(applet_, KBSearchPane.class);
        collect(pane_);
    }

    @After
    public void stop() {
        System.setOut(stdout_);
        ((Window)applet_.getParent()).dispose();
    }

    private void collect(Container root) {
        for (Component c : root.getComponents()) {
            if (c instanceof TextField) fields_.add((TextField)c);
            if (c instanceof Choice) choices_.add((Choice)c);
            if (c instanceof Container) collect((Container)c);
        }
    }

    private String search(String query, int address, int proximity, String words) throws Exception {
        fields_.get(0).setText(query);
        choices_.get(0).select(address);
        choices_.get(1).select(proximity);
        fields_.get(1).setText(words);
        Button button = find(pane_, Button.class);
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "Search"));
        AwtProgressBar progress = find(pane_, AwtProgressBar.class);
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
        assertEquals("3: Maintenance|Pump overview|Filter replacement|", search("pump", 0, 0, ""));
        assertEquals("2: Maintenance|Pump overview|", search("pump water", 0, 2, "1"));
        assertEquals("1", applet_.getWordsCountFromInput());
        assertEquals("true", applet_.clearWordsCountField());
        assertEquals("0: ", search("pump water", 0, 1, ""));
        assertEquals("1: Filter replacement|", search("filter", 1, 1, ""));
        assertEquals("filter", applet_.getQueryFromInput());
        assertEquals("1", applet_.getSelectedAddressIndex());
        assertEquals("1", applet_.getSelectedProximityIndex());
        assertEquals("true", applet_.clearQueryField());
        assertEquals("", applet_.getQueryFromInput());

        assertEquals("4: Introduction|Maintenance|Pump overview|Safety warnings|", search("Water", 0, 1, ""));
        out_.reset();
        // a double-click on the first row: the first click selects, the second opens
        AwtList list = find(pane_, AwtList.class);
        for (int clicks = 1; clicks <= 2; clicks++) {
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 20, 8, clicks, false));
        }
        assertEquals("true", applet_.selectFoundTopic("Safety warnings"));
        String calls = out_.toString("UTF-8");
        assertTrue(calls.contains("gotoTopic('" + TOPICS + "intro.htm?words=water&proximity=Phrase&count=100', '')"));
        assertTrue(calls.contains("gotoTopic('" + TOPICS + "safety.htm?words=water&proximity=Phrase&count=100#warnings', '')"));
    }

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
