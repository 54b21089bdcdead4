package com.bratator.kb.index.impl.remote;

import com.bratator.kb.KbUrlUtil;
import com.bratator.kb.index.IKBProgressMessenger;
import com.bratator.kb.index.IKBSearchQuery;
import com.bratator.kb.index.IKBSearcher;
import com.bratator.kb.index.IKBTopicsCollector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Remote index searcher.
 * Sends queries to the search servlet and parses its responses.
 */
public class KBRemoteSearcher
implements IKBSearcher {
  
  
  /**
   * Constructor.
   * @param searchUrl  Knowledge base URL
   */
  public KBRemoteSearcher(URL searchUrl) {
    searchUrl_ = searchUrl;
    // Needs searchUrl_ to be set first. The servlet address is derived from it once, here.
    defineServletURL();
  }
  
  /**
   * Enumerate index covered addresses.
   * @param addresses  Vector of IAddress-s
   */
  public void enumerateAddresses(Vector addresses) throws Exception {
    String relativePath = getRelativeSearchPath();
    // action=1 requests the address list. The relative path is appended without encoding.
    String resultQuery = servletUrl_ + "?action=1&path=" + relativePath;
    URLConnection searchConn = getUrlConnection(resultQuery);
    searchConn.setRequestProperty("Connection", "Keep-Alive");
    InputStream in = searchConn.getInputStream();
    // The whole body is read as UTF-8 before it is parsed.
    try {
      fillServletAddresses(getString(in), addresses);
    } finally {
      in.close();
    }
  }
  
  /**
   * Search topics.
   * @param q  return matched topics for given query.
   * @param collector  Addinigt results collector.
   * @param progress  Progress indicator & messenger.
   */
  public void search(
    IKBSearchQuery q
  , IKBTopicsCollector collector
  , IKBProgressMessenger progress)
  throws Exception {
    // Only KBRemoteSearchQuery instances are accepted; any other query type throws
    // ClassCastException.
    KBRemoteSearchQuery query = (KBRemoteSearchQuery)q;
    String queryString = createQueryString(
      query.getText()
    , query.getAddressId()
    , query.getProximityId()
    , query.getWordsCount()
    );
    String resultQuery = servletUrl_ + queryString;
    URLConnection searchConn = getUrlConnection(resultQuery);
    searchConn.setRequestProperty("Connection", "Keep-Alive");
    BufferedReader in = new BufferedReader(
      new InputStreamReader(searchConn.getInputStream(), "UTF8")
    );
    // The reader is closed even when parsing throws.
    try {
      parseHttpContent(in, collector, progress);
    } finally {
      in.close();
    }
  }
  
  /**
   * Close reader, etc.
   */
  public void close() throws IOException {
  }
  
  
  /**
   * Get existing words.
   * @param texts  String vector of words.
   * @return  String vector of words existing for this search index.
   */
  public Vector getExistingWords(Vector texts) throws Exception {
    // No lookup happens here: every requested word is reported as existing.
    return texts;
  }
  
  
  // * URL helpers
    
    private static URLConnection getUrlConnection(String address) throws IOException {
      return new URL(address).openConnection();
    }
    
  // * End of URL helpers
  
  private void defineServletURL() {
    String kbUrl = searchUrl_.toString();
    String relativePath = getRelativeSearchPath();
    // The relative path is the URL's tail. An empty one is found at the end, so the whole URL is
    // kept and kbsearch is appended directly to it.
    int index = kbUrl.lastIndexOf(relativePath);
    if (index > 0) {
      servletUrl_ = kbUrl.substring(0, index);
    } else servletUrl_ = kbUrl;
    servletUrl_ += "kbsearch";
  }
  
  
  private static void fillServletAddresses(String content, Vector addresses) {
    StringTokenizer strTok = new StringTokenizer(content, "\n");
    while (strTok.hasMoreTokens()) {
      // The body must alternate id lines and title lines, and each pass consumes two tokens. Empty
      // lines are skipped by the tokenizer.
      addAddressItem(addresses, strTok.nextToken(), strTok.nextToken());
    }
  }
  
  private void parseHttpContent(
    BufferedReader in
  , IKBTopicsCollector collector
  , IKBProgressMessenger progress
  ) throws Exception {
    boolean hasResults = false;
    String line = in.readLine();//first line is found topics count
    if (line != null) {
      // The total is reported to progress before any block is read. A body with no lines adds
      // nothing to the collector.
      int topicsTotal = Integer.parseInt(line);
      progress.setTotalTopicsCount(topicsTotal);
      // A block whose last topic has no CTAMOUNT line has already read the next block's header.
      String header = null;
      while ((line = (header != null) ? header : in.readLine()) != null) {
        StringTokenizer strTok = new StringTokenizer(line, ":");
        // Block header is blockSize:topicsSize. Only the first topicsSize of the blockSize slots
        // carry topic records.
        int blockSize = Integer.parseInt(strTok.nextElement().toString());
        int topicsSize = Integer.parseInt(strTok.nextElement().toString());
        if (topicsSize > 0) {
          hasResults = true;
        }
        header = parseBlockTopics(in, collector, progress, blockSize, topicsSize);
      }
      if (hasResults == false) {
        // When no block had topics, the collector gets one topic with id 0 and an empty title and
        // url.
        addSearchItem(collector, "0", "", "", null); //search null item
      }
    }
  }
  
  private static String parseBlockTopics(
    BufferedReader in
  , IKBTopicsCollector collector
  , IKBProgressMessenger progress
  , int blockSize
  , int topicsSize
  ) throws Exception {
    // nextLine holds a line read ahead. When that line is not a CTAMOUNT line, it is the next
    // topic's id, or after the block's last topic the next block's header, which is returned.
    String id, title, url, nextLine = null;
    // Cancellation stops reading the remaining slots of this block.
    for (int i = 0; (i < blockSize) && (collector.isCanceled() == false); i++) {
      if (i < topicsSize) {
        if (nextLine==null){
          id = in.readLine();
        } else
          {id = nextLine;}
          
        title = in.readLine();
        url = in.readLine();
        
        Vector contexts = null;  
        int contextSize = 0;
        
        nextLine = in.readLine(); //CTAMOUNT=002
        // A topic record is id, title and url, then an optional CTAMOUNT=n line followed by n
        // context lines.
        if (nextLine != null && nextLine.indexOf("CTAMOUNT=", 0) == 0) {
          try {
            // CTAMOUNT= is 9 characters long, so CTAMOUNT=002 yields 2.
            contextSize = Integer.parseInt(nextLine.substring(9));
          } finally {
            if (contextSize > 0) {
              contexts = new Vector();
              for (int j = 0; j < contextSize; j++) {
                String context = in.readLine();
                contexts.addElement(new String(context));
              }  
            }
            // Clearing nextLine makes the next topic read its id line fresh.
            nextLine = null;
          }
        }
        addSearchItem(collector, id, title, url, contexts);
      }
      // Runs for every slot, including slots past topicsSize.
      progress.incrementProgress();
    }
    return nextLine;
  }
  
  
  // * URI helpers
  
    public String createQueryString(String text, long addressId, String proximityId, int wordsCount) {
      // Only the text is URL-encoded; proximity ID and path go in as given, e.g.
      // ?text=<encoded>&prox=p&wcnt=2&addr=5&path=kb/base.
      text = KbUrlUtil.URLEncode(text, "UTF8");
      return "?text=" + text + "&prox=" + proximityId + "&wcnt=" + String.valueOf(wordsCount) + "&addr=" + String.valueOf(addressId)+ "&path=" + getRelativeSearchPath();
    }
    
    public static String getString(InputStream in)
    throws IOException {
      return getString(new InputStreamReader(in, "UTF8"));
    }
  
    public static String getString(Reader reader)
    throws IOException {
      StringBuffer sb = new StringBuffer();
      char[] buf = new char[1024];
      int count;
      // Stops when read returns -1 at end of stream.
      while ((count = reader.read(buf)) > 0) {
        sb.append(buf, 0, count);
      }
      return sb.toString();
    }

  // * end of URI helpers
    
  
  private static void addAddressItem(Vector addresses, String id, String title) {
    // Trimmed because splitting on \n leaves a trailing \r on CRLF lines. A non-numeric id throws
    // NumberFormatException.
    long resultId = Long.parseLong(id.trim());
    String resultTitle = title.trim();
    addresses.addElement(new RemoteAddress(resultId, resultTitle));
  }
  
  private static void addSearchItem(
    IKBTopicsCollector collector
  , String id
  , String title
  , String url
  , Vector contexts
  ) throws Exception {
    // The id must be numeric, including the "0" used for an empty result.
    RemoteTopic topic = new RemoteTopic(Long.parseLong(id), title, url);
    if (contexts != null) topic.setContexts(contexts); //checks null context
    collector.addTopic(topic);
  }
  
  private String getRelativeSearchPath() {
    String res = "";
    int count = 0;
    StringTokenizer st = new StringTokenizer(searchUrl_.toString(), SLASH, true);
    while (st.hasMoreTokens()) {
      String tok = (String)st.nextElement();
      // Delimiters come back as tokens but are not counted. Everything from the fourth non-slash
      // token on, slashes included, forms the path.
      if (SLASH.equals(tok) == false) count++;
      if (count > 3) res += tok;
    }
    if (res.startsWith(SLASH)) res = res.substring(1);
    // The trailing slash is dropped, so .../kb/base/ and .../kb/base give the same path.
    if (res.endsWith(SLASH)) res = res.substring(0, res.length() - 1);
    return res;
  }
  
  private URL searchUrl_;
  private String servletUrl_;
  
  private static final String SLASH = "/";
}
