package com.bratator.util.text;

import com.bratator.util.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

/** Simple name expander {@link #expandName(String)} based on the value map */

public class SimpleExpander implements INameToStringExpander {
    /** adds a new name/value */
    public SimpleExpander add(String name, String value) {
        // Adding an existing name replaces its value.
        names_.put(name, value);
        return this;
    }

    @Override
    public String expandName(String name) throws ParseException {
        // Unknown names give null, so templates leave them as written.
        return names_.get(name);
    }

    private Map<String,String> names_ = new HashMap<>();
}
