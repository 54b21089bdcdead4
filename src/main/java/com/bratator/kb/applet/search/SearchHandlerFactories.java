/*
 * Static registry of search handler factories by type name; getFactory returns null for an unknown
 * type, and registering a type again replaces its factory.
 */
package com.bratator.kb.applet.search;

import java.util.HashMap;
import java.util.Map;

public class SearchHandlerFactories
{
	public static ISearchHandlerFactory getFactory( String type )
	{
		return _factories.get( type );
	}

	public static void registerFactory( String type, ISearchHandlerFactory factory )
	{
		_factories.put( type, factory );
	}

	private static Map<String, ISearchHandlerFactory> _factories =
		new HashMap<String, ISearchHandlerFactory>();
}
