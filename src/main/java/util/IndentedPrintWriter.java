/*
 * A PrintWriter that starts each new line with the indent string repeated once per level. Every
 * print and println override first writes any pending indent, and every println then arms it
 * again, so the prefix appears once at the start of the next text and never in mid-line. promote,
 * demote and setIndent change the level for lines not yet started.
 */
package util;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

public class IndentedPrintWriter extends PrintWriter {
    // Constructors
    public IndentedPrintWriter(OutputStream out) {
        super(out);
        // Constructors that take no indent string use one tab per level.
        indentString_ = "\t";
    }
    public IndentedPrintWriter(OutputStream out, String indentString) {
        super(out);
        indentString_ = indentString;
    }    
    public IndentedPrintWriter(OutputStream out, boolean autoFlush) {
        super(out, autoFlush);
        indentString_ = "\t";
    }    
    public IndentedPrintWriter(OutputStream out, boolean autoFlush, String indentString) {
        super(out, autoFlush);
        indentString_ = indentString;
    }    
    public IndentedPrintWriter(Writer out) {
        super(out);
        indentString_ = "\t";
    }
    public IndentedPrintWriter(Writer out, String indentString) {
        super(out);
        indentString_ = indentString;
    }    
    public IndentedPrintWriter(Writer out, boolean autoFlush) {
        super(out, autoFlush);
        indentString_ = "\t";
    }    
    public IndentedPrintWriter(Writer out, boolean autoFlush, String indentString) {
        super(out, autoFlush);
        indentString_ = indentString;
    }    

    /**
     * Only println calls arm the indent, so after print("a\nb") the "b" is left unindented.
     */
    public void print(boolean b) {
        printIndent();
        super.print(b);
    }
    public void print(char c) {
        printIndent();
        super.print(c);
    }
    public void print(char[] s) {
        printIndent();
        super.print(s);
    }
    public void print(double d) {
        printIndent();
        super.print(d);
    }
    public void print(float f) {
        printIndent();
        super.print(f);
    }
    public void print(int i) {
        printIndent();
        super.print(i);
    }
    public void print(long l) {
        printIndent();
        super.print(l);
    }
    public void print(Object obj) {
        printIndent();
        super.print(obj);
    }
    public void print(String s) {
        printIndent();
        super.print(s);
    }
    /**
     * The indent is written even for an empty line, so a blank line at level 2 holds two indent
     * strings.
     */
    public void println() {
        printIndent();
        super.println();
        indentNeeded_ = true;
    }
    public void println(boolean x) {
        printIndent();
        super.println(x);
        indentNeeded_ = true;
    }
    public void println(char x) {
        printIndent();
        super.println(x);
        indentNeeded_ = true;
    }
    public void println(char[] x) {
        printIndent();
        super.println(x);
        indentNeeded_ = true;
    }
    public void println(double x) {
        printIndent();
        super.println(x);
        indentNeeded_ = true;
    }
    public void println(float x) {
        printIndent();
        super.println(x);
        indentNeeded_ = true;
    } 
    public void println(int x) {
        printIndent();
        super.println(x);
        indentNeeded_ = true;
    }
    public void println(long x) {
        printIndent();
        super.println(x);
        indentNeeded_ = true;
    }
    public void println(Object x) {
        printIndent();
        super.println(x);
        indentNeeded_ = true;
    }
    public void println(String x) {
        printIndent();
        super.println(x);
        indentNeeded_ = true;
    }

    /**
     * Builds the prefix by repeating indentString_ level_ times; level 3 with two spaces gives six
     * spaces, and a level of zero or below gives an empty string.
     */
    public final String currentIndent() {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < level_; i++) {
            buf.append(indentString_);
        }
        return buf.toString();
    }
    
    public final void setIndent(int level) {
        level_ = level;
    }
    
    public final void promote() {
        ++level_;
    }
    
    public final void demote() {
        // No lower bound is kept: extra demote calls leave a negative level, which indents like
        // zero until the level is promoted back above zero.
        --level_;
    }
    
    private final void printIndent() {
        if (indentNeeded_) {
            // The prefix is written through super.print, so this class's print overrides, and
            // their indent check, do not run for it.
            super.print(currentIndent());
            indentNeeded_ = false;
        }
    }

    private int level_ = 0;
    private final String indentString_;
    /**
     * Starts false, so the very first line is not indented until a println has occurred.
     */
    private boolean indentNeeded_ = false;
}
