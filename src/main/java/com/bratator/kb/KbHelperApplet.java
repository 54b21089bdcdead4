/*
 * An applet that loads table-of-contents and index data from files next to its code base and opens
 * a local or remote search index, chosen by whether the code base is a file URL. It exposes TOC,
 * index and address data to page script. init must run first. Linking must run before any search
 * reports results, because every result goes through the script object's "search" member. Single
 * searches run on a background Searcher thread that replaces any running one and pushes topic
 * batches and progress counts to a named script callback. search_multi counts topics per query
 * synchronously and reports all counts in one callback.
 */
package com.bratator.kb;

import com.bratator.kb.index.IKBProgressMessenger;
import com.bratator.kb.index.IKBSearchProximity;
import com.bratator.kb.index.IKBSearchQuery;
import com.bratator.kb.index.IKBSearcher;
import com.bratator.kb.index.IKBTopicsCollector;
import com.bratator.kb.index.impl.AnywhereProximity;
import com.bratator.kb.index.impl.KBSearchQuery;
import com.bratator.kb.index.impl.KBSearcher;
import com.bratator.kb.index.impl.PhraseProximity;
import com.bratator.kb.index.impl.remote.KBRemoteSearchQuery;
import com.bratator.kb.index.impl.remote.KBRemoteSearcher;
import com.bratator.kb.nav.KbIndexItem;
import com.bratator.kb.nav.KbSearchItem;
import com.bratator.kb.nav.KbTocItem;
import com.bratator.kb.parsers.Header;
import com.bratator.kb.parsers.IndexItem;
import com.bratator.kb.parsers.IndexParser;
import com.bratator.kb.parsers.TocItem;
import com.bratator.kb.parsers.TocParser;

import java.applet.Applet;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import netscape.javascript.JSObject;

public class KbHelperApplet extends Applet
{
  private static final String TOC_FILE_NAME = "toc_file_name";
  private static final String INDEX_FILE_NAME = "index_file_name";
  private static final String ENCODING = "encoding";
  private static final String NAME_PARAM = "Name";
  private static final String LOCAL_PARAM = "Local";

  /**
   * Any parse or index failure is logged and rethrown as a RuntimeException, so init never
   * completes with a partly built state. addresses_ is filled once here and backs both
   * getAddresses and getAddressId.
   */
  public void init()
  {
    // read parameters
    String tocFileName = getParameter(TOC_FILE_NAME);
    String indexFileName = getParameter(INDEX_FILE_NAME);
    String encoding = getParameter(ENCODING);

    URL codeBase = getCodeBase();
    // Any protocol other than "file", for example http, selects KBRemoteSearcher here and
    // KBRemoteSearchQuery in every later search.
    isRemote_ = !"file".equals(codeBase.getProtocol());
    
    try
    {
      // parse toc data
      URL tocUrl = new URL(codeBase, tocFileName);
      tocHeader_ = new TocParser().parse(tocUrl, encoding);
      // parse index data
      URL indexUrl = new URL(codeBase, indexFileName);
      indexHeader = new IndexParser().parse(indexUrl, encoding);
      // search index
      if (!isRemote_) {
          // The local index is the file "search.idx", located through KBUtils.findFilePath
          // relative to the code base.
          searcher_ = new KBSearcher(KBUtils.findFilePath("search.idx", codeBase));
      } else {
          searcher_ = new KBRemoteSearcher(codeBase);
      }

      // Вспомогательный lookup addresses_ необходим для того, чтобы
      // получить id адреса.
      addresses_ = new Vector();
      searcher_.enumerateAddresses(addresses_);
    }
    catch (Exception ex)
    {
      errorOccured("Failed to initialize knowledge base", ex);
      throw new RuntimeException(ex.getMessage());
    }    
  }
  
  /**
   * jsSearch_ becomes the target of every search callback, so searches started before this call
   * cannot report to script.
   */
  public void Linking(JSObject appletInterface)
  {
    appletInterface_ = appletInterface;
    
    // retrieve javascript object
    jsSearch_ = (JSObject)appletInterface_.getMember("search");
  }
  
