/*
 * Parses the text of a DOCTYPE declaration into name, public id and system id, keeps an internal
 * subset supplied separately, and prints the declaration back. The private constructor moves a
 * cursor pos_ over string_ up to endPos_: readChunk takes whitespace-separated words using skipS
 * and findS, and readQuoted takes the quoted ids.
 */
package xml.util;

import util.File;

import xml.Util;

/**
 * Класс, инкапсулирующий декларацию типа документа.
 */

public class DocType
{
    /** Разобрать */
    public static DocType parseDocType(String s)
    {
        return new DocType(s);
    }
    
    /** Получить имя */
    public String name() { return name_; }
    
    /** Получить public id */
    public String publicId() { return publicId_; }
    
    /** Получить system id */
    public String systemId() { return systemId_; }
    
    /** Получить внутреннюю декларацию */
    public String internalSubset() { return internalSubset_; }
    
    /** Сменить имя */
    public void setName(String name) { name_ = name; }
    
    /** Установить внутреннюю декларацию */
    public void setInternalSubset(String internalSubset) { internalSubset_ = internalSubset; } 
    
    /** Представить декларацию в виде строки */
    public String asString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE " + name_ + ' ');
        if (publicId_ != null)
        {
            sb.append("PUBLIC \"" + publicId_ + "\" \"" + systemId_ + "\" ");
        }
        else
        if (systemId_ != null)
        {
            sb.append("SYSTEM \"" + systemId_ + "\" ");    
        }
        
        if (internalSubset_ != null)
        {
            // The internal subset is trimmed and placed on its own line between brackets, each
            // line ended by File.EOL.
            sb.append("[").append(File.EOL);
            sb.append("  " + internalSubset_.trim()).append(File.EOL);
            sb.append("]");
        }
        sb.append(">").append(File.EOL);
        
        return sb.toString();
    }
    
    ///////////////////////
    
    private DocType(String s)
    {
        parse(s);
    }
    
    private void parse(String s)
    {
        string_ = s;       
        // The input is expected to begin with "<!DOCTYPE"; its length is skipped without checking.
        pos_ = "<!DOCTYPE".length();
        endPos_ = string_.length();
        
        //
        // Имя
        //
        name_ = readChunk();
        // A name closed directly by '>', as in "<!DOCTYPE html>", is read as "html>" and trimmed
        // to "html".
        if (name_.endsWith(">"))
        {
            name_ = name_.substring(0, name_.length() - 1);
        }
        // With nothing after the name, both ids stay null.
        if (pos_ >= endPos_)
        {
            return;
        }
        
        //
        // System или public
        //
        String chunk = readChunk();
        // Any other word leaves both ids null.
        if ("PUBLIC".equals(chunk))
        {
            publicId_ = readQuoted();
            systemId_ = readQuoted();
        }
        else
        if ("SYSTEM".equals(chunk))
        {
            systemId_ = readQuoted();
        }
    }

    private String readQuoted()
    {
        skipS();
        // The first non-space character serves as the quote, and the value runs to the next
        // identical character; pos_ ends just past it, so for "x" 'y' two calls give x and then y.
        char quote = string_.charAt(pos_);
        pos_++;
        int start = pos_;
        while (string_.charAt(pos_) != quote)
        {
            pos_++;
        }
        pos_++;
        return string_.substring(start, pos_ - 1);
    }

    private void findS()
    {
        while (pos_ < endPos_ && !Util.isS(string_.charAt(pos_)))
        {
            pos_++;
        }
    }

    private void skipS()
    {
        while (pos_ < endPos_ && Util.isS(string_.charAt(pos_)))
        {
            pos_++;
        }
    }

    private String readChunk()
    {
        // Skips leading whitespace, then returns text up to the next whitespace or the end,
        // leaving pos_ on that whitespace.
        skipS();
        int start = pos_;
        findS();
        int end = pos_;
        return string_.substring(start, end);
    }
    
    //
    // Данные
    //

    private String name_;
    private String publicId_;
    private String systemId_;
    private String internalSubset_;
    private String string_;
    private int pos_;
    private int endPos_;
}
