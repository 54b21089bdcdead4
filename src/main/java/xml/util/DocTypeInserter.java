/*
 * Copies a UTF-8 document to the given stream as UTF-8, substituting the given text for its
 * document type declaration. Tokens are written through until DOCTYPE_BEGIN and dropped from there
 * through DOCTYPE_END. Then the new declaration, the content of the token that ended the loop and
 * the rest of the reader are written.
 */
package xml.util;

import com.bratator.util.Streams;
import com.bratator.util.UTF8;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class DocTypeInserter
{    
    /** Инициализировать */
    public DocTypeInserter(OutputStream out, String docType) throws IOException
    {
        writer_ = new OutputStreamWriter(out, "UTF-8");
        newDocType_ = docType;
    }

    /** Разобрать входной поток, заменив в нём декларацию типа документа */
    public void parse(InputStream in) throws IOException, xml.Exception
    {
        InputStreamReader reader = new InputStreamReader(in, UTF8.getDecoder());
        try
        {
            Tokenizer t = new Tokenizer(reader);
            int state = t.next();
            boolean isDTD = false;
            // END_DOCUMENT - конец входных данных, START_TAG и EMPTY_TAG - корневой элемент
            while (state != Tokenizer.END_DOCUMENT
                && state != Tokenizer.START_TAG
                && state != Tokenizer.EMPTY_TAG)
            {
                String content = t.getContent();
                
                // DOCTYPE_BEGIN - начало декларации типа документа
                if (state == Tokenizer.DOCTYPE_BEGIN)
                {
                    isDTD = true;
                }

                if (!isDTD)
                {
                    writer_.write(content);
                }

                if (state == Tokenizer.DOCTYPE_END)
                    break;

                state = t.next();
            }

            // Reached after DOCTYPE_END, or at the root tag or input end when there is no
            // declaration, so the new one takes the old one's place or goes just before the root
            // element.
            writer_.write(newDocType_);
            writer_.write(t.getContent());            
            Streams.copy(reader, writer_);
            // Flushing is needed because the writer buffers and is not closed here; the output
            // stream stays open for the caller.
            writer_.flush();
        }
        finally
        {
            reader.close();
        }
    }
        
    //
    // Данные
    //
    
    private Writer writer_;
    private String newDocType_;
}
