package com.bratator.util.diff.engine;

import java.io.IOException;
import java.io.Writer;

/**
 * A view of length_ characters starting at offset_ in a Chars buffer, which several lines may
 * share.
 */
public class Line {
    private Chars chars_;
    private int offset_;
    private int length_;

    /**
     * Initialize line.
     *
     * @param chars - set of chars
     * @param offset - offset of the line in given set of chars
     * @param length - length of the line
     */
    public Line(Chars chars, int offset, int length) {
        chars_ = chars;
        offset_ = offset;
        length_ = length;
    }

    public Line(String line) {
        offset_ = 0;
        length_ = line.length();

        chars_ = Chars.createChars(line);
    }

    public boolean isBlank() {
        // A line counts as blank if String.trim removes all of it, which includes an empty line.
        return "".equals(toString().trim());
    }

    /**
     * Both comparisons first build a string for each line.
     */
    public int compareToIgnoreCase(Line that) {
        return toString().compareToIgnoreCase(that.toString());
    }

    public int compareTo(Line that) {
        return toString().compareTo(that.toString());
    }

    public int length() {
        return length_;
    }

    /**
     * Copy line to chars.
     *
     * @param chars - buffer to copy
     * @param from - starting index to copy the line
     */
    public void copyTo(Chars chars, int from) {
        chars.set(from, chars_, offset_, length_);
    }

    public char charAt(int i) {
        return chars_.at(offset_ + i);
    }

    public String toString() {
        return chars_.substring(offset_, length_);
    }

    public void write(Writer writer) throws IOException {
        chars_.write(writer, offset_, length_);
    }

    /**
     * Shared empty line whose buffer holds no characters.
     */
    public static final Line EMPTY = new Line(Chars.createChars(""), 0, 0);
}
