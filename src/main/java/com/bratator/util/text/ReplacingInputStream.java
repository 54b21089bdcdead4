/*
 * Decodes the source as UTF-8 one line at a time, ends each line with "\r\n" whatever its original
 * ending, replaces the pattern in it and serves the result byte by byte. Replacement works per
 * line, so a pattern spanning a line break is never matched.
 */
package com.bratator.util.text;

import com.bratator.util.Strings;
import com.bratator.util.UTF8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import util.StringInputStream;

/**
 * replacing the text flow
 */
public class ReplacingInputStream extends InputStream {
    /**
     * @param source      source stream
     * @param pattern     pattern to replace
     * @param replacement replacement pattern
     */
    public ReplacingInputStream(InputStream source, String pattern, String replacement) {
        reader_      = new BufferedReader(new InputStreamReader(source, UTF8.getDecoder()));
        pattern_     = pattern;
        replacement_ = replacement;

        // An empty stream makes the first read call charge and load the first line.
        string_      = new StringInputStream("");
    }

    @Override
    public int read() throws IOException {
        if (!charge()) {
            return -1;
        } else {
            return string_.read();
        }
    }

    @Override
    public void close() throws IOException {
        reader_.close();
    }

    private boolean charge() throws IOException {
        // Loops so a line that becomes empty after replacement is skipped rather than read as end
        // of data.
        while (string_ != null && string_.available() <= 0) {
            var line = reader_.readLine();

            if (line == null) {
                // Null marks the end; after that every read returns -1.
                string_ = null;
            } else {
                line    = Strings.replace(line + "\r\n", pattern_, replacement_);
                string_ = new StringInputStream(line);
            }
        }

        return string_ != null;
    }

    private BufferedReader  reader_;
    private String          pattern_;
    private String          replacement_;
    private StringInputStream string_;
}
