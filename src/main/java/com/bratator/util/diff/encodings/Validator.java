/*
 * Checks one encoding element from a loaded list and returns the Encoding to keep, or null when
 * the user skips or removes it. A missing description child is added first, and a nameless entry
 * triggers a Skip/Fix/Remove dialog; Fix copies the alias into the name. The public static flags
 * report the result of the most recent call only.
 */
package com.bratator.util.diff.encodings;

import com.bratator.util.xml.XmlElementNode;

public class Validator {
    
	public static Encoding validate(XmlElementNode encoding) {
		// Reset on every call, so callers must read them before validating the next element.
		EncodingWasRemoved = false;
		EncodingWasModified = false;
        XmlElementNode description;
		if (encoding.childElements().hasNext() == false) {
			description = new XmlElementNode("description");
			encoding.addChild(description);
            EncodingWasModified = true;
		}
		Encoding enc = Utils.convertToEncoding(encoding);
		String caption = "Loading character encodings -- Invalid character encoding";
        int response;
		String name = enc.getName();
		if (name == null || name.equals("")) {
			response = Utils.promptUser(
                caption, 
				"A character encoding without name was found:\n" + 
			  	"Name:\n" +
			  	"Alias: " + enc.getAlias() + "\n" +
			  	"Description: " + enc.getDescription() + "\n\n" +
			  	"It might be possible to fix the encoding " +
			  	"by assigning the alias to its name.",
				new String[]{"Skip", "Fix", "Remove"}
			);
            EncodingWasRemoved = response == 2;
            EncodingWasModified = EncodingWasModified || response == 1 || response == 2;
			// Skip (0) and Remove (2) return null; any other response, including a closed dialog,
			// takes the Fix path.
			if (response == 0 || response == 2) {
				return(null);
			}
			enc = new Encoding(enc.getAlias(), enc.getAlias(), enc.getDescription());
			encoding.setAttribute("name", enc.getAlias());
		}
		return enc;
	}
    
    public static boolean EncodingWasRemoved = false;
    public static boolean EncodingWasModified = false;
}
