/*
 * Reuses DocumentBuilder instances through a singleton: acquire removes the oldest pooled builder
 * or, when none is pooled, creates one from a shared factory, and release appends a builder back.
 * Both methods synchronize on the list, and the pool has no size limit.
 */
package xml.util;

import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Место хранения документ-билдеров, чтобы можно было не создавать их заново.
 */

public class DocumentBuilderPool
{
    /** Получить единственный экземпляр */
    public static DocumentBuilderPool instance() { return instance_; }
    
    /** Получить из хранилища */
    public DocumentBuilder acquire() throws ParserConfigurationException
    {
        synchronized (pool_)
        {
            if (pool_.isEmpty())
            {
                return builderFactory_.newDocumentBuilder();
            }

            return (DocumentBuilder) pool_.removeFirst();
        }
    }

    /** Положить в хранилище */
    public void release(DocumentBuilder builder)
    {
        // A null builder is ignored and never enters the pool, so acquire cannot hand null back
        // from it.
        if (builder == null)
            return;

        synchronized (pool_)
        {
            pool_.add(builder);
        }
    }

    /** Хранилище */
    private LinkedList pool_ = new LinkedList();

    /** Единственный экземпляр */
    private static final DocumentBuilderPool instance_ = new DocumentBuilderPool();

    /** Фабрика */
    private static final DocumentBuilderFactory builderFactory_ = DocumentBuilderFactory.newInstance();
}
