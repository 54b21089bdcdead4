package com.bratator.kb.nav;

import com.bratator.kb.KBUtils;

import java.io.UnsupportedEncodingException;

/**
 * Util class for navigation purposes
 */
public class Util
{
	/**
	 * remove part after ? symbol (query part)
	 * remove part after # symbol (id for anchor element)
	 * 
	 * @param href
	 * @return url without id and query parts
	 */
	public static String extractUrl(String href)
	{
		int pos = href.indexOf("#");
		if (pos != -1)
		{
			href = href.substring(0, pos);
		}

		pos = href.indexOf("?");
    	if (pos != -1)
    	{
    		href = href.substring(0, pos);
    	}	
    
		return href;
	}
	
	/**
	 * Decodes the URL as UTF-8.
	 * @param url a relative topic URL which can contain encoded symbols
	 * @return the decoded URL, or the given one if decoding is not supported
	 */
	public static String decodeUrl(String url)
	{
		try
		{
			return KBUtils.decode(url, "UTF8");
		}
		catch (UnsupportedEncodingException e)
		{
			return url;
		}
	}	
}
