/*
 * Starts the helper applet the same way as KBAppletTest and checks its answers about contents,
 * index and search. Standard output is captured to read the calls the applet makes back to the
 * page. One test runs the launcher's main on a scripted standard input of tab-separated calls,
 * checking that a failing call is reported and the next call is still answered.
 */
package com.bratator.kb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratator.kb.nav.KbTocItem;

import examples.AppletLauncher;

import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The helper applet on the sample knowledge base, started as the launcher starts it; the page's
 * script calls are made as the launcher makes them.
 */
public class KbHelperAppletTest {
    private final ByteArrayOutputStream out_ = new ByteArrayOutputStream();
    private final PrintStream stdout_ = System.out;
    private KbHelperApplet applet_;

    @Before
    public void start() throws Exception {
        System.setOut(new PrintStream(out_, true, "UTF-8"));
        applet_ = (KbHelperApplet)KBAppletTest.startOnSample(KbHelperApplet.class);
        // Every test starts after the page's Linking call with the argument window, made the way
        // the launcher makes it.
        AppletLauncher.callFromPage(applet_, "Linking", "window");
    }

    @After
    public void stop() {
        System.setOut(stdout_);
        ((Window)applet_.getParent()).dispose();
    }

    /** Waits for the running search: search_multi joins it first. */
    private String pageCalls(String... queries) throws Exception {
        // Called first, so the captured output includes the earlier search's results; "counted"
        // names the page callback checked at 787.
        applet_.search_multi(queries, "counted");
        String calls = out_.toString("UTF-8");
        out_.reset();
        return calls;
    }

    @Test
    public void tocAndIndexData() throws Exception {
        assertEquals("This is com.bratator.kb.KbHelperApplet", applet_.getMessage());
        assertEquals("Water pump manual", applet_.getRootTocItem());
        assertEquals("Water pump manual", ((KbTocItem)((KbTocItem)applet_.getTocStructure()).getChildren().nextElement()).getName());
        assertEquals("Filter", ((KbTocItem)((KbTocItem)applet_.getIndexStructure()).getChildren().nextElement()).getName());
        assertEquals("|Pump overview|Filter replacement", applet_.getTocItemChildren("Maintenance"));
        assertEquals("|Pump overview|Filter replacement", applet_.getTocItemChildren("1", "Maintenance"));
        // a path below a leaf or past the last child, or one that is not numeric, has no children
        assertEquals("", applet_.getTocItemChildren("1 0 0", "Maintenance"));
        assertEquals("", applet_.getTocItemChildren("9", "Maintenance"));
        assertEquals("", applet_.getTocItemChildren("x", "Maintenance"));
    }

    @Test
    public void searchForThePage() throws Exception {
        assertEquals(Arrays.asList("All Content", "Headings"), applet_.getAddresses());
        applet_.search("filter", "Headings", "Anywhere", "");
        String calls = pageCalls("pump", "valve");
        // The found topic's URL carries the words, the proximity and the default count of 100.
        assertTrue(calls.contains("Found topic: topics/filter.htm?words=filter&proximity=Anywhere&count=100"));
        assertTrue(calls.contains("call: window.search.setProgress(["));
        assertTrue(calls.contains("call: window.search.counted([[pump, 4], [valve, 0]])"));
    }

    @Test
    public void failingPageCallIsReportedAndTheNextAnswered() throws Exception {
        InputStream stdin = System.in;
        // Two calls: getMessage given one argument, which fails, then getRootTocItem.
        System.setIn(new ByteArrayInputStream("getMessage\tx\ngetRootTocItem\n".getBytes("UTF-8")));
        try {
            AppletLauncher.main(new String[] {KbHelperApplet.class.getName(), "examples/kb", "toc_file_name=toc.hhc",
                "index_file_name=index.hhk", "encoding=UTF-8"});
        } finally {
            System.setIn(stdin);
            // Disposes the frame that main opened, the last one created.
            Frame.getFrames()[Frame.getFrames().length - 1].dispose();
        }
        String calls = out_.toString("UTF-8");
        // A failed call is printed after "!", and an answer after "=".
        assertTrue(calls.contains("! java.lang.NoSuchMethodException: getMessage with 1 arguments"));
        assertTrue(calls.contains("= Water pump manual"));
    }

    @Test
    public void searchHonoursMatchWholeWord() throws Exception {
        applet_.search("pump", "All Content", "Phrase", "0", false);
        // A words count of "0" passes into the URL as count=0.
        assertTrue(pageCalls().contains("Found topic: topics/intro.htm?words=pump&proximity=Phrase&count=0"));
    }
}
