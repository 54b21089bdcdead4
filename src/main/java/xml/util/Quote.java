package xml.util;

public class Quote
{    
    //
    // Экранирование.
    //
    
    /**
     * Заменить специальные символы xml ссылками на сущности.
     */

    public static String quoteEscaped(String s)
    {
        // Apostrophe, LF and tab are kept. ">" and '"' are escaped in neither mode.
        return quoteEscaped(s, false);
    }

    /**
     * Заменить специальные символы XML ссылками на сущности. Если задан
     * escapeApostAttrib, экранируются также апостроф, перевод строки и табуляция.
     */

    public static String quoteEscaped(String s, boolean escapeApostAttrib)
    {
        StringBuilder res = new StringBuilder(s.length());

        int len = s.length();
        for (int i = 0; i < len; i++)
        {
            char ch = s.charAt(i);
            switch (ch)
            {
            case '&':
                // An "&" that already starts an entity or character reference is kept, so escaping
                // twice changes nothing: "&lt; & x" becomes "&lt; &amp; x".
                if (!isQuoted(s.substring(i)))
                {
                    res.append("&amp;");
                }
                else
                {
                    res.append(ch);
                }
                break;
            case '<':
                res.append("&lt;");
                break;
            case '\r':
                // CR is always escaped, because an XML parser would otherwise turn it into LF.
                res.append("&#xD;");
                break;
            case '\'':
                if (escapeApostAttrib)
                    res.append("&apos;");
                else
                    res.append(ch);
                break;
            case '\n':
                if (escapeApostAttrib)
                    res.append("&#xA;");
                else
                    res.append(ch);
                break;
            case '\t':
                if (escapeApostAttrib)
                    res.append("&#x9;");
                else
                    res.append(ch);
                break;
            default:
                res.append(ch);
            }
        }
        return res.toString();
    }
    
    /**
     * Начинается ли данный текст со ссылки на сущность?
     */

    private static boolean isQuoted(String s)
    {
        if (s == null)
        {
            return false;
        }
        // Only the text up to the first ";" is tested. "&a b;" fails both patterns, so its "&" is
        // escaped.
        int idx = s.indexOf(';');
        if (idx == -1)
        {
            return false;
        }
        String entityRef = s.substring(0, idx + 1);

        return entityRef.matches(ENTITYREF_REGEX) | entityRef.matches(CHARENTITY_REGEX);
    }

    //////////////////////////

    private static final String ENTITYREF_REGEX = "&[a-zA-Z_:][a-zA-Z0-9_\\-\\.:]*;";
    private static final String CHARENTITY_REGEX = "&#([0-9]+|x[0-9a-fA-F]+);";

    private Quote()
    {
    }
}
