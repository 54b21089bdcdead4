/*
 * Opens a knowledge base index file read-only and answers lookups and searches from it. The file
 * starts with an int signature and an int format number, then three chained dictionaries of
 * topics, addresses and words, each found through the previous one's next pointer. search gathers
 * one id range per query text for one address. It then either lists every id of a single range or
 * intersects several, resolving each id to a topic. All objects share this file, so each read
 * depends on the seek just before it.
 */
package com.bratator.kb.index.impl.read;

import com.bratator.kb.IAddress;
import com.bratator.kb.ITopic;
import com.bratator.kb.IWord;
import com.bratator.kb.KBException;
import com.bratator.kb.index.impl.KBIndexFile;
import com.bratator.util.IKbLongIterator;
import com.bratator.util.OldHashSet;
import com.bratator.util.Streams;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class ReadKBIndexFile extends KBIndexFile {

	public static ReadKBIndexFile create(String path) throws Exception {
		File dataFile = new File(path);
		ReadKBIndexFile file = new ReadKBIndexFile(dataFile);
		try {
			file.readFile();
		} catch (Exception e) {
			// Release the file before passing on the failure, since the caller gets no object to
			// close.
			Streams.silentClose(file);
			throw e;
		}
		return file;
	}

	public boolean isEmpty() throws Exception {
		return this.words_.isEmpty();
	}

	@SuppressWarnings("unchecked")
	public void enumerateTopics(Vector topics) throws Exception {
		this.topics_.enumerate(topics);
	}

	public ITopic findTopic(long topicId) throws Exception {
		return (ITopic) this.topics_.find(topicId);
	}

	@SuppressWarnings("unchecked")
	public void enumerateAddresses(Vector addresses) throws Exception {
		this.addresses_.enumerate(addresses);
	}

	public IAddress findAddress(long addressId) throws Exception {
		return (IAddress) this.addresses_.find(addressId);
	}

	@SuppressWarnings("unchecked")
	public void enumerateWords(Vector words) throws Exception {
		this.words_.enumerate(words);
	}

	@SuppressWarnings("unchecked")
	public Vector getExistingWords(Vector texts) throws Exception {
		// Returns the query texts found as exact dictionary words, in dictionary order.
		OldHashSet words = new OldHashSet(texts);
		Vector res = new Vector();
		String text;
		ReadWord word;
		Enumeration wordEnum = this.words_.elements();
		while (wordEnum.hasMoreElements()) {
			word = (ReadWord) wordEnum.nextElement();
			text = word.getText();
			if (words.contains(text))
				res.addElement(text);
		}
		return res;
	}

	public IWord findWord(long wordId) throws Exception {
		return (IWord) this.words_.find(wordId);
	}

	@SuppressWarnings("unchecked")
	public void search(long addressId, Vector words, Vector results,
			boolean matchWholeWord) throws Exception {
		if (words.isEmpty())
			return;
		IRangeCollector rangeCollector = getRangeCollectior(matchWholeWord);
		Vector ranges = rangeCollector.collectRanges(addressId, words);
		if (ranges.isEmpty())
			return;
		// A single range needs no intersection, so all its ids are taken.
		if (ranges.size() == 1)
			translateRange((IOrderedIdRange) ranges.elementAt(0), results);
		else
			crossRanges(ranges, results);
	}

	public ReadDictionary getWords() {
		return this.words_;
	}

	private IRangeCollector getRangeCollectior(boolean matchWholeWord) {
		if (matchWholeWord)
			return new SimpleRangeCollector(this);
		else
			return new RangeCollector(this);
	}

	private ReadKBIndexFile(File file) throws Exception {
		super(file, "r");
	}

	@SuppressWarnings("unchecked")
	private void translateRange(IOrderedIdRange range, Vector topics)
			throws Exception {
		IKbLongIterator ids = range.iterator();
		while (ids.hasNext())
			topics.addElement(findTopic(ids.next()));
	}

	@SuppressWarnings("unchecked")
	private void crossRanges(Vector ranges, Vector topics) throws Exception {
		// Intersects ranges by comparing their first ids: when all are equal that id is in every
		// range, so it is added and each range advances; otherwise the lowest range skips up to
		// the highest id. E.g. with 2,5,9 and 5,9 the first skips to 5, then 5 and 9 are added,
		// and the loop stops when a range runs out.
		while (true) {
			long minId = Long.MAX_VALUE;
			long maxId = Long.MIN_VALUE;
			IOrderedIdRange minRange = null;
			long id;
			IOrderedIdRange range;
			Enumeration rangeEnum = ranges.elements();
			while (rangeEnum.hasMoreElements()) {
				range = (IOrderedIdRange) rangeEnum.nextElement();
				id = range.firstId();
				if (id < minId) {
					minId = id;
					minRange = range;
				}
				maxId = Math.max(maxId, id);
			}
			if (minId == maxId) {
				topics.addElement(findTopic(minId));
				Enumeration incEnum = ranges.elements();
				while (incEnum.hasMoreElements()) {
					range = (IOrderedIdRange) incEnum.nextElement();
					// Stop as soon as any range runs out, since no later id can be common to all.
					if (range.inc())
						return;
				}
			} else if (minRange.shrink(maxId))
				return;
		}

	}

	private void readFile() throws Exception {
		try {
			checkFileSignature();
			checkFormatVersionNumber();
		} catch (IOException e) {
			throw new KBException("This is not KB Index file");
		}
		readDictionaries();
	}

	private void checkFileSignature() throws IOException, KBException {
		seek(0);
		if (readInt() != SIGNATURE)
			throw new KBException("This is not KB Index file");
	}

	private void checkFormatVersionNumber() throws IOException, KBException {
		seek(4);
		this.format_ = readInt();
		// Only format 1 passes this check.
		if (this.format_ > 0 && this.format_ <= 1)
			return;
		throw new KBException("Unsupported format of KB Index file");
	}

	private void readDictionaries() throws Exception {
		try {
			this.topics_ = new ReadDictionary(this, 8, ReadTopic.factory());
			// Calling nextPointer reads the previous dictionary's header, which locates the next
			// one.
			this.addresses_ = new ReadDictionary(this, this.topics_
					.nextPointer(), ReadAddress.factory());
			this.words_ = new ReadDictionary(this, this.addresses_
					.nextPointer(), ReadWord.factory());
		} catch (KBException e) {
			throw new KBException("Frong format of KB Index file");
		}
	}

	private int format_;

	private ReadDictionary topics_;

	private ReadDictionary addresses_;

	private ReadDictionary words_;
}
