// Manual search service: IetmSearchServlet.
namespace java com.bratator.kb.search.cs

// One found topic, as the helper applet hands it to the page (KbSearchItem)
struct SearchResult {
  1: string title,
  2: string url,
  3: list<string> contexts,
  4: string targetId
}

// Number of topics found for one query of search_multi
struct MultiSearchResult {
  1: string query,
  2: i32 count
}

exception KbSearchException {
  1: string message
}

service IetmSearcher {
  list<SearchResult> search(1: string ietmPath, 2: string query) throws (1: KbSearchException e),
  list<MultiSearchResult> search_multi(1: string ietmPath, 2: list<string> queries) throws (1: KbSearchException e),
  list<string> suggestSimilar(1: string ietmPath, 2: string wordForSuggestions, 3: i32 maxSuggestions) throws (1: KbSearchException e)
}
