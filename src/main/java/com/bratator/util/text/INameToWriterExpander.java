package com.bratator.util.text;

import com.bratator.util.parse.ParseException;

import java.io.Writer;

/**
Interface to expander, which turns variable names into written stream
 */

public interface INameToWriterExpander extends INameExpander {
    /**
     Renders the name into the write stream
     @return true if name is valid and expanded successfully
     */
    boolean expandName(String name, Writer out) throws ParseException;
}
