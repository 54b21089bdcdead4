/*
 * Value pair of a word id and an address id. Equality and hashing use both ids.
 */
package com.bratator.kb.index.impl;

public class WordOccurrence {
	public WordOccurrence(long wordId, long addressId) {
		wordId_ = wordId;
		addressId_ = addressId;
	}
	
	public long getWordId(){
		return wordId_;
	}
	
	public long getAddressId(){
		return addressId_;
	}
	
	public int hashCode(){
		// 0 marks the hash as not yet computed, so a computed hash of 0 is recomputed on every
		// call.
		if (hashCode_ == 0){
			int result = 17;
		    // Folds each long into an int: wordId 1 and addressId 2 give 37*17+1=630, then
		    // 37*630+2=23312.
		    result = 37*result + (int)(wordId_ ^ (wordId_ >> 32)); 
		    result = 37*result + (int)(addressId_ ^ (addressId_ >> 32)); 
		    hashCode_ = result;
		}
		return hashCode_;
	}
	
	public boolean equals(Object wordOccurrence){
		if (wordOccurrence == null){
			return false;
		}
		if (wordOccurrence == this){
			return true;
		}
		if (wordOccurrence instanceof WordOccurrence){
			WordOccurrence wo = (WordOccurrence)wordOccurrence;
			return wordId_ == wo.wordId_ && addressId_ == wo.addressId_;
		}
		return false;
	}

	public String toString(){
		return "[wordId=" + wordId_ + ", addressId=" + addressId_ + "]";
	}
	
	public long wordId_;
	public long addressId_;
	
	private int hashCode_;
}