  public void destroy()
  {
    // cancel joins the search thread, so the thread has left run before the index it uses is
    // closed on the next step.
    if (search_ != null) search_.cancel();
    try
    {
      if (searcher_ != null)
      {
        searcher_.close();
      }
    }
    catch (IOException e)
    {
      errorOccured("cannot close KB search index file", e);
    }    
  }
  
  public String getMessage()
  {
    return "This is " + getClass().getName();
  }
  
  /**
   * Every TOC helper below starts from this call rather than from a stored tree.
   */
  public Object getTocStructure()
  {
    TocItem root = (TocItem)tocHeader_.getLeadingItem();
    return KbTocItem.createTocStructure(root);
  }
  
  public Object getIndexStructure()
  {
    IndexItem root = (IndexItem)indexHeader.getLeadingItem();
    return KbIndexItem.createIndexStructure(root);
  }

  /**
   * Titles come back in the same order as addresses_, and they are the strings getAddressId
   * expects back from script.
   */
  public Object getAddresses()
  {
    try {
        Vector captions = new Vector();
        Enumeration e = addresses_.elements();
        // получить список адресов
        while (e.hasMoreElements()) {
            IAddress address = (IAddress)e.nextElement();
            captions.addElement(address.getTitle());
        }
        return captions;
    }
    catch (Exception e)
    {
      errorOccured("cannot enumerate addresses", e);
      throw new RuntimeException(e.getMessage());
    }
  }
  
  /**
   * This overload and the next supply the defaults: matchWholeWord true and the callback name
   * "setProgress".
   */
  public synchronized void search(String query, String address, 
      String proximity, String proximityNum)
  {
    search(query, address, proximity, proximityNum, true);
  }
  
  public synchronized void search(String query, String address, String proximity, 
          String proximityNum, boolean matchWholeWord)
  {
      search(query, address, proximity, proximityNum, matchWholeWord, "setProgress");      
  }
  
  public synchronized void search(String query, String address, String proximity, 
          String proximityNum, boolean matchWholeWord, String searchCallback)
  {
    // An unknown title gives id 0, as does any failure in the lookup.
    long addressId = getAddressId(address);
    int wordCount;
    try
    {
      wordCount = Integer.parseInt(proximityNum);
    }
    catch (NumberFormatException e)
    {
      // A missing or non-numeric count, for example null or "abc", falls back to 100.
      wordCount = DEFAULT_WORDS_COUNT;
    }
    
    // The previous search is cancelled and joined before the new thread starts, so at most one
    // Searcher runs at a time. These methods are synchronized, which keeps the replacement of
    // search_ serialized.
    if (search_ != null) search_.cancel();
    search_ = new Searcher(query != null ? query : "", addressId, proximity, 
        wordCount, matchWholeWord, searchCallback);
    search_.start();
  }
  
  public synchronized void search_multi(String[] queries, String searchCallback)
  {
      // # Зависнет на долго, если идет поиск по топикам            
      if (search_ != null && !search_.isCanceled()) {
          try { search_.join(); } catch (InterruptedException e) {}
      }
      // Every query uses fixed settings: the "All Content" address, Phrase proximity, no word
      // count and no whole-word matching. Each query runs on the calling thread, one after
      // another.
      long addressId = getAddressId("All Content");
      String proximity = "Phrase";
      int wordCount = 0;
      boolean matchWholeWord = false;
      Object[] queriesWithRes = new Object[queries.length];
      for (int i = 0; i < queries.length; i++) {
          String query = queries[i];
          MultiSearcher multiSearcher = new MultiSearcher(query, addressId, proximity, wordCount, matchWholeWord);
          Integer topicsCount = new Integer(multiSearcher.search());
          // Each entry is a two-element array holding the query and its Integer count. The whole
          // array is passed as the single callback argument.
          queriesWithRes[i] = new Object[] {query, topicsCount};
      }
      jsSearch_.call(searchCallback, new Object[] { queriesWithRes });
  }
  
  /**
   * Titles are matched exactly and in order, so the first address with a duplicated title wins. No
   * match and any exception both return 0.
   */
  private long getAddressId(String selected)
  {
    try
    {
      Enumeration e = addresses_.elements();
      while (e.hasMoreElements())
      {
        IAddress address = (IAddress)e.nextElement();
        if (selected.equals(address.getTitle()))
        {
          return address.getId();
        }
      }
      
      return 0;
    }
    catch (Exception e)
    {
      errorOccured("cannot get address id", e);
      return 0;
    }
  }

