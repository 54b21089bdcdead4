package com.bratator.util.text;

/** Expander that replaces a single given name with a given value <BR>
 * usage example:
 * <PRE><CODE>
 * SingleNameExpander.create("testName", "test value");
 * </CODE></PRE>
 */

public class SingleNameExpander implements INameToStringExpander
{
    private SingleNameExpander(String name, String value) {
        name_  = name;
        value_ = value;
    }

    @Override
    public String expandName(String name) {
        // Only an exact, case-sensitive match yields the value; a null name_ would make this
        // throw.
        return name_.equals(name)?value_:null;
    }

    /** factory method */
    static public SingleNameExpander create(String name, String value) {
        return  new SingleNameExpander(name, value);
    }

    /** name to match */
    private String name_;
    /** value for matched name */
    private String value_;
}
