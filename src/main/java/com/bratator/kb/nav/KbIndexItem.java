package com.bratator.kb.nav;

import com.bratator.kb.KBUtils;
import com.bratator.kb.parsers.IndexItem;
import com.bratator.kb.parsers.IndexRef;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents an index item in IETM.
 */
public class KbIndexItem extends KbTocItem
{
	// Constructs an index structure
	public static KbIndexItem createIndexStructure(IndexItem root)
	{
		KbIndexItem rootItem = new KbIndexItem(root.getCaption());
		addIndexChildItems(root, rootItem);
		return rootItem;
	}

	// Constructs an index child items
	private static void addIndexChildItems(IndexItem parent, KbIndexItem parentItem)
	{
		for(Enumeration en = parent.getChildren(); en.hasMoreElements();)
		{
			IndexItem child = (IndexItem)en.nextElement();
			KbIndexItem childItem = new KbIndexItem(child.getCaption());

			Vector refs = child.getIndexRefs();
			if (refs != null && !refs.isEmpty())
			{
				for(Enumeration refsEn = refs.elements(); refsEn.hasMoreElements();)
				{
					IndexRef indexRef = (IndexRef)refsEn.nextElement();

					String path = indexRef.path;
					path = KBUtils.normalizePath(path);

					KbTocItem ref = new KbTocItem(indexRef.name, path);
					childItem.addRefItem(ref);
				}
			}

			addIndexChildItems(child, childItem);
			parentItem.addChild(childItem);
		}
	}

    /** vector of item references */
    private Vector refs_;

    /**
     * Constructs a KbIndexItem .
     * @param caption a caption
     */
    public KbIndexItem(String caption)
    {
        super(caption);
    }

    /**
     * Adds a reference to child
     * @param ref a reference to add
     */
    public void addRefItem(KbTocItem ref)
    {
        if (refs_ == null)
        {
            refs_ = new Vector();
        }
        
        refs_.addElement(ref);
    }
    	
    /**
     * Provides references iteration
     * @return references iterator
     */
    public Enumeration getRefs()
    {
    	return refs_ != null ? refs_.elements() : null;
    }
}
