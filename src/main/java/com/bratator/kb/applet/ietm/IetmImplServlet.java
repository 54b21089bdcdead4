package com.bratator.kb.applet.ietm;

import com.bratator.kb.ietm.cs.Ietm;

import javax.servlet.ServletException;

import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.server.TServlet;

/**
 * Serves IetmImpl (Thrift JSON over HTTP); IetmImpl reads the manual's files through the "was"
 * stream-file factory, registered when the servlet starts.
 */
public class IetmImplServlet
	extends TServlet
	implements IetmServlet
{
	private static final long serialVersionUID = 1L;

	public IetmImplServlet()
	{
		this( new IetmImpl() );
	}

	private IetmImplServlet( IetmImpl impl )
	{
		super( new Ietm.Processor<>( impl ), new TJSONProtocol.Factory() );
		impl.setServlet( this );
	}

	@Override
	public void init()
		throws ServletException
	{
		StreamFileFactories.registerFactory( new FileStreamFileFactory(), "was" );
	}

	// the container starts and stops this servlet; nothing here sends these requests
	@Override
	public void startRequestReceived()
	{
	}

	@Override
	public void stopRequestReceived()
	{
	}

	@Override
	public void shutdown()
	{
	}
}
