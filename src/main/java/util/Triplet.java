/*
 * A mutable, serializable holder for three values of independent types. Each value has two
 * getter/setter pairs, getFirst/get1st and so on, and both pairs read and write the same field.
 * equals and hashCode compare the three values in turn and treat null as a value of its own.
 */
package util;

import java.io.Serializable;

/**
 * Contains 3 values.
 */
public class Triplet<F, S, T> implements Serializable {
	private static final long serialVersionUID = -6296668817599488024L;

	public Triplet(F first, S second, T third) {
		this.first_ = first;
		this.second_ = second;
		this.third_ = third;
	}

	public F getFirst() {
		return first_;
	}

	public S getSecond() {
		return second_;
	}
	
	public T getThird() {
		return third_;
	}
	
	public void setFirst(F o) {
		first_ = o;
	}

	public void setSecond(S o) {
	    second_ = o;
	}

	public void setThird(T o) {
		third_ = o;
	}

    /**
     * get1st, get2nd and get3d and their setters are aliases of the getFirst-style methods, so a
     * change made through either pair is seen through the other.
     */
    public F get1st() {
        return first_;
    }

    public S get2nd() {
    	return second_;
    }

    public T get3d() {
        return third_;
    }

    public void set1st(F o) {
        first_ = o;
    }

    public void set2nd(S o) {
        second_ = o;
    }

    public void set3d(T o) {
        third_ = o;
    }

    /**
     * Starts at 17 and, for each field, multiplies by 37 and adds the field's hash, or 0 for null;
     * with all three null this gives ((17*37)*37)*37 = 861101. The hash follows the current
     * values, so a Triplet must not be changed while it is a key in a hash-based collection.
     */
    public int hashCode() {
        int prime = 37;
        int result = 17;
        result = prime * result + (first_ == null ? 0 : first_.hashCode());
        result = prime * result + (second_ == null ? 0 : second_.hashCode());
        result = prime * result + (third_ == null ? 0 : third_.hashCode());
        return result;
    }

    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means an instance of a subclass never equals a plain Triplet,
        // which keeps equals symmetric.
        if (this.getClass() != obj.getClass())
            return false;
        final Triplet other = (Triplet) obj;
        if (first_ == null) {
            if (other.first_ != null)
                return false;
        }
        else if (!first_.equals(other.first_))
            return false;
        if (second_ == null) {
            if (other.second_ != null)
                return false;
        } else if (!second_.equals(other.second_))
            return false;
        if (third_ == null) {
        	if (other.third_ != null)
        		return false;
        }
        else if (!third_.equals(other.third_))
        	return false;
        return true;
    }

    private F first_;
    private S second_;
    private T third_;
}