  /**
   * Names are compared against PROXIMITY by position: "Anywhere" maps to AnywhereProximity,
   * "Phrase" to an unbounded PhraseProximity, and "Words" to a PhraseProximity limited to
   * wordsNumber. Any other value, including null, throws. Inside Searcher.run that exception is
   * caught and logged.
   */
  private static IKBSearchProximity getProximity(String proximity, int wordsNumber,
          boolean matchWholeWord)
  {
    if (PROXIMITY[0].equals(proximity))
    {
      return new AnywhereProximity();
    }
    else
    if (PROXIMITY[1].equals(proximity))
    {
      return new PhraseProximity(matchWholeWord);
    }
    else
    if (PROXIMITY[2].equals(proximity))
    {
      return new PhraseProximity(wordsNumber, matchWholeWord);
    }
    
    throw new RuntimeException("unrecognized proximity type");
  }
  
  private static void errorOccured(String errorStr, Exception ex)
  {
    System.err.println("Error occured: " + errorStr + ": " + ex.getMessage());
    ex.printStackTrace();
  }
      
  /**
   * The thread passes itself to searcher_.search as both the topics collector and the progress
   * messenger. Found topics build up in topics_ until the next progress call, which sends them to
   * script. Once canceled_ is set, every callback does nothing.
   */
  private class Searcher extends Thread implements Runnable, 
          IKBTopicsCollector, IKBProgressMessenger
  {
    Searcher(String query, long addressId, String proximity, int wordsCount,
            boolean matchWholeWord, String searchCallback)
    {
      query_ = query;
      addressId_ = addressId;
      proximity_ = proximity;
      wordsCount_ = wordsCount;
      matchWholeWord_ = matchWholeWord;
      searchCallback_ = searchCallback;
      totalCount_ = 0;
      topics_ = new Vector();
      canceled_ = false;
    }
    
    /**
     * Calling this a second time returns at once. The first call sets the flag and then waits for
     * run to end, which happens when searcher_.search returns.
     */
    public void cancel()
    {
      if (canceled_) return;
      canceled_ = true;
      try
      {
        join();
      }
      catch (InterruptedException e) {}
    }
    /**
     * Remote queries carry the proximity name and word count as plain values, while local queries
     * need an IKBSearchProximity object built by getProximity. searchQuery_ is assigned before the
     * search starts because addTopic builds result URLs from it.
     */
    public void run()
    {
      try
      {
        if (isRemote_) {
            searchQuery_ = new KBRemoteSearchQuery(query_, addressId_, proximity_, wordsCount_);
        } else {
            searchQuery_ = new KBSearchQuery(query_, addressId_,
                    getProximity(proximity_, wordsCount_, matchWholeWord_));
        }
        searcher_.search(searchQuery_, this, this);
      }
      catch (Exception ex)
      {
        errorOccured("cannot search topics", ex);
      }
    }
    
    public boolean isCanceled()
    {
      return canceled_;
    }
    
    public void addTopic(ITopic topic) throws Exception
    {
      if (!canceled_)
      {        
        String href = KBUtils.getFoundTopicUrlString(getCodeBase(), false, searchQuery_, 
                proximity_, wordsCount_, topic);
        System.out.println("Found topic: " + href);
      
        topics_.addElement(new KbSearchItem(topic.getTitle(), href, 
            topic.getContexts(), topic.getTargetId()));
      }
    }
    
    public void setTotalTopicsCount(int count)
    {
      if (!canceled_)
      {
        totalCount_ = count;
        updateJsProgress();
      }
    }
    
    public void incrementProgress()
    {
      if (!canceled_)
      {
        processedCount_++;
        updateJsProgress();
      }
    }
    
    private void updateJsProgress()
    {
      // The batch is swapped out before the call, so each vector goes to script once and later
      // topics start a new batch. The arguments are the batch, the processed count, the total
      // count and this applet.
      Vector topics = topics_;
      topics_ = new Vector();
      jsSearch_.call(searchCallback_, new Object[] {topics, 
              new Integer(processedCount_), new Integer(totalCount_), KbHelperApplet.this});
    }

    private IKBSearchQuery searchQuery_;
    private final String query_;
    private final long addressId_;
    private final String proximity_;
    private final int wordsCount_;
    private boolean matchWholeWord_;
    private int processedCount_;
    private int totalCount_;
    private Vector topics_;
    /**
     * The flag is volatile because cancel writes it from the caller's thread while the search
     * thread reads it in every callback.
     */
    private volatile boolean canceled_;
    private final String searchCallback_;
  }

