/*
 * Parses the text of one entity declaration into its name, kind flags, public and system ids,
 * notation and value, and compares declarations by these. The constructor drives a step machine
 * over tokens from the nested Scanner: each token is accepted only in certain steps, otherwise
 * xml.Exception "wrong entity decl" is thrown, and '>' ends parsing. The kind is kept as bits in
 * type_ and read back by the is* methods; hashCode is computed from kind and name and cached.
 */
package xml.util;

import com.bratator.util.Strings;

/**
 * Класс, хранящий информацию об объявлении мнемоники.
 */

public class EntityDeclaration
{
    /** Конструктор */
    public EntityDeclaration(String decl) throws xml.Exception
    {
        parse(decl);
    }
    
    /** Общая мнемоника? */
    public boolean isGeneral()
    {
        return (type_ & IS_PARAMETER) == 0;
    }
    
    /** Параметрическая мнемоника? */
    public boolean isParameter()
    {
        return (type_ & IS_PARAMETER) != 0;
    }
    
    /** Внутренняя мнемоника? */
    public boolean isInternal()
    {
        return (type_ & IS_EXTERNAL) == 0;
    }
    
    /** Внешняя мнемоника? */
    public boolean isExternal()
    {
        return (type_ & IS_EXTERNAL) != 0;
    }
    
    /** Разбираемая мнемоника? */
    public boolean isParsed()
    {
        return (type_ & IS_UNPARSED) == 0;
    }
    
    /** Неразбираемая мнемоника? */
    public boolean isUnparsed()
    {
        return (type_ & IS_UNPARSED) != 0;
    }
    
    /** Получить имя */
    public String getName()
    {
        return name_;
    }
    
    /** Получить public id, а если его нет, то имя */
    public String getPublicId()
    {
        // Falls back to the name when no public id was read, and equals compares through this
        // getter, so an absent public id matches one equal to the name.
        return publicId_ != null ? publicId_ : getName();
    }
    
    /** Получить system id */
    public String getSystemId()
    {
        return systemId_;
    }
    
    /** Получить notation, если был заявлен */
    public String getNotation()
    {
        return notation_;
    }
    
    /** Получить значение */
    public String getValue()
    {
        return value_;
    }
    
    public int hashCode()
    {
        // Zero marks the cache as empty; if the formula itself yields zero, it is recomputed on
        // each call with the same result.
        if (hashCode_ == 0)
        {
            int result = 17;
            // Each flag adds 1231 for true or 1237 for false, the constants Boolean.hashCode uses;
            // only fields that equals also compares are hashed, so equal objects hash alike.
            result = 37 * result + (isGeneral() ? 1231 : 1237);
            result = 37 * result + (isExternal() ? 1231 : 1237);
            result = 37 * result + (isParsed() ? 1231 : 1237);
            result = 37 * result + getName().hashCode();
            hashCode_ = result;
        }
        return hashCode_;
    }
    
    public boolean equals(Object obj)
    {
        if (obj == null)    return false;
        if (!(obj instanceof EntityDeclaration))    return false;
        EntityDeclaration decl = (EntityDeclaration) obj;
        if (isGeneral() != decl.isGeneral())    return false;
        if (isExternal() != decl.isExternal())    return false;
        if (isParsed() != decl.isParsed())    return false;
        if (!Strings.equalStrings(getName(), decl.getName()))   return false;
        if (!Strings.equalStrings(getPublicId(), decl.getPublicId()))   return false;
        if (!Strings.equalStrings(getSystemId(), decl.getSystemId()))   return false;
        if (!Strings.equalStrings(getNotation(), decl.getNotation()))   return false;
        if (!Strings.equalStrings(getValue(), decl.getValue()))   return false;
        return true;
    }
    
    ////////////

