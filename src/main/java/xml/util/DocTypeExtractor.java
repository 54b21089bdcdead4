package xml.util;

import com.bratator.util.UTF8;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Извлекает из начала документа текст декларации типа документа.
 */

public class DocTypeExtractor
{
    /** Получить декларацию типа документа */
    public String getDtd()
    {
        return docType_;
    }    

    /** Разобрать входной поток */
    public void parse(InputStream is) throws IOException, xml.Exception
    {
        StringBuilder sb = new StringBuilder();
        InputStreamReader in = new InputStreamReader(is, UTF8.getDecoder());
        try
        {
            Tokenizer t = new Tokenizer(in);
            int state = t.next();
            boolean isDTD = false;
            // END_DOCUMENT - конец входных данных, START_TAG - открывающий тег
            while (state != Tokenizer.END_DOCUMENT && state != Tokenizer.START_TAG)
            {                
                String content = t.getContent();
                // DOCTYPE_BEGIN - начало декларации типа документа
                if (state == Tokenizer.DOCTYPE_BEGIN)
                {
                    // Text before the DOCTYPE is dropped. From here on every token is collected.
                    isDTD = true;
                }

                if (isDTD)
                {
                    sb.append(content);
                }

                // The DOCTYPE_END token is appended before the loop stops, so it ends up in the
                // result.
                if (state == Tokenizer.DOCTYPE_END)
                    break;

                state = t.next();
            }

            docType_ = sb.toString();
        }
        finally
        {
            in.close();
        }
    }
        
    /**
     * Stays empty when the input has no DOCTYPE before the first start tag.
     */
    private String docType_ = "";
}
