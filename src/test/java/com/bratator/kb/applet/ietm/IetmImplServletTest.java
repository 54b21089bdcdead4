/*
 * Starts Jetty on a free localhost port with IetmImplServlet mounted at /siberservlet/ietm and a
 * temporary folder as resource base, then drives it through a Thrift JSON client over HTTP. It
 * checks the table-of-contents tree, the index tree and the addresses read from the sample manual
 * in examples/kb. It also checks that a toc path leading out of the manual's folder is refused
 * with IetmException, that sequence uids differ between calls, and that getPdf renders an applet
 * showing an SVG into a PDF under /media/. The server is stopped in finally, so a failed assertion
 * does not leave it listening.
 */
package com.bratator.kb.applet.ietm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bratator.kb.ietm.cs.Ietm;
import com.bratator.kb.ietm.cs.IetmException;
import com.bratator.kb.ietm.cs.KbIndexItem;
import com.bratator.kb.ietm.cs.KbTocItem;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.transport.THttpClient;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J17: IetmImpl behind its servlet in Jetty, called by a Thrift JSON client.
 */
public class IetmImplServletTest {
	/**
	 * The folder is the context's resource base, so files the test writes into it (the copied toc,
	 * the SVG) and the PDF the servlet returns share one root.
	 */
	@Rule
	public TemporaryFolder web = new TemporaryFolder();

	@Test
	public void servesTreesAddressesUidsAndPdf() throws Exception {
		// Port 0 lets the system pick a free port; the one actually bound is read from the
		// connector after start.
		Server server = new Server(new InetSocketAddress("localhost", 0));
		ServletContextHandler context = new ServletContextHandler(server, "/siberservlet");
		context.setResourceBase(web.getRoot().getPath());
		context.addServlet(IetmImplServlet.class, "/ietm");
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			// The client URL is the context path followed by the servlet mapping.
			Ietm.Client ietm = new Ietm.Client(new TJSONProtocol(new THttpClient("http://localhost:" + port + "/siberservlet/ietm")));
			// The relative path resolves against the working directory, so the test must run from
			// the folder holding examples/kb; the servlet is given the absolute form.
			String kb = new File("examples/kb").getAbsolutePath();

			// Takes the second child of the first top-level toc entry.
			KbTocItem maintenance = ietm.getTocStructure(kb, "toc.hhc").getChildren().get(0).getChildren().get(1);
			assertEquals("Maintenance", maintenance.getName());
			assertEquals("topics/filter.htm", maintenance.getChildren().get(1).getHref());
			KbIndexItem pump = ietm.getIndexStructure(kb).getChildren().get(1);
			assertEquals("Pump", pump.getCaption());
			assertEquals("topics/filter.htm", pump.getRefs().get(1).getPath());
			assertEquals("All Content", ietm.getAddresses(kb).get(0).getTitle());
			// a toc file outside the manual's folder is not read
			Files.copy(new File(kb, "toc.hhc").toPath(), new File(web.getRoot(), "toc.hhc").toPath());
			try {
				// From the new empty "manual" folder, "../toc.hhc" points exactly at the copied
				// file.
				ietm.getTocStructure(web.newFolder("manual").getPath(), "../toc.hhc");
				fail();
			} catch (IetmException expected) {
			}
			// Two calls with the same key must still give different uids.
			assertNotEquals(ietm.getSequenceUid("print"), ietm.getSequenceUid("print"));

			File svg = web.newFile("tank.svg");
			Files.write(svg.toPath(), ("<svg xmlns='http://www.w3.org/2000/svg' width='40' height='20'>"
					+ "<rect width='40' height='20' fill='blue'/></svg>").getBytes(StandardCharsets.UTF_8));
			String pdf = ietm.getPdf("<html><body><p>Tank</p><applet style='display:block;width:40px;height:20px'>"
					+ "<param name='src' value='" + svg.toURI() + "'/></applet></body></html>");
			assertTrue(pdf.startsWith("/media/"));
			// A PNG named after the SVG path plus ".png" must appear beside it, showing the SVG
			// was rasterised.
			assertTrue(new File(svg.getPath() + ".png").isFile());
			// The returned path begins with "/media/" and is opened under the resource base;
			// ISO-8859-1 maps each byte to one char, so the binary PDF survives as a string for
			// the substring search.
			String content = new String(Files.readAllBytes(new File(web.getRoot(), pdf).toPath()), StandardCharsets.ISO_8859_1);
			// "/Image" in the PDF shows an image object was embedded.
			assertTrue(content.contains("/Image"));
		} finally {
			server.stop();
		}
	}
}
