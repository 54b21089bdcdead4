package com.bratator.util.text;

import com.bratator.util.parse.ParseException;

import java.util.HashMap;

/**
 Interface to expander, which turns variable names into strings
 */

public interface INameToStringExpander extends INameExpander {
    /**
     Transforms name into string
     @throws ParseException in case of wrong name format
     @return expanded name, or null if the name is unknown
     */
    String expandName(String name) throws ParseException;

    /** mappers of variable names to strings */

    class Mappers {
        /**
         * Arguments alternate name, value. An odd trailing name is ignored and a repeated name
         * keeps its last value. Unknown names give null.
         */
        public static INameToStringExpander simple(String... params) {
            HashMap<String,String> expansions = new HashMap<>();

            for (int i = 0; i < params.length/2; i++)
                expansions.put(params[i*2], params[i*2+1]);

            return new INameToStringExpander() {
                @Override
                public String expandName(String name) {
                    return expansions.get(name);
                }
            };
        }
    }
}
