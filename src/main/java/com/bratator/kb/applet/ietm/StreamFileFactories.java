/*
 * Static registry of stream file factories by type name; getInstance throws a RuntimeException for
 * any type never registered.
 */
package com.bratator.kb.applet.ietm;

import java.util.HashMap;
import java.util.Map;

public class StreamFileFactories
{
	public static IStreamFileFactory getInstance( String type )
	{
		IStreamFileFactory factory = _factories.get( type );
		if ( factory != null )
			return factory;
		throw new RuntimeException( "Unknown factory type " + type );
	}

	public static void registerFactory( IStreamFileFactory factory, String type )
	{
		// Registering the same type again replaces the earlier factory.
		_factories.put( type, factory );
	}

	private static Map<String, IStreamFileFactory> _factories =
		new HashMap<String, IStreamFileFactory>();
}
