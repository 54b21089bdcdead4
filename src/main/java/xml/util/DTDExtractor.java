package xml.util;

import com.bratator.util.UTF8;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import xml.Util;

/**
 * Находит и разбирает начало файла: xml-декларацию и декларацию типа
 * документа вместе с внутренней декларацией параметров, а также извлекает имя
 * корневого тега.
 */

public class DTDExtractor
{
    /** Получить xml-декларацию */
    public String getXmlDecl()
    {
        return xmlDecl_;
    }

    /** Получить инструкцию обработки с начальным url */
    public String getStartUrlPI()
    {
        return startUrlPI_;
    }

    /** Получить текст документа перед декларацией типа или корневым элементом */
    public String getBeginning()
    {
        return beginning_;
    }

    /** Получить декларацию типа документа */
    public DocType getDTD()
    {
        return dtd_;
    }

    /** Получить тип корневого элемента */
    public String getRootElementType()
    {
        // When a DOCTYPE was read, its name wins. The start tag name is used only for documents
        // without one.
        if (dtd_ != null)
        {
            return dtd_.name();
        }
        else
        {
            return rootElementLocalName_;
        }
    }

    /** Разобрать входной поток */
    public void parse(InputStream is) throws xml.Exception, IOException
    {
        // Closing this reader also closes the given stream, so callers must not reuse it.
        InputStreamReader reader = new InputStreamReader(is, UTF8.getDecoder());
        try
        {
            parse(reader);
        }
        finally
        {
            reader.close();
        }
    }

    /** Разобрать поток символов */
    public void parse(Reader reader) throws xml.Exception, IOException
    {
        Tokenizer t = new Tokenizer(reader);

        // Only the very first token may be the XML declaration. The flag is cleared after one pass
        // of the loop.
        boolean waitForXmlDecl = true;
        StringBuilder sbBeginning = new StringBuilder();
        StringBuilder sbIntSubset = null;

        int state = t.next();
        boolean isXmlDecl = false;
        // END_DOCUMENT - конец входных данных
        while (state != Tokenizer.END_DOCUMENT)
        {
            String content = t.getContent();
            switch (state)
            {
            case Tokenizer.PI: // инструкция обработки
                if (waitForXmlDecl)
                {
                    // A recognized declaration is kept apart and left out of the beginning text.
                    isXmlDecl = isXmlDecl(content);
                    if (isXmlDecl)
                    {
                        xmlDecl_ = content;
                        break;
                    }
                }
                if (isStartUrlPI(content))
                {
                    startUrlPI_ = content;
                }
                break;
            case Tokenizer.DOCTYPE_BEGIN: // декларация типа документа
                if (sbBeginning != null)
                {
                    // The beginning ends at the DOCTYPE. Clearing the builder stops any later
                    // token from being added to it.
                    beginning_ = sbBeginning.toString();
                    sbBeginning = null;
                }
                dtd_ = DocType.parseDocType(content);
                break;
            case Tokenizer.DOCTYPE_END:
                // DOCTYPE_END stops parsing at once and sets neither the beginning nor the root
                // name.
                return;
            case Tokenizer.INTSUBSET_BEGIN: // начало внутренней декларации
                sbIntSubset = new StringBuilder();
                // Blanking the content keeps the opening token out of the internal subset text.
                content = "";
                break;
            case Tokenizer.INTSUBSET_END: // конец внутренней декларации
                // Relies on dtd_ set earlier by DOCTYPE_BEGIN. The closing token is not added,
                // because the builder is cleared before the append below.
                dtd_.setInternalSubset(sbIntSubset.toString());
                sbIntSubset = null;
                break;
            case Tokenizer.START_TAG:
            case Tokenizer.EMPTY_TAG: // корневой элемент
                // The beginning is set here only when no DOCTYPE came first. Parsing stops at the
                // root start tag, and the rest of the input is not read.
                if (sbBeginning != null)
                {
                    beginning_ = sbBeginning.toString();
                }
                rootElementLocalName_ = Util.extractElementTypeFromStartTag(content);
                return;
            }
            
            if (!isXmlDecl && sbBeginning != null)
            {
                sbBeginning.append(content);
            }
            if (sbIntSubset != null)
            {
                sbIntSubset.append(content);
            }
            isXmlDecl = false;
            waitForXmlDecl = false;
            
            state = t.next();
        }
    }

    /** Разобрать файл */
    public void processFile(File file) throws IOException, xml.Exception
    {
        // parse closes the file stream in all cases.
        parse(new FileInputStream(file));
    }

    private static boolean isXmlDecl(String pi)
    {
        if (!pi.startsWith(XML_DECL_START))
        {
            return false;
        }
        // Requiring whitespace after "<?xml" keeps instructions such as "<?xml-stylesheet" from
        // being taken for the declaration.
        return Util.isS(pi.charAt(XML_DECL_START.length()));
    }

    private static boolean isStartUrlPI(String pi)
    {
        return pi.startsWith(START_URL_PI_START);
    }

    private DocType dtd_;
    private String beginning_;
    private String xmlDecl_;
    private String rootElementLocalName_;
    private String startUrlPI_;

    private static final String XML_DECL_START = "<?xml";
    private static final String START_URL_PI_START = "<?ssf-start-url";
}