  /**
   * Counts a query's hits without building result items, for search_multi. topics_ increases on
   * every addTopic, but topicsCount_ copies it only on incrementProgress. For example, 5 topics,
   * then a progress call, then 2 more topics makes search return 5. isCanceled is always false, so
   * the search is never cut short.
   */
  private class MultiSearcher implements IKBTopicsCollector, IKBProgressMessenger
  {
    MultiSearcher(String query, long addressId, String proximity, int wordsCount,
            boolean matchWholeWord)
    {
      query_ = query;
      addressId_ = addressId;
      proximity_ = proximity;
      wordsCount_ = wordsCount;
      matchWholeWord_ = matchWholeWord;
      topics_ = 0;
    }

    public int search() {
        try {
            if (isRemote_) {
                searchQuery_ = new KBRemoteSearchQuery(query_, addressId_, proximity_, wordsCount_);
            } else {
                searchQuery_ = new KBSearchQuery(query_, addressId_,
                        getProximity(proximity_, wordsCount_, matchWholeWord_));
            }
            searcher_.search(searchQuery_, this, this);
            return topicsCount_;
        }
        catch (Exception ex) {
            errorOccured("cannot search topics", ex);
            return 0;
        }
    }

    public void setTotalTopicsCount(int count) {}
    public boolean isCanceled() { return false; }
    
    public void addTopic(ITopic topic) throws Exception
    {
      topics_++;
    }
    
    public void incrementProgress()
    {
        topicsCount_ = topics_;
    }
    
    private IKBSearchQuery searchQuery_;
    private final String query_;
    private final long addressId_;
    private final String proximity_;
    private final int wordsCount_;
    private boolean matchWholeWord_;
    private int topics_;
    private int topicsCount_;    
  }

  /**
   * getProximity relies on this order, with indexes 0 to 2.
   */
  private static final String[] PROXIMITY = { "Anywhere", "Phrase", "Words" };
  private static final int DEFAULT_WORDS_COUNT = 100;
  
  protected IKBSearcher searcher_;
  private Header tocHeader_;
  private Header indexHeader;
  private Vector addresses_;
  private JSObject jsSearch_;
  private JSObject appletInterface_;
  private boolean isRemote_;

  /**
   * Returns the name of the first child of the structure root, not the name of the root itself.
   */
  public String getRootTocItem() {
      KbTocItem root = (KbTocItem)getTocStructure();
      KbTocItem child = (KbTocItem)root.getChildren().nextElement();
      return child.getName();
  }
  
  /***
   * 
   * @param name - Имя нужного узла в дереве tree
   * @return - Строка с именами дочерних узлов, разделёнными "|".
   */
  public String getTocItemChildren(String name)
  {
    
    KbTocItem parent = getTocItem(name);
    
    if (parent == null) return "";
    
    StringBuffer b = new StringBuffer();

    Enumeration children = parent.getChildren();
    while (children.hasMoreElements()) {
      KbTocItem child = (KbTocItem)children.nextElement();
      b.append("|").append(child.getName());
    }
    
    return b.toString();

  }
  
  /**
   * strFormat lists zero-based child positions separated by spaces, walked from the root's first
   * child. For example, "0 2" takes that item's child 0, then that child's child 2, and then lists
   * the children of the result. A bad number or a missing position returns "". Each child name is
   * preceded by "|", so two children give "|A|B".
   */
  public String getTocItemChildren(String strFormat, String name){
	  
	  int[] format = parseFormat(strFormat);
	  if (format == null) return "";
	  
	  //Собираем все свои данные
	  KbTocItem item = (KbTocItem)getTocStructure();
      item = (KbTocItem)item.getChildren().nextElement();

	  for (int i=0; i<format.length; i++){
		  item = getChild(item, format[i]);
		  if (item == null) return "";

	  }
	  
	  StringBuffer b = new StringBuffer();

	  for (Enumeration children = item.getChildren(); null != children && children.hasMoreElements() ; ) {
		  KbTocItem child = (KbTocItem)children.nextElement();
		  b.append("|").append(child.getName());
	  }
    
	  return b.toString();
  }
  
