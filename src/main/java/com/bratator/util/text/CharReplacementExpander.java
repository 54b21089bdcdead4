/*
 * Resolves a name first by exact key, then by any key that begins the name and is followed by
 * ":old:new", returning that key's value with old replaced by new through Strings.replace;
 * otherwise the default is returned. Example: after add("dir", "a/b"), the name "dir:/:-" yields
 * the tail ":/:-", so old is "/" and new is "-".
 */
package com.bratator.util.text;

import com.bratator.util.Strings;
import com.bratator.util.parse.ParseException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Inserts to string replacement expander {@link #expandName(String)} method via map */
public class CharReplacementExpander implements INameToStringExpander {

    /**
     * @param defaultValue string returned if name is not matched in map
     */
    public CharReplacementExpander(String defaultValue) {
        defaultValue_ = defaultValue;
    }

    /** Add new variable and its value */
    public CharReplacementExpander add(String pattern, String value) {
        names_.put(pattern, value);
        return this;
    }

    @Override
    public String expandName(String name) throws ParseException {
        if (names_.containsKey(name)) {
            return names_.get(name);
        }

        // HashMap order is not fixed, so when several keys prefix the name, which one wins is not
        // defined.
        for (Map.Entry<String, String> entry: names_.entrySet()) {
            String pattern = entry.getKey();
            String value = entry.getValue();

            if (name.startsWith(pattern)) {
                Matcher m = findMatcher(name, pattern);

                if (m.find()) {
                    final String oldString = m.group(1);
                    final String newString = m.group(2);

                    // An empty old part, as in "dir::x", returns the value unchanged.
                    if (Strings.isEmpty(oldString)) {
                        return value;
                    } else {
                        return Strings.replace(value, oldString, newString);
                    }
                }
            }
        }

        return defaultValue_;
    }

    private Matcher findMatcher(String name, String pattern) {
        // Because the name starts with the key, indexOf gives 0 and the tail is the text after the
        // key.
        String tail = name.substring(name.indexOf(pattern) + pattern.length());
        return REPLACEMENT_PATTERN.matcher(tail);
    }

    private Map<String,String> names_ = new HashMap<>();
    private String defaultValue_;
    /**
     * The lazy first group ends the old part at the second colon; the new part takes the rest,
     * colons included.
     */
    private static final Pattern REPLACEMENT_PATTERN = Pattern.compile("^:(.*?):(.*)$");
}
