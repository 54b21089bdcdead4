package com.bratator.util.text;

import com.bratator.util.parse.EndOfFileException;
import com.bratator.util.parse.InputSource;
import com.bratator.util.parse.ParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

/** Simple Text Template Engine */

public class TemplateText {

	/** Creates an instance of the text template
     @param in template text source
	 @param expander Name Expansion Interface, which replaces any instance of the name ($xx or ${xx}) on a predetermined value
	 @param out destination of the instantiated text
	 @exception ParseException if the template text could not be read
	*/
	public static void instantiate(Reader in, INameExpander expander, Writer out) throws ParseException {
		// "$name" is a letter or '_' followed by letters, digits or '_'. "${...}" takes everything
		// up to '}', spaces included.
		InputSource src = new InputSource(in);
        StringBuilder token = new StringBuilder();

        try {
        	char c = src.getc();

        	while(true) {
                if (c == '$') {
                	try {
                		c = src.getc();
                	}catch(EndOfFileException e) {
                		// A lone '$' at the end of input is copied out as written.
                		out.write('$');
                		return;
                	}

                	if (Character.isLetter(c) || c == '_') {
                        token.setLength(0);
                        try {
		        		    do
		                        token.append(c);
		        		    while (Character.isLetterOrDigit(c=src.getc()) || c=='_');
                            // The character that ended the name is pushed back so the main loop
                            // writes it.
                            src.ungetc(c);
                        }catch(EndOfFileException e) {
                        	/* No need for error handling here */
                        }
                        // A name running to the end of input is still expanded.
                        expand(expander, out, token.toString(), false);
                	}else if (c == '{') {
                        token.setLength(0);
                        try {
		        		    for (c=src.getc(); c!='}'; c=src.getc())
		                        token.append(c);
                        }catch(EndOfFileException e) {
		                    // An unclosed brace is copied out as written and ends processing.
		                    out.write("${" + token.toString());
		                    return;
                        }
	        			expand(expander, out, token.toString(), true);
                	}else
		        		out.write("$" + c);
                } else
	        		out.write(c);

        		c = src.getc();
        	}

        }catch(EndOfFileException e) {
        }catch(IOException e) {
        	// Writer failures surface as ParseException.
        	throw new ParseException(src, "I/O error");
        }
	}

	/* Processes single name */
	private static void expand(INameExpander expander, Writer out, String name, boolean braces) throws ParseException, IOException {
        boolean expanded = false;

        // A writer expander takes precedence; a string expander's null result counts as not
        // expanded.
        if (expander instanceof INameToWriterExpander)
            expanded = ((INameToWriterExpander)expander).expandName(name, out);
        else if (expander instanceof INameToStringExpander) {
            String expansion = ((INameToStringExpander)expander).expandName(name);

            if (expansion != null) {
                out.write(expansion);
                expanded = true;
            }
        }

        // Unknown names are written back in their original form, keeping braces.
        if (!expanded) {
            if (braces)
                out.write("${" + name + "}");
            else
                out.write("$" + name);
        }
	}

	/**
	 * Processes a template and returns the result as a string.
	 * @param templateText - String of text
	 * @param expander - External expander Interface
	 * @return Processed string
     * @throws ParseException
	 */

	public static String instantiate(String templateText, INameToStringExpander expander) throws ParseException {
		StringWriter	out = new StringWriter();

		instantiate(new StringReader(templateText), expander, out);

        return out.toString();
	}

	/**
	 * Method replacing variables from a Map. As possible values TemplateText takes a Map<String, String>
	 * variables map where the keys are variable names (without the $ symbol), the values are their replacement values.
	 * Variables included in the string, but not found in the Map do not replace anything.
	 * @param source - String of text
	 * @param map - Map containing the names and the value of the replacing variables
	 * @return Processed string
	 */
	public static String instantiate(String source, Map<String, String> map) {
		try {
			return instantiate(source, new INameToStringExpander() {
				@Override
				public String expandName(String name) throws ParseException {
					return map.get(name);
				}
			});
		}catch(ParseException e) {
			// On a parse failure the source is returned untouched.
			return source;
        }
	}

	private static class Expander implements INameToStringExpander {
		@Override
		public String expandName(String name) {
			return	"test".equals(name)?"<TEST>":
                    "foo1".equals(name)?"<FOO1>":
                    "bar 1".equals(name)?"<BAR ONE>":
                    "unknown".equals(name)?"<UNKNOWN>":null;
		}
	}

	/**
	 * Demo: "${bar 1}" becomes "<BAR ONE>", while "${brown}" and "$unidentifiable" are left as is.
	 */
	public static void main(String[] args) {
		try {
			String test = "The quick ${brown} fox $foo1 \n$unknown ${bar 1} $unidentifiable ${foo}";
			System.out.println(instantiate(test, new Expander()));
        }catch(ParseException e) {
        	System.err.println("" + e.getLineNumber() + ": "+e.getMessage());
        }catch(Exception e) {
        	e.printStackTrace();
        }
	}
}
