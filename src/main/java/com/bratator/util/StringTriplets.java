/*
 * Stores string triples (s1, s2, s3) in two forms. A nested map from s1 to s2 to a set of s3
 * answers exact membership, and four StringMultiMap indexes answer pair lookups: first to second,
 * first to third, third to first, third to second. add is the only mutator shown, and it writes
 * each triple to all five structures in one call. The indexes do not record which second went with
 * which third. After add(A,B,C) and add(A,D,E), seconds for A are {B,D} and thirds are {C,E}, but
 * contains(A,B,E) is false. clone copies every structure, so the copy and the original change
 * independently.
 */
package com.bratator.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class represents the map which accept a paring of two strings and
 * returning a set of strings.
 * 
 * usage: StringTriplets triplets = new StringTriplets(); triplets.add(A, B, C);
 * then triplets.contains(A, B, C) will return true
 * triplets.getSecondSetByFirstKey(A) will return {B, ...}
 * triplets.getThirdSetByFirstKey(A) will return {C, ...}
 * 
 */
public class StringTriplets implements Cloneable {
    /**
     * Exact-triple store; inner maps and sets are created lazily by addToMap, so no key maps to
     * null.
     */
    private HashMap<String /* param1 */, HashMap<String /* param2 */, HashSet<String>>> map_;
    /**
     * Indexes keyed by the first string; each holds the union over all triples sharing that key.
     */
    private StringMultiMap secondSetByFirst_;
    private StringMultiMap thirdSetByFirst_;
    /**
     * Indexes keyed by the third string, filled in the same add call as the others.
     */
    private StringMultiMap firstSetByThird_;
    private StringMultiMap secondSetByThird_;

    public StringTriplets() {
        this(new HashMap<String /* param1 */, HashMap<String /* param2 */, HashSet<String>>>(),
		new StringMultiMap(), new StringMultiMap(), new StringMultiMap(),
		new StringMultiMap());
    }

    /**
     * Takes the structures as given without copying them; clone uses this to hand over its freshly
     * copied maps.
     */
    private StringTriplets(
	    HashMap<String, HashMap<String, HashSet<String>>> map,
	    StringMultiMap secondSetByFirst, StringMultiMap thirdSetByFirst,
	    StringMultiMap firstSetByThird, StringMultiMap secondSetByThird) {
	map_ = map;
	secondSetByFirst_ = secondSetByFirst;
	thirdSetByFirst_ = thirdSetByFirst;
	firstSetByThird_ = firstSetByThird;
	secondSetByThird_ = secondSetByThird;
    }

    public void add(String s1, String s2, String s3) {
	addToMap(s1, s2, s3);
	secondSetByFirst_.add(s1, s2);
	thirdSetByFirst_.add(s1, s3);
	firstSetByThird_.add(s3, s1);
	secondSetByThird_.add(s3, s2);
    }

    /**
     * Builds missing levels on the way down and adds s3 last; adding the same triple again leaves
     * the set unchanged because HashSet ignores duplicates.
     */
    private void addToMap(String s1, String s2, String s3) {
	HashMap<String, HashSet<String>> second = map_.get(s1);
	if (second == null)
	    map_.put(s1, second = new HashMap<String, HashSet<String>>());
	HashSet<String> third = second.get(s2);
	if (third == null)
	    second.put(s2, third = new HashSet<String>());
	third.add(s3);
    }

    /**
     * A missing s1 or s2 level returns false at once and, unlike addToMap, creates no entries.
     */
    public boolean contains(String s1, String s2, String s3) {
	HashMap<String, HashSet<String>> second = map_.get(s1);
	if (second == null)
	    return false;
	Set<String> third = second.get(s2);
	if (third == null)
	    return false;
	return third.contains(s3);
    }

    public Set<String> getSecondSetByFirstKey(String s1) {
	return secondSetByFirst_.get(s1);
    }

    public Set<String> getThirdSetByFirstKey(String s1) {
	return thirdSetByFirst_.get(s1);
    }

    public Set<String> getFirstSetByThirdKey(String s3) {
	return firstSetByThird_.get(s3);
    }

    public Set<String> getSecondSetByThirdKey(String s3) {
	return secondSetByThird_.get(s3);
    }

    /* override */
    @Override
    public Object clone() {
	// Rebuilds the nested map level by level, so adding to the clone never touches the original's
	// inner maps; the strings themselves are shared, which is harmless since they are immutable.
	HashMap<String, HashMap<String, HashSet<String>>> map = new HashMap<String, HashMap<String, HashSet<String>>>();
	for (Map.Entry<String, HashMap<String, HashSet<String>>> entry : map_
		.entrySet()) {
	    String s1 = entry.getKey();
	    HashMap<String, HashSet<String>> second = entry.getValue();
	    HashMap<String, HashSet<String>> newSecond = new HashMap<String, HashSet<String>>();
	    map.put(s1, newSecond);
	    for (Map.Entry<String, HashSet<String>> entry2 : second.entrySet()) {
		String s2 = entry2.getKey();
		HashSet<String> third = entry2.getValue();
		// HashSet.clone copies the set structure but not its elements, so the new set holds the
		// same String objects.
		newSecond.put(s2, (HashSet<String>) third.clone());
	    }
	}
	return new StringTriplets(map,
		(StringMultiMap) secondSetByFirst_.clone(),
		(StringMultiMap) thirdSetByFirst_.clone(),
		(StringMultiMap) firstSetByThird_.clone(),
		(StringMultiMap) secondSetByThird_.clone());
    }

    /**
     * Keys come from map_ but values come from the first-keyed index, so each value is whatever
     * that index's get returns; null results are left out of the map.
     */
    public Map<String, Set<String>> getThirdSetsByFirstKeys() {
	Map<String, Set<String>> result = new HashMap<String, Set<String>>();
	for (String key : map_.keySet()) {
	    Set<String> thirdSet = getThirdSetByFirstKey(key);
	    if (thirdSet != null) {
		result.put(key, thirdSet);
	    }
	}
	return result;
    }

    public Map<String, Set<String>> getSecondSetsByFirstKeys() {
	Map<String, Set<String>> result = new HashMap<String, Set<String>>();
	for (String key : map_.keySet()) {
	    Set<String> secondSet = getSecondSetByFirstKey(key);
	    if (secondSet != null) {
		result.put(key, secondSet);
	    }
	}
	return result;
    }
}