    private void parse(String decl) throws xml.Exception
    {
        Scanner scanner = new Scanner(decl);
        step_ = LT_STEP;
        
        while (true)
        {
            try
            {
                scanner.scan();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            // For <!ENTITY % pe "v"> the tokens are LT (to START_STEP), START (to NAME_STEP),
            // PARAM setting IS_PARAMETER, CONTENT "pe" (the name, to VALUE_STEP), QUOTED_CONTENT
            // "v" (the value) and GT, which returns.
            switch (scanner.tokenType)
            {
            case LT:
                if (step_ != LT_STEP)    throwXmlException();
                step_ = START_STEP;
                break;
            case GT:
                // '>' ends parsing in whatever step it arrives, so "<!ENTITY x>" is accepted with
                // null value and ids.
                return;
            case START:
                if (step_ != START_STEP)    throwXmlException();
                step_ = NAME_STEP;
                break;
            case PARAM:
                if (step_ != NAME_STEP)    throwXmlException();
                // '%' is valid only between !ENTITY and the name, and leaves the step unchanged so
                // the name still follows.
                type_ |= IS_PARAMETER;
                break;
            case QUOTED_CONTENT:
                if (step_ == VALUE_STEP)
                {
                    // In VALUE_STEP a quoted string is the literal value; the step stays, so a
                    // second string would overwrite it.
                    value_ = scanner.token;
                }
                else
                if (step_ == PUBLIC_ID_STEP)
                {
                    publicId_ = scanner.token;
                    type_ |= IS_EXTERNAL;
                    // After the public id, the next quoted string is taken as the system id.
                    step_ = SYSTEM_ID_STEP;
                }
                else
                if (step_ == SYSTEM_ID_STEP)
                {
                    systemId_ = scanner.token;
                    type_ |= IS_EXTERNAL;
                }
                else
                {
                    throwXmlException();
                }
                break;
            case CONTENT:
                if (step_ == NAME_STEP)
                {
                    name_ = scanner.token;
                    step_ = VALUE_STEP;
                }
                else
                if (step_ == VALUE_STEP && "PUBLIC".equals(scanner.token))
                {
                    // PUBLIC or SYSTEM is recognised only right after the name; the quoted ids
                    // that follow mark the entity external.
                    step_ = PUBLIC_ID_STEP;
                }
                else
                if (step_ == VALUE_STEP && "SYSTEM".equals(scanner.token))
                {
                    step_ = SYSTEM_ID_STEP;
                }
                else
                if (step_ == VALUE_STEP && "CDATA".equals(scanner.token))
                {
                    step_ = VALUE_STEP;
                }
                else
                if (step_ == SYSTEM_ID_STEP && "NDATA".equals(scanner.token))
                {
                    step_ = NOTATION_STEP;
                    // NDATA is accepted only when a system id is expected or has been read, and
                    // marks the entity unparsed; the next bare word is the notation.
                    type_ |= IS_UNPARSED;
                }
                else
                if (step_ == NOTATION_STEP)
                {
                    notation_ = scanner.token;
                    // After the notation no step accepts further content, so anything but '>'
                    // raises the exception.
                    step_ = GT_STEP;
                }
                else
                {
                    throwXmlException();
                }
                break;
            default:
                // EOF lands here, so text that ends before '>' is rejected.
                throwXmlException();
            }
        }
    }        

    private void throwXmlException() throws xml.Exception
    {
        throw new xml.Exception("wrong entity decl");
    }    
    
    //
    // Данные
    //

    // Флаги типа мнемоники.
    
    private static final int IS_PARAMETER = 0x01;
    private static final int IS_EXTERNAL = 0x02;
    private static final int IS_UNPARSED = 0x04;
    
    // Возможные состояния разборки объявления.
    
    private static final int LT_STEP = 0;
    private static final int GT_STEP = 1;
    private static final int START_STEP = 2;
    private static final int NAME_STEP = 3;
    private static final int VALUE_STEP = 4;
    private static final int PUBLIC_ID_STEP = 5;
    private static final int SYSTEM_ID_STEP = 6;
    private static final int NOTATION_STEP = 7;
    
    // Типы распознанных токенов.
    
    private static final int LT = 0;
    private static final int GT = 1;
    private static final int START = 2;
    private static final int PARAM = 3;
    private static final int QUOTED_CONTENT = 4;
    private static final int CONTENT = 5;
    private static final int EOF = 6;
    
    private String name_;
    /**
     * Bit set of the IS_* flags; zero means a general, internal, parsed entity.
     */
    private int type_ = 0;
    private String systemId_;
    private String publicId_;
    /**
     * Starts as an empty string, so getNotation returns "" rather than null when no NDATA was
     * given.
     */
    private String notation_ = "";
    private String value_;
    
    private int step_;
    private transient int hashCode_;

    //
    //
    //

    /**
     * Сканер, выполняющий нарезку объявления мнемоники на лексемы.
     */

    private static class Scanner
    {
        /** Конструктор */
        public Scanner(String decl)
        {
            decl_ = decl;
            content_ = new StringBuilder();
        }
        
        /** Сканировать следующую лексему */
        public void scan()
        {
            // The next character to read is at ind_ + 1, so EOF is reported once none remains.
            if ((ind_ + 1) >= decl_.length())
            {
                token = "";
                tokenType = EOF;
                return;
            }
            
            char ch;
            // Whitespace between tokens is skipped; the loop leaves the first other character in
            // ch.
            while (isS(ch = more()))
                ;
            
            switch (ch)
            {
            case '<':
                token = "<";
                tokenType = LT;
                break;
            case '>':
                token = ">";
                tokenType = GT;
                break;
            case '\'':
            case '"':
                token = getQuotedContent(ch);
                tokenType = QUOTED_CONTENT;
                break;
            default:
                if (isS(ch)) break;
                token = getContent(ch);
                // '%' is recognised only as a whitespace-separated chunk: "% pe" yields PARAM then
                // CONTENT, while "%pe" is one CONTENT token.
                if ("%".equals(token))
                {
                    tokenType = PARAM;
                    break;
                }
                if ("!ENTITY".equals(token))
                {
                    tokenType = START;
                    break;
                }
                tokenType = CONTENT;
                break;
            }
        }

        /**
         * Reads a bare word starting at ch up to whitespace, which is consumed, or '>', which is
         * left for the next scan: "pe>" yields "pe" and then GT.
         */
        private String getContent(char ch)
        {
            content_.setLength(0);
            content_.append(ch);
            while (true)
            {
                ch = more();
                if (isS(ch))
                {
                    break;
                }
                if (ch == '>')
                {
                    // Возвращаемся на 1 символ, чтобы можно было распознать
                    // ограничитель.                    
                    ind_--;
                    break;
                }
                content_.append(ch);
            }
            return content_.toString();
        }

        /**
         * The opening quote is already consumed; text runs to the next quote of the same kind,
         * which is consumed, so 'a"b' yields a"b. The shared builder is cleared first.
         */
        private String getQuotedContent(char quote)
        {
            content_.setLength(0);
            while (true)
            {
                char ch = more();
                if (ch == quote)
                {
                    break;
                }
                content_.append(ch);
            }
            return content_.toString();
        }
        
        private char more()
        {
            // Pre-increment with ind_ starting at -1 makes the first call read index 0.
            return decl_.charAt(++ind_);
        }
        
        private boolean isS(int ch)
        {
            return ch == 0x20 || ch == 0x0A || ch == 0x09 || ch == 0x0D;
        }
        
        public String token;
        public int tokenType;
        
        private int ind_ = -1;
        private String decl_;
        private StringBuilder content_;
    }            
}
