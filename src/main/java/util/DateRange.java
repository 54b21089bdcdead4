/*
 * Holds optional lower and upper Date bounds, each with its own presence flag, and tests dates
 * against them as a half-open interval. Constructors and setters switch a bound on, and the clear
 * methods switch it off.
 */
package util;

import java.util.Date;

public class DateRange {
    private boolean hasFrom_;
    private Date from_;

    private boolean hasTo_;
    private Date to_;


    public DateRange() {
        hasFrom_ = false;
        from_ = null;

        hasTo_ = false;
        to_ = null;
    }


    public DateRange(Date from) {
        hasFrom_ = true;
        from_ = from;

        hasTo_ = false;
        to_ = null;
    }


    /**
     * Builds a range with an upper bound only; the hasFrom argument sets just the flag, and from_
     * stays null.
     */
    public DateRange(boolean hasFrom, Date to) {
        hasFrom_ = hasFrom;
        from_ = null;

        hasTo_ = true;
        to_ = to;
    }


    public DateRange(Date from, Date to) {
        hasFrom_ = true;
        from_ = from;

        hasTo_ = true;
        to_ = to;
    }


    public boolean hasFrom() {
        return hasFrom_;
    }


    public Date from() {
        return from_;
    }


    public boolean hasTo() {
        return hasTo_;
    }


    public Date to() {
        return to_;
    }


    public void setFrom(Date from) {
        hasFrom_ = true;
        from_ = from;
    }


    public void setTo(Date to) {
        hasTo_ = true;
        to_ = to;
    }


    public void clearFrom() {
        hasFrom_ = false;
        from_ = null;
    }


    public void clearTo() {
        hasTo_ = false;
        to_ = null;
    }


    /**
     * A missing bound always passes. Otherwise from must not be after date and to must be after
     * it, so from is inside the range and to is not. Example: from 10:00 and to 11:00 hold 10:00
     * but not 11:00.
     */
    public boolean contains(Date date) {
        return (!hasFrom_ || !from_.after(date)) &&
                (!hasTo_ || to_.after(date));
    }

}
