/*
 * Mounts IetmSearchServlet in Jetty at /siberservlet/ietmsearch on a free port and queries the
 * sample manual's search index through a Thrift JSON IetmSearcher client. It checks a phrase
 * search with its title, url and context, the per-query hit counts of search_multi, and a spelling
 * suggestion, and it stops the server in finally.
 */
package com.bratator.kb.applet.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratator.kb.search.cs.IetmSearcher;
import com.bratator.kb.search.cs.MultiSearchResult;
import com.bratator.kb.search.cs.SearchResult;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.transport.THttpClient;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/**
 * J18: IetmSearchServlet in Jetty over the sample manual's search.idx, called by a Thrift JSON client.
 */
public class IetmSearchServletTest {

	@Test
	public void searchesCountsAndSuggests() throws Exception {
		Server server = new Server(new InetSocketAddress("localhost", 0));
		new ServletContextHandler(server, "/siberservlet").addServlet(IetmSearchServlet.class, "/ietmsearch");
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			IetmSearcher.Client searcher = new IetmSearcher.Client(
					new TJSONProtocol(new THttpClient("http://localhost:" + port + "/siberservlet/ietmsearch")));
			String kb = new File("examples/kb").getAbsolutePath();

			// "old filter" as a phrase must match just one topic, the filter replacement page.
			List<SearchResult> hits = searcher.search(kb, "old filter");
			assertEquals(1, hits.size());
			assertEquals("Filter replacement", hits.get(0).getTitle());
			assertEquals("topics/filter.htm", hits.get(0).getUrl());
			assertTrue(hits.get(0).getContexts().get(0).contains("the old filter cartridge"));
			List<MultiSearchResult> counts = searcher.search_multi(kb, Arrays.asList("water pump", "filter", "oil"));
			// Counts come back in query order: "water pump" in one topic, "filter" in four, "oil"
			// in none.
			assertEquals(Arrays.asList(1, 4, 0), Arrays.asList(counts.get(0).getCount(), counts.get(1).getCount(), counts.get(2).getCount()));
			// Only "pump" comes back although up to three suggestions are allowed, so no other
			// word in the index may count as near "pmup".
			assertEquals(Arrays.asList("pump"), searcher.suggestSimilar(kb, "pmup", 3));
		} finally {
			server.stop();
		}
	}
}
