/*
 * Servlet that also exposes its configuration, is serializable, and accepts start, stop and
 * shutdown requests.
 */
package com.bratator.kb.applet.ietm;

import java.io.Serializable;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;

public interface IetmServlet
	extends Servlet,
		ServletConfig,
		Serializable
{
	public void startRequestReceived();
	public void stopRequestReceived();
	public void shutdown();
}
