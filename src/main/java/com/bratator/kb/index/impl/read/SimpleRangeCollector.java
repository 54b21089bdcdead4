package com.bratator.kb.index.impl.read;

import com.bratator.util.OldHashSet;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Collector topics ranges for by given words and address.
 */
public class SimpleRangeCollector implements IRangeCollector {
  
  /**
   * Constructor.
   */
  public SimpleRangeCollector(ReadKBIndexFile indexFile) {
    indexFile_ = indexFile;
  }
  
  /**
   * Collect topics IDs ranges by given words and address.
   * @param addressId  Address ID
   * @param texts  Vector of String-s - collect ranges only for specified words
   * @return Vector of OrderedIdRange-s, empty if not all words matched
   */
  public Vector collectRanges(long addressId, Vector texts) throws Exception {
    // Lookup set of requested words. The scan below ends early once every entry in it has been
    // seen.
    OldHashSet words = new OldHashSet(texts);
    Vector res = new Vector();
    OldHashSet matchedWords = new OldHashSet(words.size());
    
    Enumeration i = indexFile_.getWords().elements();
    while ((i.hasMoreElements()) && (matchedWords.size() != words.size())) {
      ReadWord word = (ReadWord)i.nextElement();
      String text = word.getText();
      if (words.contains(text)) {
        matchedWords.add(text);
        ReadAddressEntry addressEntry = word.findAddressEntry(addressId);
        // A word with no entry for this address is in no topic there, so nothing is found.
        if (addressEntry == null) return new Vector();
        else {
          // Each matched word with an entry for this address adds exactly one range.
          res.addElement(new OrderedIdRange(
            indexFile_
          , addressEntry.getFirstTopicIdPointer()
          , addressEntry.getLastTopicIdPointer()
          , indexFile_.idWidth()
          ));
        }
      }
    }
    // If any requested word is absent from the index, the result is empty and ranges already
    // gathered are discarded.
    if (matchedWords.size() != words.size()) return new Vector();
    return res;
  }
  
  private ReadKBIndexFile indexFile_;
}
