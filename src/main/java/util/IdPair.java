/*
 * Immutable key of two non-null strings compared in order, so ("a","b") and ("b","a") differ.
 */
package util;

public class IdPair {
    public IdPair(String s1, String s2) {
        if (s1 == null || s2 == null) {
            throw new NullPointerException("id cannot be null");
        };
        s1_ = s1;
        s2_ = s2;
    }

    public int hashCode() {
		// Zero means not yet computed, so a pair whose hash really is 0 recomputes it on every
		// call with the same result.
		if (hashCode_ == 0) {
			int result = 17;
			result = 37*result + s1_.hashCode();
			result = 37*result + s2_.hashCode();
			hashCode_ = result;
		}
		return hashCode_;
    }
    
    public boolean equals(Object obj) {
    	if (obj instanceof IdPair) {
        	IdPair p = (IdPair)obj;
        	return (s1_.equals(p.s1_) && s2_.equals(p.s2_));
    	}
    	else {
    		return false;
    	}    		
    }
    
    private String s1_;
    private String s2_;
    private transient int hashCode_;
}
