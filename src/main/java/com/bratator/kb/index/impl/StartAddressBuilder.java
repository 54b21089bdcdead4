/*
 * Tracks the current stack of element names while a start path is entered and left, and snapshots
 * it into adjusters.
 */
package com.bratator.kb.index.impl;

import java.util.Collections;
import java.util.LinkedList;

public class StartAddressBuilder {

	public void enterLevel(String levelElementName){
		levels_.add(levelElementName);
	}

	public StartAddressAdjuster createAdjuster() {
		return new StartAddressAdjuster(levels_);
	}
	
	public void leaveLevel() {
        // Removes the most recent level; LinkedList throws NoSuchElementException if no level was
        // entered.
        levels_.removeLast();
	}	
	
	private LinkedList<String> levels_ = new LinkedList<String>();
	/**
	 * Shared adjuster with no levels, which returns documents unchanged.
	 */
	public static final StartAddressAdjuster EMPTY_ADJUSTER = 
		new StartAddressAdjuster(Collections.<String>emptyList());
}
