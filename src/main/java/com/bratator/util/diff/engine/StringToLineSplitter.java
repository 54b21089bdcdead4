/*
 * Turns text into a LineVector, either one line per '\n'-separated piece or one line per
 * character, and joins a LineVector back into a string.
 */
package com.bratator.util.diff.engine;

import com.bratator.util.Strings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringToLineSplitter {
    public StringToLineSplitter(){
	// Pre-seeds the character cache so that a '\n' in splitText maps to the fixed line "\0\n"
	// instead of "\n\n".
	lines_.put(new Character('\n'), new Line("\0\n"));		
    }
    
    public LineVector splitTextToLines(String text) {
    	LineVector splitted = new LineVector();
    	if (text.indexOf("\n") == -1) {
    		splitted.addElement(new Line(maskLinebreak(text) + "\n"));
    	} else {
    		// String.split drops trailing empty pieces, so "a\nb\n\n" gives two lines, while a
    		// leading "\n" still yields an empty first piece.
    		int size = text.split("\n").length;
    		for (int i = 0; i < size; i++) {
    			String line = text.split("\n")[i];
    			splitted.addElement(new Line(maskLinebreak(line + "\n") + "\n"));
    		}
    	} 
    	return splitted;
    }
    
    private String maskLinebreak(String text) {
		return Strings.maskSymbol("\n", "\uf02a", text);
	}
    
    public LineVector splitText(String text) {
	LineVector splitted = new LineVector();		
	int size = text.length();
	for (int j = 0; j < size; j++) {
	    splitted.addElement(createLine(text.charAt(j), lines_));	
	}	
	return splitted;	
    }
    
    private static Line createLine(char c, Map lines) {
 	// A repeated character reuses its Line object, so for "aba" the first and third entries are
 	// one instance.
 	Line line = (Line)lines.get(new Character(c));
	if (line == null) {
	    line = new Line(Character.toString(c) + "\n");
	    lines.put(new Character(c), line);
	}
	return line;
    }    
     
        
    public String lineVectorToString(LineVector lines){
    	StringBuffer wholeLine = new StringBuffer();
    	for (Iterator i = lines.iterator(); i.hasNext();){
    		Line line = (Line)i.next();
    		wholeLine.append(line.toString());
        }	
    	return wholeLine.toString();
    }
    private Map lines_ = new HashMap();
}
