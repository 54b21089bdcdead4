/*
 * Maps named character references for accented and other Latin letters to single-character
 * strings. A shared table, filled once when the class loads, keys each bare name (without '&' and
 * ';') to its decimal code point stored as text. parse looks a reference up and, on a hit, keeps
 * the letter in per-instance state that getLatinChar returns. Callers must therefore call parse
 * and check its result before reading the letter, as the tokenizer does. Lookups are
 * case-sensitive: "eacute" and "Eacute" are separate entries, while "EACUTE" matches nothing.
 */
package com.bratator.kb.index.impl.html;

import java.util.Hashtable;

public class KbHtmlLatinCharParser {
    /**
     * Static and shared by every instance; it is written only in the static initializer below, so
     * later reads see a fixed set of entries. Keys and values are both Strings, and the value is
     * converted to a number on each hit.
     */
    private final static Hashtable latinTab_;

    static {
        // Names come in lowercase and uppercase pairs where both forms exist, and some pairs
        // differ beyond the first letter, such as "aelig"/"AElig", "eth"/"ETH" and
        // "ijlig"/"IJlig". "szlig", "yuml", "gacute", "inodot", "kgreen" and "napos" exist only in
        // lowercase, and "Gcedil" and "Idot" only in uppercase.
        latinTab_ = new Hashtable();


        // In the first block every value lies between 192 and 255.
        latinTab_.put("aacute", "225");
        latinTab_.put("Aacute", "193");
        latinTab_.put("acirc", "226");
        latinTab_.put("Acirc", "194");
        latinTab_.put("agrave", "224");
        latinTab_.put("Agrave", "192");
        latinTab_.put("aring", "229");
        latinTab_.put("Aring", "197");
        latinTab_.put("atilde", "227");
        latinTab_.put("Atilde", "195");
        latinTab_.put("auml", "228");
        latinTab_.put("Auml", "196");
        latinTab_.put("aelig", "230");
        latinTab_.put("AElig", "198");
        latinTab_.put("ccedil", "231");
        latinTab_.put("Ccedil", "199");
        latinTab_.put("eth", "240");
        latinTab_.put("ETH", "208");
        latinTab_.put("eacute", "233");
        latinTab_.put("Eacute", "201");
        latinTab_.put("ecirc", "234");
        latinTab_.put("Ecirc", "202");
        latinTab_.put("egrave", "232");
        latinTab_.put("Egrave", "200");
        latinTab_.put("euml", "235");
        latinTab_.put("Euml", "203");
        latinTab_.put("iacute", "237");
        latinTab_.put("Iacute", "205");
        latinTab_.put("icirc", "238");
        latinTab_.put("Icirc", "206");
        latinTab_.put("igrave", "236");
        latinTab_.put("Igrave", "204");
        latinTab_.put("iuml", "239");
        latinTab_.put("Iuml", "207");
        latinTab_.put("ntilde", "241");
        latinTab_.put("Ntilde", "209");
        latinTab_.put("oacute", "243");
        latinTab_.put("Oacute", "211");
        latinTab_.put("ocirc", "244");
        latinTab_.put("Ocirc", "212");
        latinTab_.put("ograve", "242");
        latinTab_.put("Ograve", "210");
        latinTab_.put("oslash", "248");
        latinTab_.put("Oslash", "216");
        latinTab_.put("otilde", "245");
        latinTab_.put("Otilde", "213");
        latinTab_.put("ouml", "246");
        latinTab_.put("Ouml", "214");
        latinTab_.put("szlig", "223");
        latinTab_.put("thorn", "254");
        latinTab_.put("THORN", "222");
        latinTab_.put("uacute", "250");
        latinTab_.put("Uacute", "218");
        latinTab_.put("ucirc", "251");
        latinTab_.put("Ucirc", "219");
        latinTab_.put("ugrave", "249");
        latinTab_.put("Ugrave", "217");
        latinTab_.put("uuml", "252");
        latinTab_.put("Uuml", "220");
        latinTab_.put("yacute", "253");
        latinTab_.put("Yacute", "221");
        latinTab_.put("yuml", "255");

        // In the second block the values run from 256 to 382, apart from "gacute" at 501; all of
        // them fit in a char, so the cast in parse keeps them intact.
        latinTab_.put("abreve", "259");
        latinTab_.put("Abreve", "258");
        latinTab_.put("amacr", "257");
        latinTab_.put("Amacr", "256");
        latinTab_.put("aogon", "261");
        latinTab_.put("Aogon", "260");
        latinTab_.put("cacute", "263");
        latinTab_.put("Cacute", "262");
        latinTab_.put("ccaron", "269");
        latinTab_.put("Ccaron", "268");
        latinTab_.put("ccirc", "265");
        latinTab_.put("Ccirc", "264");
        latinTab_.put("cdot", "267");
        latinTab_.put("Cdot", "266");
        latinTab_.put("dcaron", "271");
        latinTab_.put("Dcaron", "270");
        latinTab_.put("dstrok", "273");
        latinTab_.put("Dstrok", "272");
        latinTab_.put("ecaron", "283");
        latinTab_.put("Ecaron", "282");
        latinTab_.put("edot", "279");
        latinTab_.put("Edot", "278");
        latinTab_.put("emacr", "275");
        latinTab_.put("Emacr", "274");
        latinTab_.put("eogon", "281");
        latinTab_.put("Eogon", "280");
        latinTab_.put("gacute", "501");
        latinTab_.put("gbreve", "287");
        latinTab_.put("Gbreve", "286");
        latinTab_.put("Gcedil", "290");
        latinTab_.put("gcirc", "285");
        latinTab_.put("Gcirc", "284");
        latinTab_.put("gdot", "289");
        latinTab_.put("Gdot", "288");
        latinTab_.put("hcirc", "293");
        latinTab_.put("Hcirc", "292");
        latinTab_.put("hstrok", "295");
        latinTab_.put("Hstrok", "294");
        latinTab_.put("Idot", "304");
        latinTab_.put("Imacr", "298");
        latinTab_.put("imacr", "299");
        latinTab_.put("ijlig", "307");
        latinTab_.put("IJlig", "306");
        latinTab_.put("inodot", "305");
        latinTab_.put("iogon", "303");
        latinTab_.put("Iogon", "302");
        latinTab_.put("itilde", "297");
        latinTab_.put("Itilde", "296");
        latinTab_.put("jcirc", "309");
        latinTab_.put("Jcirc", "308");
        latinTab_.put("kcedil", "311");
        latinTab_.put("Kcedil", "310");
        latinTab_.put("kgreen", "312");
        latinTab_.put("lacute", "314");
        latinTab_.put("Lacute", "313");
        latinTab_.put("lcaron", "318");
        latinTab_.put("Lcaron", "317");
        latinTab_.put("lcedil", "316");
        latinTab_.put("Lcedil", "315");
        latinTab_.put("lmidot", "320");
        latinTab_.put("Lmidot", "319");
        latinTab_.put("lstrok", "322");
        latinTab_.put("Lstrok", "321");
        latinTab_.put("nacute", "324");
        latinTab_.put("Nacute", "323");
        latinTab_.put("eng", "331");
        latinTab_.put("ENG", "330");
        latinTab_.put("napos", "329");
        latinTab_.put("ncaron", "328");
        latinTab_.put("Ncaron", "327");
        latinTab_.put("ncedil", "326");
        latinTab_.put("Ncedil", "325");
        latinTab_.put("odblac", "337");
        latinTab_.put("Odblac", "336");
        latinTab_.put("Omacr", "332");
        latinTab_.put("omacr", "333");
        latinTab_.put("oelig", "339");
        latinTab_.put("OElig", "338");
        latinTab_.put("racute", "341");
        latinTab_.put("Racute", "340");
        latinTab_.put("rcaron", "345");
        latinTab_.put("Rcaron", "344");
        latinTab_.put("rcedil", "343");
        latinTab_.put("Rcedil", "342");
        latinTab_.put("sacute", "347");
        latinTab_.put("Sacute", "346");
        latinTab_.put("scaron", "353");
        latinTab_.put("Scaron", "352");
        latinTab_.put("scedil", "351");
        latinTab_.put("Scedil", "350");
        latinTab_.put("scirc", "349");
        latinTab_.put("Scirc", "348");
        latinTab_.put("tcaron", "357");
        latinTab_.put("Tcaron", "356");
        latinTab_.put("tcedil", "355");
        latinTab_.put("Tcedil", "354");
        latinTab_.put("tstrok", "359");
        latinTab_.put("Tstrok", "358");
        latinTab_.put("ubreve", "365");
        latinTab_.put("Ubreve", "364");
        latinTab_.put("udblac", "369");
        latinTab_.put("Udblac", "368");
        latinTab_.put("umacr", "363");
        latinTab_.put("Umacr", "362");
        latinTab_.put("uogon", "371");
        latinTab_.put("Uogon", "370");
        latinTab_.put("uring", "367");
        latinTab_.put("Uring", "366");
        latinTab_.put("utilde", "361");
        latinTab_.put("Utilde", "360");
        latinTab_.put("wcirc", "373");
        latinTab_.put("Wcirc", "372");
        latinTab_.put("ycirc", "375");
        latinTab_.put("Ycirc", "374");
        latinTab_.put("zacute", "378");
        latinTab_.put("Zacute", "377");
        latinTab_.put("zcaron", "382");
        latinTab_.put("Zcaron", "381");
        latinTab_.put("zdot", "380");
        latinTab_.put("Zdot", "379");
    }
    /**
     * Takes the raw reference including '&' and ';' and strips its first and last character, so
     * the input must be at least two characters long. On a hit the code is parsed and cast to
     * char: "&eacute;" gives key "eacute", value "233" and (char) 233. Integer.hashCode() returns
     * the int value itself. A miss leaves the previous result unchanged.
     */
    public boolean parse(String namedEntity) {
        // Because one character is dropped at each end, a stray character there changes the key:
        // "&eacute" without ';' looks up "eacut" and misses.
        String entityName = namedEntity.substring(1, namedEntity.length() - 1);
        // The table is fixed after class load, so a key found by containsKey is still present for
        // the get below.
        if (latinTab_.containsKey(entityName)) {
            // Every value in the table is a string of decimal digits, so this conversion cannot
            // fail for a key that was found.
            Integer val = new Integer(latinTab_.get(entityName).toString());
            setLatinChar((char) val.hashCode());
            return true;
        }
        else
            return false;
    }


    /**
     * Returns the one-character string from the most recent hit on this instance, or null if parse
     * has never succeeded here. A miss does not clear it, so parse's result must be checked first.
     */
    public String getLatinChar() {
        return this.latinChar_;
    }

    /**
     * Starting from "" and appending the char yields a string of exactly one character; for 233 it
     * is the single character with that code.
     */
    public void setLatinChar(final char latinChar) {
        this.latinChar_ = "";
        this.latinChar_ += latinChar;
    }

    /**
     * Set only through setLatinChar; it stays null until the first successful parse.
     */
    private String latinChar_;
}
