package com.bratator.kb.index.impl.remote;

import static org.junit.Assert.assertEquals;

import com.bratator.kb.ITopic;
import com.bratator.kb.index.IKBProgressMessenger;
import com.bratator.kb.index.IKBTopicsCollector;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * Run on a platform whose own charset is ISO-8859-1 (see pom.xml): the search answer is UTF-8.
 */
public class KBRemoteSearcherLatin1Test {

    @Test
    public void readsSearchAnswerAsUtf8() throws Exception {
        Server server = new Server(new InetSocketAddress("localhost", 0));
        new ServletContextHandler(server, "/siberservlet").addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                resp.setContentType("text/plain; charset=UTF-8");
                resp.getWriter().print("1\n1:1\n7\nÜbersicht\ntopics/u.htm\nCTAMOUNT=0\n");
            }
        }), "/kbsearch");
        server.start();
        try {
            final List<String> titles = new ArrayList<String>();
            class Collector implements IKBTopicsCollector, IKBProgressMessenger {
                public boolean isCanceled() { return false; }
                public void addTopic(ITopic topic) throws Exception { titles.add(topic.getTitle()); }
                public void setTotalTopicsCount(int count) {}
                public void incrementProgress() {}
            }
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            new KBRemoteSearcher(new URL("http://localhost:" + port + "/siberservlet/kb/"))
                .search(new KBRemoteSearchQuery("x", 1, "Anywhere", 100), new Collector(), new Collector());
            assertEquals("[Übersicht]", titles.toString());
        } finally {
            server.stop();
        }
    }
}
