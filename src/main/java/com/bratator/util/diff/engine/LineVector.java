/*
 * Ordered list of Line objects whose backing list is created on first add. A null list stands for
 * empty, and size, iterator, write and isContentEqual treat it as zero lines.
 */
package com.bratator.util.diff.engine;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LineVector implements Cloneable {

    /**
     * Copies the list but not the Line objects, which stay shared.
     */
    public Object clone() {
        LineVector cloned = new LineVector();
        cloned.assign(this);
        return cloned;
    }

    public Iterator iterator() {
        return lines_ == null ? Collections.EMPTY_LIST.iterator() : lines_.iterator();
    }

    public int size() {
        return lines_ != null ? lines_.size() : 0;
    }

    public void assign(LineVector that) {
        lines_ = that.lines_ != null ? new ArrayList(that.lines_) : null;
    }

    public void removeAllElements() {
        lines_ = null;
    }

    public void addElement(Line line) {
        if (lines_ == null) {
            lines_ = new ArrayList();
        }
        lines_.add(line);
    }

    public void addAll(LineVector that) {
        if (that.lines_ == null) {
            return;
        }
        if (lines_ == null) {
            lines_ = new ArrayList();
        }
        lines_.addAll(that.lines_);
    }

    public Line elementAt(int i) {
        // Before any line is added the list is null, so elementAt and subList throw
        // NullPointerException rather than an index error.
        return (Line)lines_.get(i);
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public LineVector subList(int fromIndex, int toIndex) {
        LineVector lineVector = new LineVector();
        // The result shares this vector's list instead of copying it, so adding to the result
        // inserts into this vector too.
        lineVector.lines_ = lines_.subList(fromIndex, toIndex);
        return lineVector;
    }

    public void write(Writer writer) throws IOException {
        if (lines_ == null) {
            return;
        }
        int n = lines_.size();
        for (int i = 0; i < n; i++) {
            Line line = (Line)lines_.get(i);
            line.write(writer);
        }
    }

    public boolean isContentEqual(LineVector that, boolean ignoreCase) {
        // Sizes must match first, and then lines are compared pairwise by text. "Ab\n" and "aB\n"
        // match only when ignoreCase is set.
        int size = size();
        if (size != that.size()) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            Line firstLine = elementAt(i);
            Line secondLine = that.elementAt(i);
            if (ignoreCase) {
                if (firstLine.compareToIgnoreCase(secondLine) != 0) {
                    return false;
                }
            } else {
                if (firstLine.compareTo(secondLine) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private List lines_;
}
