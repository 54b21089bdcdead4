package com.bratator.kb.index.impl.remote;

import com.bratator.kb.index.IKBSearchProximity;
import com.bratator.kb.index.IKBSearchQuery;
import com.bratator.util.text.IWordReceiver;
import com.bratator.util.text.WordExtractor;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Search items.
 * Transfers query values
 * to additional index searcher.
 */
public class KBRemoteSearchQuery
implements IKBSearchQuery, IWordReceiver {
  
  
  /**
   * Constructor.
   * @param text  Search text (all words).
   * @param addressId  Address ID
   * @param proximitySetup  Search proximity setup ID.
   * @param wordsCount  Words count.
   */
  public KBRemoteSearchQuery(
    String text
  , long addressId
  , String proximitySetup
  , int wordsCount
  ) {
    // Only text is parsed; address, proximity ID and word count are stored as given and passed on
    // in the query string.
    searchText_ = text;
    addressId_ = addressId;
    searchProximityId_ = proximitySetup;
    searchWordsCount_ = wordsCount;
    // init() runs last because it fills words_ and subwords_ from the text.
    init(text);
  }
  
  /**
   * Get search text.
   * @return Search text.
   */
  public String getText() {
    return searchText_;
  }
  
  /**
   * Get search address ID.
   * @return Address ID.
   */
  public long getAddressId() {
    return addressId_;
  }
  
  /**
   * Get search proximity setup ID.
   * @return Search proximity setup ID.
   */
  public String getProximityId() {
    return searchProximityId_;
  }
  
  /**
   * Get words count.
   * @return Words count.
   */
  public int getWordsCount() {
    return searchWordsCount_;
  }
  
  /**
   * Get search proximity.
   * @return Search proximity.
   */
  public IKBSearchProximity getProximity() {
    // Proximity travels only as the setup ID string, so no proximity object exists on this side.
    return null;
  }
  
  /**
   * Enumerate all query words in list.
   * @return Vector of String-s.
   */
  public Vector enumerateWords() {
    // Returns a copy, so callers can change the list without altering the query.
    return (Vector)words_.clone();
  }
  
  /**
   * Enumerate all query subwords in list.
   * @return Vector of String-s.
   */
  public Vector enumerateSubwords() {
    return (Vector)subwords_.clone();
  }
  
  
  // * IWordReceiver methods
  
    /**
     * Receive word & subword.
     */
    public void addWord(String word, char[] context) {
      // Called back by the WordExtractor created in init(). The context argument is not kept.
      subwords_.addElement(word);
    }
  
    
  // * end of IWordReceiver methods
  
  
  // * Constructor helpers
  
  /**
   * Initialize search object.
   * @param text  Search text.
   */
  private void init(String text) {
    words_ = new Vector();
    subwords_ = new Vector();
    WordExtractor extractor = new WordExtractor(this);
    // Splits on comma, space and tab. Runs of delimiters are skipped, so no token is empty.
    StringTokenizer st = new StringTokenizer(text, DELIMITERS);
    while (st.hasMoreTokens()) {
      // Lowercased before it goes into both the word list and subword extraction.
      processWord(st.nextToken().toLowerCase(), extractor);
    }
  }
  
  private void processWord(String word, WordExtractor extractor) {
    words_.addElement(word);
    // Each token is fed and ended on its own, right after it is stored in words_.
    extractor.characters(word.toCharArray(), 0, word.length());
    extractor.endWord();
  }
  
  // * End of constructor helpers
  
  
  private String searchText_;
  private long addressId_;
  private String searchProximityId_;
  private int searchWordsCount_;
  
  private static final String DELIMITERS = ", \t";
  private Vector words_, subwords_;
  
}
