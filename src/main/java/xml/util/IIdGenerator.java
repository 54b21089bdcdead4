package xml.util;

/**
 * Генератор идентификаторов элементов.
 */

public interface IIdGenerator
{
    /**
     * Придумать идентификатор для элемента.
     */
    public String generateId();
    
    /**
     * Придумать идентификатор для элемента взамен существующего.
     */
    public String generateId(String oldId);
    
    /**
     * Вернуть правду, если данный идентификатор получен генератором.
     */
    public boolean isGenerated(String id);
}
