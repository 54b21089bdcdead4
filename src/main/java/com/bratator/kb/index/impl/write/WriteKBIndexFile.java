package com.bratator.kb.index.impl.write;

import com.bratator.kb.IAddress;
import com.bratator.kb.ITopic;
import com.bratator.kb.IWord;
import com.bratator.kb.index.impl.KBIndexFile;

import java.io.File;
import java.io.IOException;

/**
 * Index system class.
 * Write to index file.
 */
public class WriteKBIndexFile extends KBIndexFile {
  
  /**
   * Create new index file.
   * @param path  Path to index file.
   */
  public static WriteKBIndexFile create(String path) throws Exception {
    File f = new File(path);
    // Deleting first means the file is written from empty rather than over old content.
    if (f.exists()) f.delete();
    File dir = f.getParentFile();
    // getParentFile() is null when the path has no directory part.
    if (dir != null) dir.mkdirs();
    WriteKBIndexFile file = new WriteKBIndexFile(f);
    file.writeFile();
    return file;
  }
  
  
  /**
   * Create topic dictionary.
   * @param size  Number of topics.
   */
  public void createTopicDictionary(long size) throws IOException {
    // The topic dictionary starts at offset 8, right after the signature and version ints.
    topics_ = new WriteDictionary(this, 8L, size, WriteTopic.factory());
  }
  
  /**
   * Add topic to topic dictionary.
   * @param topic  Added topic
   */
  public void addTopic(ITopic topic) throws Exception {
    topics_.addDataObject(topic);
  }
  
  /**
   * Finish topic dictionary, unlocks it for writing.
   */
  public void finishTopicDictionary() throws Exception {
    topics_.close();
  }
  
  /**
   * Create addresses dictionary.
   * @param size  Number of addresses.
   */
  public void createAddressDictionary(long size) throws IOException {
    // topics_.nextPointer() stays -1 until finishTopicDictionary() has run, so that call must come
    // first.
    addresses_ = new WriteDictionary(this, topics_.nextPointer(), size, WriteAddress.factory());
  }
  
  /**
   * Add address to dictionary.
   * @param address  Address
   */
  public void addAddress(IAddress address) throws Exception {
    addresses_.addDataObject(address);
  }
  
  /**
   * Finish addresses dictionary, unlocks it for writing.
   */
  public void finishAddressDictionary() throws Exception {
    addresses_.close();
  }
  
  /**
   * Create words dictionary.
   * @param size  Number of words.
   */
  public void createWordDictionary(long size) throws IOException {
    // Must follow finishAddressDictionary() for the same reason.
    words_ = new WriteDictionary(this, addresses_.nextPointer(), size, WriteWord.factory());
  }
  
  /**
   * Add word to words dictionary.
   * @param word  Word
   * @param entryListSize  Word address entry list size
   */
  public void addWord(IWord word, long entryListSize) throws Exception {
    // Adding a word closes the previous word and its last address entry, which checks their
    // counts.
    currentWord_ = (WriteWord)words_.addDataObject(word);
    // Must precede any address entry of this word, because it moves the entry list start past the
    // count field.
    currentWord_.setAddressEntryListSize(entryListSize);
  }
  
  /**
   * Create word address entry.
   * @param addressId  Address ID
   * @param topicListSize  Topic list size
   */
  public void createWordAddressEntry(long addressId, long topicListSize) throws Exception {
    // Requires a preceding addWord(). The previous address entry of the same word is closed and
    // checked here.
    currentAddressEntry_ = currentWord_.createAddressEntry(addressId, topicListSize);
  }
  
  /**
   * Add topic ID into word topic list.
   * @param topicId  Topic ID
   */
  public void addTopicToAddressEntry(long topicId) throws IOException {
    // Topics go to the entry created last; their number must equal its topicListSize.
    currentAddressEntry_.addTopic(topicId);
  }
  
  /**
   * Finish words dictionary, unlocks it for writing.
   */
  public void finishWordDictionary() throws Exception {
    // Also closes the last word and its last address entry.
    words_.close();
  }
  
  
  // * Constructor helpers
  
    private WriteKBIndexFile(File file) throws Exception {
      super(file, "rw");
    }
    
    /**
     * Signature goes first, then the version, together filling bytes 0 to 7.
     */
    private void writeFile() throws IOException {
      writeFileSignature();
      writeFormatVersionNumber();
    }
    
    private void writeFileSignature() throws IOException {
      seek(0L);
      // Signature int at offset 0.
      writeInt(SIGNATURE);
    }
    
    private void writeFormatVersionNumber() throws IOException {
      seek(4L);
      // Format version 1 at offset 4.
      writeInt(1);
    }
  
  // * end of constructor helpers
  
  private WriteDictionary topics_;
  private WriteDictionary addresses_;
  private WriteDictionary words_;
  private WriteWord currentWord_;
  private WriteAddressEntry currentAddressEntry_;
}
