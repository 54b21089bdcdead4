/*
 * Builds the default XML list of character encodings from a static table, reads an encoding
 * element back into an Encoding value, and shows modal Swing option dialogs. getDefaultEncodings
 * produces an encodings element holding one encoding element per table row, with name and alias
 * attributes and a description child wrapping a text node; convertToEncoding reads exactly that
 * shape back. The promptUser overloads all funnel into the four-argument version, which can append
 * a Quit button that ends the process instead of returning.
 */
package com.bratator.util.diff.encodings;

import com.bratator.util.diff.engine.MergeException;
import com.bratator.util.xml.XmlAttributeNode;
import com.bratator.util.xml.XmlElementNode;
import com.bratator.util.xml.XmlTextNode;

import javax.swing.JOptionPane;

public class Utils {

	/**
	 * Shows one button labelled defaultButtonLabel plus the Quit button, so the result is 0 for
	 * the label and Quit never returns.
	 */
	public static int promptUser(String caption, String message, String defaultButtonLabel) {
		return promptUser(caption, message, defaultButtonLabel, true);
	}
	
	/**
	 * Shows every given label followed by Quit; the returned index matches the position in
	 * buttonLabels.
	 */
	public static int promptUser(String caption, String message, String[] buttonLabels) {
		return promptUser(caption, message, buttonLabels, true);
	}

	/**
	 * Wraps the single label in a one-element array so the array overload does the work.
	 */
	public static int promptUser(String caption, String message, String defaultButtonLabel, boolean displayQuitButton) {
		return promptUser(caption, message, new String[]{defaultButtonLabel}, displayQuitButton);
	}

	/**
	 * Returns the index of the pressed button within buttonLabels, or the value
	 * JOptionPane.showOptionDialog gives when the dialog is closed without a choice
	 * (CLOSED_OPTION, -1). With labels {"Skip", "Fix", "Remove"} and Quit shown, options becomes
	 * {"Skip", "Fix", "Remove", "Quit"}, and pressing index 3 exits with status 1.
	 */
	public static int promptUser(String caption, String message, String[] buttonLabels, boolean displayQuitButton) {
        
        // Attach the QUIT button:
        Object[] options;
		// Quit always goes last, so the labels keep their indices and callers can compare the
		// response directly with positions in buttonLabels.
		if (displayQuitButton) {
			options = new Object [buttonLabels.length + 1];
			// options.length - 1 equals buttonLabels.length, so all labels are copied and the
			// final slot is left free for Quit.
			System.arraycopy(buttonLabels, 0, options, 0, options.length - 1);
			options[options.length - 1] = "Quit";
		} else {
			// An empty label array with no Quit button leaves options empty, and reading
			// options[0] below then throws ArrayIndexOutOfBoundsException.
			options = new Object [buttonLabels.length];
			System.arraycopy(buttonLabels, 0, options, 0, options.length);
		}
        // A null parent centres the dialog on the screen, and options[0] makes the first label the
        // initially selected button.
        int response = JOptionPane.showOptionDialog(
            null,
            message,
            caption,
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null,
            options,
            options[0]
        );
        
        // The QUIT button was pressed:
		if (displayQuitButton && response == options.length - 1) {
        	// Terminates the whole JVM with a non-zero status rather than reporting the choice
        	// back to the caller.
        	System.exit(1);
        }
        return(response);
	}
	
	/**
	 * Missing name or alias attributes become empty strings, never null, so callers test for "" to
	 * find a nameless encoding. The description is the value of the first child of the first child
	 * element, matching the description/text structure built by getDefaultEncodings.
	 */
	public static Encoding convertToEncoding(XmlElementNode encoding) {
		String[] params = new String[3]; 
		XmlAttributeNode nameAttr = encoding.getAttribute("name");
		params[0] = nameAttr == null ? "" : nameAttr.value();
		XmlAttributeNode aliasAttr = encoding.getAttribute("alias");
		params[1] = aliasAttr == null ? "" : aliasAttr.value();
		// Only the first child element is read, whatever its tag. Validator.validate adds an empty
		// description element beforehand when there is none, so a child element is present when it
		// calls this.
		XmlElementNode descElement = encoding.childElements().next();
		// A description element with no children, like the one Validator.validate adds, yields an
		// empty description.
		if (descElement == null || descElement.countChildren() == 0) {
			params[2] = "";
		} else {
			params[2] = descElement.childAt(0).value();		
		}
		return new Encoding(params[0], params[1], params[2]);
	}

