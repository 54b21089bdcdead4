/*
 * Exposes search, multi-query search and similar-word suggestions over Thrift JSON, each call
 * scoped to an ietmPath. Every call obtains an ISearchHandler through getHandler, runs the
 * request, then calls clean on the handler before returning. Handlers come from the factory
 * registered as "standalone", else "was", else from an IETMSearch built for the path.
 */
package com.bratator.kb.applet.search;

import com.bratator.kb.search.cs.IetmSearcher;
import com.bratator.kb.search.cs.KbSearchException;
import com.bratator.kb.search.cs.MultiSearchResult;
import com.bratator.kb.search.cs.SearchResult;
import com.bratator.logging.Logger;
import com.bratator.publishing.IETMSearch;
import com.bratator.util.SimpleLruCache;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.server.TServlet;

public class IetmSearchServlet
	extends TServlet
{
	private static final long serialVersionUID = 4675254138002622898L;

	public IetmSearchServlet()
	{
	  // The storage root is the JVM's temporary directory taken from java.io.tmpdir.
	  super(
	      new IetmSearcher.Processor(
	          new Handler(
	              new File(
	                  System.getProperty("java.io.tmpdir") +
	                  File.separator +
	                  ""))),
	      new TJSONProtocol.Factory());
	}

	private static class Handler
		implements IetmSearcher.Iface
	{
	  /**
	   * Index folders live under lucene-indexes in the storage directory; the LRU cache, keyed by
	   * ietmPath, holds at most 20 handlers.
	   */
	  public Handler( File storageDir )
	    {
	      indexesDir_ = new File( storageDir, "lucene-indexes" );
	      indexesDir_.mkdir();
	      searchHandlers_ = new SimpleLruCache<>( 20 );
	    }

	  @Override
	  public List<SearchResult> search( String ietmPath, String query )
	      throws TException, KbSearchException
	  {
	    ISearchHandler handler = getHandler( ietmPath );
	    List<SearchResult> results = handler.search( query );
	    // clean runs only after a successful search; if search throws, it is skipped.
	    handler.clean();
	    return results;
	  }

	  @Override
	  public List<MultiSearchResult> search_multi( String ietmPath,
	      List<String> queries )
	          throws TException, KbSearchException
	  {
	    ISearchHandler handler = getHandler( ietmPath );
	    List<MultiSearchResult> results = handler.search_multi( queries );
	    handler.clean();
	    return results;
	  }

	  @Override
	  public List<String> suggestSimilar( String ietmPath,
	      String wordForSuggestions, int maxSuggestions )
	          throws TException, KbSearchException
	  {
	    ISearchHandler handler = getHandler( ietmPath );
	    List<String> suggestions =
	        handler.suggestSimilar( wordForSuggestions, maxSuggestions );
	    handler.clean();
	    return suggestions;
	  }

	  private ISearchHandler getHandler(String ietmPath) {
	    ISearchHandler searchHandler = searchHandlers_.get(ietmPath);
	    if (searchHandler == null) {
	      // On a cache miss the new handler gets its own folder named by a random long, such as
	      // lucene-indexes/-4821, so two handlers are unlikely to share index files.
	      File indexesDir =
	          new File( indexesDir_, Long.toString( random_.nextLong() ) );
	      indexesDir.mkdirs();
	      ISearchHandlerFactory factory =
	          SearchHandlerFactories.getFactory("standalone");
	      if (factory == null) {
	        factory = SearchHandlerFactories.getFactory("was");
	      }
	      if (factory == null) {
	        IETMSearch ietmSearch;
	        try {
	          ietmSearch = new IETMSearch(ietmPath, Logger.getLogger("*"));
	        } catch (IOException e) {
	          e.printStackTrace();
	          // The checked IOException is rethrown unchecked because getHandler declares no
	          // exceptions.
	          throw new IllegalStateException(e);
	        }
	        searchHandler = ietmSearch.getSearchHandler();
	      }
	      else
	        searchHandler = factory.createInstance( indexesDir, ietmPath );
	    }
	    return searchHandler;
	  }
	  private SimpleLruCache<String, ISearchHandler> searchHandlers_;
	  private File indexesDir_;
	  private Random random_ = new Random();
	  IETMSearch local_search;
	}
}
