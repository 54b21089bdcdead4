/*
 * Declares what a per-manual search handler must offer: a single query, several queries in one
 * call and spelling suggestions for a word, each failing with KbSearchException, plus clean() for
 * releasing what a request used.
 */
package com.bratator.kb.applet.search;

import com.bratator.kb.search.cs.KbSearchException;
import com.bratator.kb.search.cs.MultiSearchResult;
import com.bratator.kb.search.cs.SearchResult;

import java.util.List;

/**
 * Searches one manual for IetmSearchServlet; clean() is called after each request.
 */
public interface ISearchHandler
{
	List<SearchResult> search( String query ) throws KbSearchException;
	List<MultiSearchResult> search_multi( List<String> queries ) throws KbSearchException;
	List<String> suggestSimilar( String wordForSuggestions, int maxSuggestions ) throws KbSearchException;
	void clean();
}
