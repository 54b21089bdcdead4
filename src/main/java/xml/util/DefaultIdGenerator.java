/*
 * Builds ids as "a-" plus the next "fragmentIds" sequence value, with colons made hyphens and
 * double hyphens collapsed; a replacement ignores the old id, and isGenerated matches ids against
 * the generated pattern.
 */
package xml.util;

import com.bratator.testing.SequenceGenerator;

public class DefaultIdGenerator implements IIdGenerator
{
    public static final DefaultIdGenerator INSTANCE = new DefaultIdGenerator();
    
    protected DefaultIdGenerator()
    {
    }

    public String generateId()
    {
        String id = "a-" + SequenceGenerator.getNextUid("fragmentIds");
        return id.replace(':', '-').replaceAll("--", "-");
    }

    public String generateId(String oldId)
    {
        return generateId();
    }

    public boolean isGenerated(String id)
    {
        return id.matches("^a--?[a-f0-9]+-?[a-f0-9]+--?[a-f0-9]+$");
    }
}
