/*
 * Runs KbStateStorageServlet in Jetty at /siberservlet/ietmdb and drives it through the
 * RemoteKbDatabaseStateStorage client, covering a session's browsing and performance history,
 * return points, and annotations with properties. The session id carries System.nanoTime, so rows
 * stored under another id, such as those of earlier runs, do not match this session.
 */
package com.bratator.kb.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratator.kb.HistoryItem;
import com.bratator.kb.KbConst;
import com.bratator.kb.annotation.Annotation;
import com.bratator.kb.applet.KbStateStorageServlet;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/**
 * J16: the real client against KbStateStorageServlet in Jetty, stored in the server's HSQLDB.
 */
public class RemoteKbDatabaseStateStorageTest {

	@Test
	public void storesSessionHistoryReturnPointsAndAnnotationsOnServer() throws Exception {
		Server server = new Server(new InetSocketAddress("localhost", 0));
		new ServletContextHandler(server, "/siberservlet").addServlet(KbStateStorageServlet.class, "/ietmdb");
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			String id = "j16-" + System.nanoTime();
			// Only /siberservlet/ietmdb is mapped, so the client has to reach the servlet from
			// this knowledge base URL.
			IKbDatabaseStateStorage storage = RemoteKbDatabaseStateStorage.create(new URL("http://localhost:" + port + "/kb/"),
					"j16", id, Collections.<String, String>emptyMap());
			storage.startSession(id);
			// A new session has no return point yet.
			assertNull(storage.getLastReturnPoint());
			storage.addBrowsingItem("t1", "1", "Browsed");
			storage.addPerfomanceItem("t2", "2", "Performed");
			assertEquals("t2", storage.getLastPerfomanceItem().getTopicId());
			// Both the browsing and the performance item count towards the history size.
			assertEquals(2, storage.getHistorySize());
			Enumeration<HistoryItem> history = storage.getPerformanceHistory(0, 9);
			// The first item in the range 0 to 9 must carry this session's id.
			assertEquals(id, history.nextElement().getSessionId());

			storage.addReturnPoint("root", "t2", "2", 42L);
			assertEquals(1, storage.getReturnPointsCount());
			// The branch timestamp passed in must come back unchanged.
			assertEquals(42L, storage.getLastReturnPoint().getBranchTimestamp());

			Annotation created = storage.createAnnotation("t2", "Topic 2", "task", "2", KbConst.AnnotationScope.LOCAL,
					"note", Collections.singletonMap("colour", "red"));
			Annotation listed = storage.getAnnotations("t2", false, true, false, true).iterator().next();
			// The annotation listed for t2 must be the one just created, property map included.
			assertEquals(created.getId(), listed.getId());
			assertEquals("red", listed.getProperty("colour"));
			assertTrue(storage.removeAnnotation(created.getId()));
			// After removal, the same query must find nothing.
			assertTrue(storage.getAnnotations("t2", false, true, false, true).isEmpty());
			storage.close();
		} finally {
			server.stop();
		}
	}
}
