/*
 * Publishes the KbStateStorage Thrift service over HTTP, with KbStateStorageHandler serving each
 * call encoded in the Thrift JSON protocol.
 */
package com.bratator.kb.applet;

import com.bratator.kb.state.cs.KbStateStorage;
import com.bratator.kb.state.cs.KbStateStorageHandler;

import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.server.TServlet;

public class KbStateStorageServlet
	extends TServlet
{
	public KbStateStorageServlet()
	{
		super( new KbStateStorage.Processor<>( new KbStateStorageHandler() ), new TJSONProtocol.Factory() );
	}
}
