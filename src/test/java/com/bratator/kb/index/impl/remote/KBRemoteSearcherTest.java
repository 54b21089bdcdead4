/*
 * Holds two checks of remote search. The first copies the sample manual into a temporary folder
 * under "host" and serves it from Jetty with DefaultServlet beside KbSearchServlet. It then starts
 * KBApplet with that http URL as code base, types a query into the search pane, and checks that
 * choosing the found topic prints a gotoTopic call with the topic's full URL. The second,
 * titlesFound, mounts a servlet that returns a fixed kbsearch answer and lists the titles
 * KBRemoteSearcher collects from it; the Latin-1 test in the same package calls it as well.
 */
package com.bratator.kb.index.impl.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratator.kb.ITopic;
import com.bratator.kb.KBApplet;
import com.bratator.kb.gui.search.KBSearchPane;
import com.bratator.kb.index.IKBProgressMessenger;
import com.bratator.kb.index.IKBTopicsCollector;

import examples.AppletLauncher;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kbsearch.KbSearchServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J5: the viewer started with an http code base searches through kbsearch, both served by Jetty.
 */
public class KBRemoteSearcherTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void searchPaneFindsTopicsThroughKbsearch() throws Exception {
        // a knowledge base folder whose name also stands in the host name
        Path sample = Paths.get("examples/kb");
        Path base = tmp.getRoot().toPath();
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Files.walk yields the root first and each folder before its contents, so target
                // folders exist before their files are copied; copying a folder only creates an
                // empty one, and the root's empty relative path maps to base/host itself.
                Files.copy(file, base.resolve("host").resolve(sample.relativize(file).toString()));
            }
        }
        Server server = new Server(new InetSocketAddress("localhost", 0));
        ServletContextHandler context = new ServletContextHandler(server, "/siberservlet");
        context.setResourceBase(base.toString());
        // DefaultServlet serves the copied pages under /siberservlet/host/, while the applet's
        // searches go to /siberservlet/kbsearch.
        context.addServlet(DefaultServlet.class, "/");
        context.addServlet(KbSearchServlet.class, "/kbsearch");
        server.start();
        // Kept so the redirect of System.out made below can be undone in finally.
        PrintStream stdout = System.out;
        KBApplet applet = null;
        try {
            String kb = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/siberservlet/host/";
            Map<String, String> params = new HashMap<String, String>();
            params.put("toc_file_name", "toc.hhc");
            params.put("index_file_name", "index.hhk");
            params.put("encoding", "UTF-8");
            // The map plays the part of the applet tag's parameters; the trailing slash of the
            // code base lets relative names such as topics/filter.htm resolve beneath it.
            applet = (KBApplet) AppletLauncher.start(KBApplet.class.getName(), new URL(kb), params);
            applet.setActivePane("search");
            KBSearchPane pane = find(applet, KBSearchPane.class);
            find(pane, TextField.class).setText("old filter");
            Button search = find(pane, Button.class);
            // The click is dispatched straight to the button, and the search completes
            // asynchronously, hence the polling that follows.
            search.dispatchEvent(new ActionEvent(search, ActionEvent.ACTION_PERFORMED, "Search"));
            // Polls up to 100 times at 100 ms, about ten seconds, until the applet reports exactly
            // one found topic; on a timeout the assertion after it fails.
            for (int i = 0; i < 100 && !"1".equals(applet.getFoundTopicCount()); i++) {
                Thread.sleep(100);
            }
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            // Captures, as UTF-8 with autoflush, what the applet prints when a topic is chosen.
            System.setOut(new PrintStream(page, true, "UTF-8"));
            assertEquals("true", applet.selectFoundTopic("Filter replacement"));
            // The printed call must hold the absolute URL made from the code base plus the topic
            // path, followed by "?".
            assertTrue(page.toString("UTF-8").contains("gotoTopic('" + kb + "topics/filter.htm?"));
        } finally {
            System.setOut(stdout);
            // Null when start threw; otherwise the applet's window is disposed so its frame does
            // not outlive the test.
            if (applet != null) {
                ((Window) applet.getParent()).dispose();
            }
            server.stop();
        }
    }

    @Test
    public void topicWithoutContextsBeforeTheNextBlock() throws Exception {
        // The answer has total 2 and two blocks headed "1:1" with ids 7 and 8; only the second hit
        // ends with CTAMOUNT=0, so the reader must close topic A, with no contexts, at the next
        // block header and still give both titles in order.
        assertEquals("[A, B]", titlesFound("2\n1:1\n7\nA\ntopics/a.htm\n1:1\n8\nB\ntopics/b.htm\nCTAMOUNT=0\n"));
    }

    /** The titles that KBRemoteSearcher collects from a kbsearch server giving this answer. */
    static String titlesFound(final String answer) throws Exception {
        Server server = new Server(new InetSocketAddress("localhost", 0));
        // The servlet ignores the request and always sends the given answer.
        new ServletContextHandler(server, "/siberservlet").addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // The charset is stated, so the bytes sent do not depend on the platform's own
                // charset; the Latin-1 test relies on this to check that the client decodes as
                // UTF-8.
                resp.setContentType("text/plain; charset=UTF-8");
                resp.getWriter().print(answer);
            }
        }), "/kbsearch");
        server.start();
        try {
            final List<String> titles = new ArrayList<String>();
            // One local class serves as collector and messenger, keeping only titles in arrival
            // order.
            class Collector implements IKBTopicsCollector, IKBProgressMessenger {
                public boolean isCanceled() { return false; }
                public void addTopic(ITopic topic) throws Exception { titles.add(topic.getTitle()); }
                public void setTotalTopicsCount(int count) {}
                public void incrementProgress() {}
            }
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            // Only /siberservlet/kbsearch answers, so the searcher has to reach kbsearch within
            // the same context as this knowledge base URL.
            new KBRemoteSearcher(new URL("http://localhost:" + port + "/siberservlet/kb/"))
                .search(new KBRemoteSearchQuery("x", 1, "Anywhere", 100), new Collector(), new Collector());
            return titles.toString();
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk of the AWT tree returning the first component of the type, or null if none;
     * callers dereference the result at once, so a missing component ends in NullPointerException.
     */
    private static <T extends Component> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