	/**
	 * Rebuilds a fresh tree on every call, so callers may change the returned element without
	 * affecting later calls. Any exception thrown while building is wrapped in a MergeException
	 * whose message ends with the cause's message.
	 */
	public static XmlElementNode getDefaultEncodings() throws MergeException {
		try {
	        XmlElementNode encodings = new XmlElementNode("encodings");
	        for (int i = 0; i < default_encodings_list.length; i++) {
		        // Each row is {name, alias, description}, and the indices 0, 1 and 2 here must
		        // follow that column order.
		        String[] params = default_encodings_list[i];
		        XmlElementNode encoding = new XmlElementNode("encoding");
		        XmlElementNode description = new XmlElementNode("description");
		        XmlTextNode text = new XmlTextNode(params[2]);
		        encoding.setAttribute("name", params[0]);
		        encoding.setAttribute("alias", params[1]);
		        description.addChild(text);
		        encoding.addChild(description);
		        encodings.addChild(encoding);
	        }
	        return (encodings);
		} catch (Exception e) {
			throw new MergeException(
				"Failed to create default list of character encodings.\n" + 
				e.getMessage()
				);
		}
	}
	
	/**
	 * Rows are emitted in the order listed. The alias usually repeats the name but may differ, as
	 * for GB18030, UTF8 and the second MS932 row; a name may also appear twice with different
	 * aliases.
	 */
	private static final String[][] default_encodings_list = {
    	{"ASCII", "ASCII", "American Standard Code for Information Interchange"},
    	{"Big5", "Big5", "Big5, Traditional Chinese"},
    	{"Big5_HKSCS", "Big5_HKSCS", "Big5 with Hong Kong extensions, Traditional Chinese"},
    	{"Big5_Solaris", "Big5_Solaris", "Big5 with seven additional Hanzi ideograph character mappings for the Solaris zh_TW.BIG5 locale"},
    	{"Cp037", "Cp037", "USA, Canada (Bilingual, French), Netherlands, Portugal, Brazil, Australia"},
    	{"Cp1006", "Cp1006", "IBM AIX Pakistan (Urdu)"},
    	{"Cp1025", "Cp1025", "IBM Multilingual Cyrillic: Bulgaria, Bosnia, Herzegovinia, Macedonia (FYR)"},
    	{"Cp1026", "Cp1026", "IBM Latin-5, Turkey"},
    	{"Cp1046", "Cp1046", "IBM Arabic - Windows"},
    	{"Cp1097", "Cp1097", "IBM Iran (Farsi)/Persian"},
    	{"Cp1098", "Cp1098", "IBM Iran (Farsi)/Persian (PC)"},
    	{"Cp1112", "Cp1112", "IBM Latvia, Lithuania"},
    	{"Cp1122", "Cp1122", "IBM Estonia"},
    	{"Cp1123", "Cp1123", "IBM Ukraine"},
    	{"Cp1124", "Cp1124", "IBM AIX Ukraine"},
    	{"Cp1140", "Cp1140", "Variant of Cp037 with Euro character"},
    	{"Cp1141", "Cp1141", "Variant of Cp273 with Euro character"},
    	{"Cp1142", "Cp1142", "Variant of Cp277 with Euro character"},
    	{"Cp1143", "Cp1143", "Variant of Cp278 with Euro character"},
    	{"Cp1144", "Cp1144", "Variant of Cp280 with Euro character"},
    	{"Cp1145", "Cp1145", "Variant of Cp284 with Euro character"},
    	{"Cp1146", "Cp1146", "Variant of Cp285 with Euro character"},
    	{"Cp1147", "Cp1147", "Variant of Cp297 with Euro character"},
    	{"Cp1148", "Cp1148", "Variant of Cp500 with Euro character"},
    	{"Cp1149", "Cp1149", "Variant of Cp871 with Euro character"},
    	{"Cp1250", "Cp1250", "Windows Eastern European"},
    	{"Cp1251", "Cp1251", "Windows Cyrillic"},
    	{"Cp1252", "Cp1252", "Windows Latin-1"},
    	{"Cp1253", "Cp1253", "Windows Greek"},
    	{"Cp1254", "Cp1254", "Windows Turkish"},
    	{"Cp1255", "Cp1255", "Windows Hebrew"},
    	{"Cp1256", "Cp1256", "Windows Arabic"},
    	{"Cp1257", "Cp1257", "Windows Baltic"},
    	{"Cp1258", "Cp1258", "Windows Vietnamese"},
    	{"Cp1381", "Cp1381", "IBM OS/2, DOS People's Republic of China (PRC)"},
    	{"Cp1383", "Cp1383", "IBM AIX People's Republic of China (PRC)"},
    	{"Cp273", "Cp273", "IBM Austria, Germany"},
    	{"Cp277", "Cp277", "IBM Denmark, Norway"},
    	{"Cp278", "Cp278", "IBM Finland, Sweden"},
    	{"Cp280", "Cp280", "IBM Italy"},
    	{"Cp284", "Cp284", "IBM Catalan/Spain, Spanish Latin America"},
    	{"Cp285", "Cp285", "IBM United Kingdom, Ireland"},
    	{"Cp297", "Cp297", "IBM France"},
    	{"Cp33722", "Cp33722", "IBM-eucJP - Japanese (superset of 5050)"},
    	{"Cp420", "Cp420", "IBM Arabic"},
    	{"Cp424", "Cp424", "IBM Hebrew"},
    	{"Cp437", "Cp437", "MS-DOS United States, Australia, New Zealand, South Africa"},
    	{"Cp500", "Cp500", "EBCDIC 500V1"},
    	{"Cp737", "Cp737", "PC Greek"},
    	{"Cp775", "Cp775", "PC Baltic"},
    	{"Cp838", "Cp838", "IBM Thailand extended SBCS"},
    	{"Cp850", "Cp850", "MS-DOS Latin-1"},
    	{"Cp852", "Cp852", "MS-DOS Latin-2"},
    	{"Cp855", "Cp855", "IBM Cyrillic"},
    	{"Cp856", "Cp856", "IBM Hebrew"},
    	{"Cp857", "Cp857", "IBM Turkish"},
    	{"Cp858", "Cp858", "Variant of Cp850 with Euro character"},
    	{"Cp860", "Cp860", "MS-DOS Portuguese"},
    	{"Cp861", "Cp861", "MS-DOS Icelandic"},
    	{"Cp862", "Cp862", "PC Hebrew"},
    	{"Cp863", "Cp863", "MS-DOS Canadian French"},
    	{"Cp864", "Cp864", "PC Arabic"},
    	{"Cp865", "Cp865", "MS-DOS Nordic"},
    	{"Cp866", "Cp866", "MS-DOS Russian"},
    	{"Cp868", "Cp868", "MS-DOS Pakistan"},
    	{"Cp869", "Cp869", "IBM Modern Greek"},
    	{"Cp870", "Cp870", "IBM Multilingual Latin-2"},
    	{"Cp871", "Cp871", "IBM Iceland"},
    	{"Cp874", "Cp874", "IBM Thai"},
    	{"Cp875", "Cp875", "IBM Greek"},
    	{"Cp918", "Cp918", "IBM Pakistan (Urdu)"},
    	{"Cp921", "Cp921", "IBM Latvia, Lithuania (AIX, DOS)"},
    	{"Cp922", "Cp922", "IBM Estonia (AIX, DOS)"},
    	{"Cp930", "Cp930", "Japanese Katakana-Kanji mixed with 4370 UDC, superset of 5026"},
    	{"Cp933", "Cp933", "Korean Mixed with 1880 UDC, superset of 5029"},
    	{"Cp935", "Cp935", "Simplified Chinese Host mixed with 1880 UDC, superset of 5031"},
    	{"Cp937", "Cp937", "Traditional Chinese Host miexed with 6204 UDC, superset of 5033"},
    	{"Cp939", "Cp939", "Japanese Latin Kanji mixed with 4370 UDC, superset of 5035"},
    	{"Cp942", "Cp942", "IBM OS/2 Japanese, superset of Cp932"},
    	{"Cp942C", "Cp942C", "Variant of Cp942"},
    	{"Cp943", "Cp943", "IBM OS/2 Japanese, superset of Cp932 and Shift-JIS"},
    	{"Cp943C", "Cp943C", "Variant of Cp943"},
    	{"Cp948", "Cp948", "OS/2 Chinese (Taiwan) superset of 938"},
    	{"Cp949", "Cp949", "PC Korean"},
    	{"Cp949C", "Cp949C", "Variant of Cp949"},
    	{"Cp950", "Cp950", "PC Chinese (Hong Kong, Taiwan)"},
    	{"Cp964", "Cp964", "AIX Chinese (Taiwan)"},
    	{"Cp970", "Cp970", "AIX Korean"},
    	{"EUC_CN", "EUC_CN", "GB2312, EUC encoding, Simplified Chinese"},
    	{"EUC_JP", "EUC_JP", "JIS X 0201, 0208, 0212, EUC encoding, Japanese"},
    	{"EUC_JP_LINUX", "EUC_JP_LINUX", "JIS X 0201, 0208, EUC encoding, Japanese"},
    	{"EUC_KR", "EUC_KR", "KS C 5601, EUC encoding, Korean"},
    	{"EUC_TW", "EUC_TW", "CNS11643 (Plane 1-3), EUC encoding, Traditional Chinese"},
    	{"GBK", "GBK", "GBK, Simplified Chinese"},
    	{"GB18030", "GB 18030-2000", "Chinese National Standard for Chinese ideograms coded character set"},
    	{"ISO2022JP", "ISO2022JP", "JIS X 0201, 0208 in ISO 2022 form, Japanese"},
    	{"ISO2022KR", "ISO2022KR", "ISO 2022 KR, Korean"},
    	{"ISO8859_1", "ISO8859_1", "ISO 8859-1, Latin alphabet No. 1"},
    	{"ISO8859_13", "ISO8859_13", "ISO 8859-13, Latin alphabet No. 7"},
    	{"ISO8859_15_FDIS", "ISO8859_15_FDIS", "ISO 8859-15, Latin alphabet No. 9"},
    	{"ISO8859_2", "ISO8859_2", "ISO 8859-2, Latin alphabet No. 2"},
    	{"ISO8859_3", "ISO8859_3", "ISO 8859-3, Latin alphabet No. 3"},
    	{"ISO8859_4", "ISO8859_4", "ISO 8859-4, Latin alphabet No. 4"},
    	{"ISO8859_5", "ISO8859_5", "ISO 8859-5, Latin/Cyrillic alphabet"},
    	{"ISO8859_6", "ISO8859_6", "ISO 8859-6, Latin/Arabic alphabet"},
    	{"ISO8859_7", "ISO8859_7", "ISO 8859-7, Latin/Greek alphabet"},
    	{"ISO8859_8", "ISO8859_8", "ISO 8859-8, Latin/Hebrew alphabet"},
    	{"ISO8859_9", "ISO8859_9", "ISO 8859-9, Latin alphabet No. 5"},
    	{"JIS0201", "JIS0201", "JIS X 0201, Japanese"},
    	{"JIS0208", "JIS0208", "JIS X 0208, Japanese"},
    	{"JIS0212", "JIS0212", "JIS X 0212, Japanese"},
    	{"Johab", "Johab", "Johab, Korean"},
    	{"KOI8_R", "KOI8_R", "KOI8-R, Russian"},
    	{"MS874", "MS874", "Windows Thai"},
    	{"MS932", "MS932", "Windows Japanese"},
    	{"MS932", "SJIS", "Shift-JIS, Japanese"},
    	{"MS936", "MS936", "Windows Simplified Chinese"},
    	{"MS949", "MS949", "Windows Korean"},
    	{"MS950", "MS950", "Windows Traditional Chinese"},
    	{"MacArabic", "MacArabic", "Macintosh Arabic"},
    	{"MacCentralEurope", "MacCentralEurope", "Macintosh Latin-2"},
    	{"MacCroatian", "MacCroatian", "Macintosh Croatian"},
    	{"MacCyrillic", "MacCyrillic", "Macintosh Cyrillic"},
    	{"MacDingbat", "MacDingbat", "Macintosh Dingbat"},
    	{"MacGreek", "MacGreek", "Macintosh Greek"},
    	{"MacHebrew", "MacHebrew", "Macintosh Hebrew"},
    	{"MacIceland", "MacIceland", "Macintosh Iceland"},
    	{"MacRoman", "MacRoman", "Macintosh Roman"},
    	{"MacRomania", "MacRomania", "Macintosh Romania"},
    	{"MacSymbol", "MacSymbol", "Macintosh Symbol"},
    	{"MacThai", "MacThai", "Macintosh Thai"},
    	{"MacTurkish", "MacTurkish", "Macintosh Turkish"},
    	{"MacUkraine", "MacUkraine", "Macintosh Ukraine"},
    	{"TIS620", "TIS620", "TIS620, Thai"},
    	{"UTF-7", "UTF-7", "A Mail-Safe Transformation Format of Unicode"},
    	{"UTF8", "UTF-8", "Eight-bit Unicode Transformation Format"},
    	{"UTF-16", "UTF-16", "Sixteen-bit Unicode Transformation Format, byte order specified by a mandatory initial byte-order mark"},
    	{"UnicodeBig", "UnicodeBig", "Sixteen-bit Unicode Transformation Format, big-endian byte order, with byte-order mark"},
    	{"UnicodeBigUnmarked", "UnicodeBigUnmarked", "Sixteen-bit Unicode Transformation Format, big-endian byte order"},
    	{"UnicodeLittle", "UnicodeLittle", "Sixteen-bit Unicode Transformation Format, little-endian byte order, with byte-order mark"},
    	{"UnicodeLittleUnmarked", "UnicodeLittleUnmarked", "Sixteen-bit Unicode Transformation Format, little-endian byte order"}};
}
