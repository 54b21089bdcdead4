/*
 * Builds one union of topic id ranges per query text for one address, for substring matching. A
 * query text matches a dictionary word when it occurs anywhere in the word's text. Each matching
 * word adds its address entry for the given address, if it has one.
 */
package com.bratator.kb.index.impl.read;

import com.bratator.util.OldHashSet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RangeCollector implements IRangeCollector {

	public RangeCollector(ReadKBIndexFile readKBIndexFile) {
		this.indexFile_ = readKBIndexFile;
	}

	public Vector collectRanges(long addressId, Vector texts)
			throws Exception {
		OldHashSet words = new OldHashSet(texts);
		Hashtable matchedWords = new Hashtable();
		ReadWord word;
		Enumeration wordEnum = this.indexFile_.getWords().elements();
		while (wordEnum.hasMoreElements()) {
			word = (ReadWord) wordEnum.nextElement();
			OldHashSet wordsWithText = findWordsWithText(words,
					word.getText());
			if (!wordsWithText.isEmpty()) {
				Enumeration matchingEnum = wordsWithText.elements();
				while (matchingEnum.hasMoreElements()) {
					Object wordWithText = matchingEnum.nextElement();
					Vector addressEntries = (Vector) matchedWords
							.get(wordWithText);
					// A text is recorded even when the word has no entry for this address, which
					// leaves an empty union that yields no ids.
					if (addressEntries == null) {
						addressEntries = new Vector();
						matchedWords.put(wordWithText, addressEntries);
					}
					ReadAddressEntry addressEntry = word
							.findAddressEntry(addressId);
					if (addressEntry != null)
						addressEntries.addElement(addressEntry);
				}
			}
		}
		// If any query text occurs in no dictionary word, nothing can match all texts, so no
		// ranges are returned.
		if (matchedWords.size() != words.size())
			return new Vector();
		Vector res = new Vector();
		Enumeration keyEnum = matchedWords.keys();
		while (keyEnum.hasMoreElements()) {
			Vector addressEntries = (Vector) matchedWords.get(keyEnum
					.nextElement());
			res.addElement(new OrderedIdRangeUnion(this.indexFile_,
					addressEntries, this.indexFile_.idWidth()));
		}
		return res;
	}

	private static OldHashSet findWordsWithText(OldHashSet words,
			String text) {
		OldHashSet matchedwords = new OldHashSet();
		String word;
		Enumeration wordEnum = words.elements();
		while (wordEnum.hasMoreElements()) {
			word = (String) wordEnum.nextElement();
			// The query must occur inside the word, so query dex matches index; an empty query
			// matches every word.
			if (text.indexOf(word) > -1)
				matchedwords.add(word);
		}
		return matchedwords;

	}

	private ReadKBIndexFile indexFile_;

}
