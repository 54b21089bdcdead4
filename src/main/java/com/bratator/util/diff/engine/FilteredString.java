/*
 * Compares and hashes one line of text, held as a char array ending at a '\n', after optional
 * regex substitutions and with whitespace and case filtered as the profile asks. The constructor
 * may rewrite the array once through SubstitutionManager. After that, getHash and equals read
 * characters only through the iterator that charIterator picks, which filters on the fly, so the
 * hash and the comparison see the same filtered sequence. The hash is computed lazily and cached
 * in hashCode_.
 */
package com.bratator.util.diff.engine;

public class FilteredString {

    public FilteredString(char[] chars, IStringCmpProfile stringCmpProfile) {
        chars_ = chars;
        length_ = chars_.length;
        cmpProfile_ = stringCmpProfile;
        // Substitution runs here, before any hash or comparison, so every later read sees the
        // rewritten characters.
        if (stringCmpProfile.isSubstitutuionsEnabled()) {
            substitute();
        }
    }

    public FilteredString(CharPointer pointer, IStringCmpProfile stringCmpProfile) {
        this(pointer.getLine(), stringCmpProfile);
    }

    public int length() {
        // While length_ is still zero, getHash fills it with the number of raw slots its iterator
        // read, the '\n' included.
        if (length_ == 0) {
            getHash();
        }
        return length_;
    }

    public int getHash() {
        // Zero also marks "not computed", so a line whose hash works out to 0 is rehashed on each
        // call.
        if(hashCode_ == 0) {
            CharIterator i = charIterator();
            char c;
            // Example with no filtering, chars "ab\n": HASH(0,'a') = 97, then HASH(97,'b') = 98 +
            // ROL(97,7) = 98 + 12416 = 12514. The '\n' ends the loop unhashed.
            while ((c = i.next()) != '\n') {
                hashCode_ = HASH(hashCode_, c);
            }
            if (length_ == 0) {
                length_ = i.i_;
            }
        }
        return hashCode_;
    }

    public int hashCode() {
        return getHash();
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof FilteredString)) {
            return false;
        }
        FilteredString s = (FilteredString)obj;
        CharIterator i1 = charIterator(); 
        CharIterator i2 = s.charIterator(); 
        char c1 = i1.next();
        char c2 = i2.next();
        // Both iterators advance in step until either reaches '\n'. The final test is true only
        // when both reach it together, so a filtered prefix of the other line is unequal.
        for (; c1 != '\n' && c2 != '\n'; c1 = i1.next(), c2 = i2.next()) {
            if (c1 != c2) {
                return false;
            }
        }		
        return c1 == c2;
    }

    private void substitute() {
        SubstitutionManager sm = SubstitutionManager.instance(null);
        if (sm.isEmpty()) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        CharIterator i = new CharIterator();
        char c;
        // Copies the raw characters up to the terminator, then appends the '\n' itself so the
        // substituted text still ends with one.
        while ((c = i.next()) != '\n') {
            sb.append(c);
        }
        sb.append(c);
        length_ = i.i_;
        chars_= sm.substitute(sb.toString()).toCharArray();
    }

    private CharIterator charIterator() {
        // Ignoring all spaces takes precedence over ignoring space changes, and case folding
        // combines with either.
        if (cmpProfile_.isIgnoreAllSpaces()) {
            if (cmpProfile_.isIgnoreCase()) {
                return new CharIteratorIgnoreAllSpacesAndCases();
            } else {
                return new CharIteratorIgnoreAllSpaces();
            }
        } else if (cmpProfile_.isIgnoreSpaceChange()) {
            if (cmpProfile_.isIgnoreCase()) {
                return new CharIteratorIgnoreSpaceChangesAndCases();
            } else {
                return new CharIteratorIgnoreSpaceChanges();
            }
        } else if (cmpProfile_.isIgnoreCase()) {
            return new CharIteratorIgnoreCases();      	
        } else {
            return new CharIterator();
        }
    }

    /**
     * Reads chars_ with no bounds check, so the array must contain the '\n' that every reading
     * loop stops at.
     */
    private class CharIterator {

        public CharIterator() {
            i_ = 0;
        }
        public char next() {
            return chars_[i_++];
        }
        private int i_;
    }

    private class CharIteratorIgnoreAllSpaces extends CharIterator {

        public char next() {
            char c = super.next();
            // The '\n' is never skipped, so the recursion ends at the terminator at the latest.
            return c != '\n' && Character.isWhitespace(c) ? next(): c;
        }
    }

    private class CharIteratorIgnoreSpaceChanges extends CharIterator {

        public CharIteratorIgnoreSpaceChanges() {
            isPrevSpace_ = false;
        }
        public char next() {
            char c = super.next();
            // Collapses each run of whitespace into one ' ', so "a \t b\n" yields 'a', ' ', 'b',
            // '\n'.
            if (c != '\n' && Character.isWhitespace(c)) {
                if (isPrevSpace_) {
                    return next();
                } else {
                    isPrevSpace_ = true;
                    return ' ';
                }
            } else {
                isPrevSpace_ = false;
                return c; 
            }
        }
        private boolean isPrevSpace_;
    }

    private class CharIteratorIgnoreCases extends CharIterator {

        public char next() {
            return Character.toLowerCase(super.next());
        }
    }

    private class CharIteratorIgnoreAllSpacesAndCases extends CharIteratorIgnoreAllSpaces {

        public char next() {
            return Character.toLowerCase(super.next());
        }
    }

    private class CharIteratorIgnoreSpaceChangesAndCases extends CharIteratorIgnoreSpaceChanges {

        public char next() {
            return Character.toLowerCase(super.next());
        }
    }

    private static int ROL(int v, int n) {
        // Rotates v left by n bits within 32 bits and clears the sign bit: 97<<7 = 12416 and
        // 97>>25 = 0, giving 12416.
        return ((v << n) | (v >> (UINT_BIT - n))) & Integer.MAX_VALUE;
    }

    private static int HASH(int h, int c) {
        return c + ROL(h, 7);
    }

    private char[] chars_;
    private int hashCode_;
    private int length_;
    private IStringCmpProfile cmpProfile_;
    private final static int UINT_BIT = 32;
}