  /**
   * Advances the enumeration num+1 times to reach position num. A negative num skips the loop and
   * returns null, and so does a position past the end.
   */
  private static KbTocItem getChild(KbTocItem parent, int num){
	  Enumeration children = parent.getChildren();
	  if (children == null) return null;
	  KbTocItem child = null;
	  for (int i=0; i <= num; i++){
		  if (!children.hasMoreElements())
			  return null;
		  child = (KbTocItem)children.nextElement();
	  }
	  return child;
  }
  
  /**
   * Only single spaces separate tokens. "1  2" yields an empty token, and parseInt fails on it, so
   * the result is null. An empty string fails the same way.
   */
  private int[] parseFormat(String format){
	  
	  String[] strFormat = KbHelperApplet.split(format, ' ');

	  int[] intFormat = new int[strFormat.length];

	  try{
		  for (int i=0; i< strFormat.length; i++){
			  intFormat[i] = Integer.parseInt(strFormat[i]);
		  }
	  }catch(NumberFormatException e){
		  return null;
	  }
	  if (null != intFormat) return intFormat;
	  return null;
  }

  /**
   * The array is sized by counting separators first, and characters are appended one at a time. "a
   * b" gives ["a","b"], "a " gives ["a",""] and "" gives [""].
   */
  private static String[] split(final String str, final char splitSym){
	  	
	  char[] onec = new char[1];
	  char[] chars = new char[str.length()];
	  str.getChars(0, str.length(), chars, 0);

	  int lastIndex = 0; // Cчитаем, сколько должно быть получено слов
	  for (int i=0; i < str.length(); i++) if (chars[i] == splitSym) lastIndex++;
	  String []strings = new String [lastIndex + 1];	  
	  strings[0] = "";
	  
	  int index= 0;
	  for (int i=0; i< str.length(); i++){
		  if (chars[i] != splitSym){
			  onec[0] = chars[i];
			  strings[index] = strings[index] + new String(onec);
		  }else{
			  index++;
			  if (index > lastIndex) return strings;
			  strings[index] = "";
		  }
	  }
	  return strings;
  }
  
  /**
   * When the root's first child and that child's first child have the same name, the search starts
   * one level lower, from the first child. Otherwise it starts from the root.
   */
  private KbTocItem getTocItem(String name)
  {
    KbTocItem struct = (KbTocItem)getTocStructure();
    
    if (struct.getChildren() != null && struct.getChildren().hasMoreElements()) {
        KbTocItem firstChild = (KbTocItem)struct.getChildren().nextElement();
        if (firstChild.getChildren() != null && firstChild.getChildren().hasMoreElements()) {
            KbTocItem grandchild = (KbTocItem)firstChild.getChildren().nextElement();
            if (firstChild.getName().equals(grandchild.getName())) {
                struct = firstChild;
            }
        }
    }
    
    return findAmongChildren(struct.getChildren(), name);
  }  
  
  /**
   * Depth-first in pre-order: each child is tested before its descendants, and the first match
   * found is returned. The passed enumeration is used up.
   */
  private KbTocItem findAmongChildren(Enumeration children,
      String name)
  {
    if (children == null) return null;
    
    while (children.hasMoreElements())
    {
      KbTocItem child = (KbTocItem)children.nextElement();
      if (child.getName().equals(name))
      {
        return child;
      }
      else
      {
        child = findAmongChildren(child.getChildren(), name);
        if (child != null)
        {
          return child;
        }
      }
    }
    
    return null;
  }
  
  /**
   * Asks the page script for its current topic and returns that object's "_name" property.
   */
  public String getCurrentTopic()
  {
    JSObject topic = (JSObject)appletInterface_.call("getCurrentTopic", null);
    return (String)topic.getMember("_name");
  }
  
  /**
   * The current background search. It is replaced only inside the synchronized search methods.
   */
  private Searcher search_;
}
