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
            // 12 - конец входных данных, 7 - открывающий тег
            while (state != 12 && state != 7)
            {                
                String content = t.getContent();
                // 3 - начало декларации типа документа
                if (state == 3)
                {
                    // Text before the DOCTYPE is dropped. From here on every token is collected.
                    isDTD = true;
                }

                if (isDTD)
                {
                    sb.append(content);
                }

                // The state-4 token is appended before the loop stops, so it ends up in the
                // result.
                if (state == 4)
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
