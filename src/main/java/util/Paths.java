/*
 * Static helpers for paths held as strings: resolving a relative path against a base, computing a
 * relative path between two paths, collapsing '.' and '..', taking parent and last parts, and
 * quoting paths for command lines. makeAbsolutePath and shrinkPath split on both '/' and backslash
 * and rebuild with the chosen separator, while makeRelativePath splits only on its separator.
 */
package util;

import com.bratator.util.Strings;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;

public class Paths {
	
    private Paths() {}

	/**
	 * Checks if given path is absolute, i.e. contains a colon before the first slash or backslash.
	 */
	public static boolean isAbsolutePath(String path) {
		// Examples: 'd:/x' has its colon at 1 and its slash at 2, so it is absolute; '/a:b' has
		// its slash first, so it is not; 'c:' has no slash at all, so it is not. Only the first
		// colon counts.
		int colonPos = path.indexOf(':');
		if(colonPos == -1)
			return false;
		
		int slashPos = path.indexOf('/');
		int backslashPos = path.indexOf('\\');
		
		int firstSlashPos;
		if(slashPos != -1 && backslashPos != -1) {
			firstSlashPos = slashPos < backslashPos ? slashPos : backslashPos;
		}
		else {
			firstSlashPos = slashPos > backslashPos ? slashPos : backslashPos;
		}
		
		if(firstSlashPos == -1)
			return false;
		
		if(firstSlashPos < colonPos)
			return false;
		
		return true;
	}

	/**
	 * Makes absolute path from filePath and relativePath
	 * @param filePath which parent  is used as base
	 * @param relativePath path used as relative
	 * @return absolute path to relativePath
	 */
	public static String makeAbsolutePathFromFile(String filePath, String relativePath) {
		return makeAbsolutePathFromFile(filePath, relativePath, '/');
	}
	/**
	 * Makes absolute path from filePath and relativePath
	 * @param filePath which parent  is used as base
	 * @param relativePath path used as relative
	 * @param separator to use
	 * @return absolute path to relativePath
	 */
	public static String makeAbsolutePathFromFile(String filePath, String relativePath, char separator) {
		// The parent is cut at the last '/', whatever separator is passed; the separator only
		// shapes the joined result.
		String folderPath = getParentPath(filePath);
		return makeAbsolutePath(folderPath, relativePath, separator);
	}

	/**
	 * Makes absolute path from base path and relative path
	 * @param from path used as base
	 * @param to path used as relative
	 * @return absolute path to 'to'
	 */
	public static String makeAbsolutePath(String from, String to) {
	    
	    return makeAbsolutePath(from, to, '/');
	    
	}
	/**
	 * Trace of the demo: from gives d:, temp, 555, 6666, 777, 334, and rel adds .., .., .., 111.
	 * Each '..' deletes itself and the token before it, leaving d:/temp/555/111. The tokenizer
	 * drops empty tokens, so repeated separators collapse.
	 */
	public static String makeAbsolutePath(String from, String rel, char separator) {
	    
		LinkedList result = new LinkedList();
	    StringTokenizer from_tokens = new StringTokenizer(from, "\\/");
	    
	    String protocol = "";
	    String begin = from_tokens.hasMoreTokens() ? from_tokens.nextToken() : "";
	    
	    // Only a first token that is exactly 'http:' is split off as a prefix, and it gets its
	    // double slash back at the end; otherwise the tokenizer is rebuilt so that the first token
	    // is kept.
	    if("http:".equals(begin)) {
	    	protocol = begin + "//";
	    }
	    else {
	    	from_tokens = new StringTokenizer(from, "\\/");
	    }
	    
	    while( from_tokens.hasMoreTokens() ) {
	        String token = from_tokens.nextToken();
	        result.add(token);
	    }
	
	    {
	        StringTokenizer to_tokens = new StringTokenizer(rel, "\\/");
	        
	        while( to_tokens.hasMoreTokens() ) {
	            String token = to_tokens.nextToken();
	            result.add(token);
	        }
	    }
	
	    StringBuilder to = new StringBuilder();
	    ListIterator it = result.listIterator();
	    
	    while (it.hasNext()) {
	        String token = (String) it.next();
	        
	        if (".".equals(token)) {
	            it.remove();
	        }
	        else if ("..".equals(token)) {
	            // With no token before this one to step back to, rel is returned unchanged.
	            if ( it.previousIndex() < 1 ) {
	                return rel; // was not modified!
	            } else {
	                it.remove();
	                it.previous();
	                it.remove();
	            }
	        }
	    }
	    // Each token gets a trailing separator here, and the last one is trimmed below; a leading
	    // '/' on from is put back because the tokenizer dropped it.
	    for (Iterator ri = result.iterator(); ri.hasNext();) {
			to.append(ri.next().toString()).append(separator);
		}
	    
	    if(from.length() > 0 && from.charAt(0) == '/')
	        to.insert(0, '/');
	    
	    String toStr = "";
	    if(to.length() > 0)
	    	toStr = to.substring(0, to.length() - 1);
	    
	    return protocol + toStr;
	    
	}

	/**
	 * Makes relative path from 'from' to 'to'
	 */
	public static String makeRelativePath(String from, String to) {
		return makeRelativePath(from, to, '/');
	}
	/**
	 * Example: from 'a/b/c' to 'a/x/y' skips the shared 'a', then each remaining from token
	 * prepends '..' and each to token is appended, giving '../../x/y'. Once the paths differ,
	 * equal tokens are no longer skipped, so 'a/b/c' to 'a/x/c' gives '../../x/c'.
	 */
	public static String makeRelativePath(String from, String to, char separator) {
	
	    StringTokenizer froms = new StringTokenizer(from, "" + separator);  
	    StringTokenizer tos = new StringTokenizer(to, "" + separator);  
	    // If either side has no tokens, to is returned with its leading separators removed.
	    if( ! (froms.hasMoreTokens() && tos.hasMoreTokens()) ) {
	        int i = 0;
	        for(; i < to.length(); ++i) {
	            char c = to.charAt(i);
	            if(c != separator)
	                break;
	        }  
	        return to.substring(i);
	    }
	    LinkedList result = new LinkedList(); 
	    while(froms.hasMoreTokens() || tos.hasMoreTokens()) {
	        String from_token = 
	            froms.hasMoreTokens() ? froms.nextToken() : null;
	        String to_token =  
	            tos.hasMoreTokens() ? tos.nextToken() : null;
	        if( from_token != null 
	            && from_token.equals(to_token) 
	            && result.isEmpty() )
	            continue;
	        if(from_token != null)
	            result.addFirst("..");
	        if(to_token != null)
	            result.add(to_token);
	    }
	    return toPath(result, separator);   
	
	}

	public static String shrinkPath(String path) {
		return shrinkPath(path, '/');
	}
	/**
	 * Splits on '/' and backslash whatever separator is given, and rebuilds without a leading
	 * separator, so '/a/./b/../c' becomes 'a/c'. A path with no tokens at all is returned
	 * unchanged.
	 */
	public static String shrinkPath(String path, char separator) {
		
	        StringTokenizer p = new StringTokenizer(path, "\\/");
	        if(!p.hasMoreTokens())
	            return path;
	        
	        LinkedList result = new LinkedList();
	        while(p.hasMoreTokens()) {
	            String token = p.nextToken();
	            if(".".equals(token)) {
	                continue;                
	            } else
	                if("..".equals(token)) {
	                    // A '..' with nothing to cancel, or one following a kept '..', is kept, so
	                    // 'a/../../x' becomes '../x'.
	                    if(result.isEmpty() 
	                       || "..".equals(result.getLast())) {
	                        result.add(token);                
	                    } else {
	                        result.removeLast();
	                    }
	                } else {
	                        result.add(token);                
	                }
	        }
	    return toPath(result, separator);
	
		
	}

	/**
	 * Adds the separator after each element and trims the last one; an empty list gives an empty
	 * string.
	 */
	private static String toPath(LinkedList paths, char separator) {
	
	    String res = "";
	    for(Iterator it = paths.iterator(); it.hasNext(); )
	        res += it.next().toString() + separator;
	    if(res.length() > 0)
	            res = res.substring(0, res.length() - 1);
	    return res;
	
	}

	public static String getParentPath(String path) {
		return getParentPath(path, '/');
	}
	/**
	 * Returns the part before the last separator, so 'a/b/c.txt' gives 'a/b' and '/x' gives an
	 * empty string; a path with no separator also gives an empty string.
	 */
	public static String getParentPath(String path, char separatorChar) {
	if (Strings.isEmpty(path))
	    return path;
	
	int slashPos = path.lastIndexOf(separatorChar);
	if (slashPos != -1)
	    return path.substring(0, slashPos);
	
	    return "";
	
	}

	public static String getPathLastPart(String path) {
		return getPathLastPart(path, '/');
	}
	/**
	 * With no delimiter, lastIndexOf yields -1, so the whole path is returned; a trailing
	 * delimiter yields an empty last part.
	 */
	public static String getPathLastPart(String path, char delim) {
	    if( Strings.isEmpty(path) )
	        return path;
	    return path.substring(path.lastIndexOf(delim) + 1);
	
	}

	/**
	 * Turns backslashes into '/', drops one trailing '/', then adds a single '/' when
	 * Strings.hasContent accepts what is left, so 'a\b\' becomes 'a/b/'.
	 */
	public static String makeRealPrefix(String pathPrefix) {
		
	    String realPrefix = pathPrefix.replace('\\','/');
	    if(realPrefix.endsWith("/"))
	        realPrefix = realPrefix.substring(0, realPrefix.length()-1);
	    if(Strings.hasContent(realPrefix))
	        realPrefix += "/";
	    return realPrefix;
		
	}

	/**
	 * Prepare specified path for use in command line parameter e.g. quote symbol and so on.
	 *
	 * @param path path to fix
	 * @return fixed path
	 */
	public static String prepareParametersString(String path) {
		// Wraps the path in double quotes and puts a backslash before each embedded quote, so a"b
		// becomes "a\"b".
		StringBuilder result = new StringBuilder(8192);

		result.append('"');
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '"') {
				result.append('\\');
			}
			result.append(c);
		}
		result.append('"');
		return result.toString();
	}

	private static final String quotedSymbols_ = "&<>()@^| ";
	/**
	 * Prepare specified path for use in command line e.g. quote symblos and so on.
	 *
	 * @param path path to fix
	 * @return fixed path
	 */
	public static String prepareCmdPath(String path) {
		// Double quotes in the input are not copied; they only toggle whether the text is inside a
		// quoted span. Inside a span, each run of characters from quotedSymbols_ gets its own pair
		// of quotes, so '"a b&c"' becomes 'a" "b"&"c'. Text outside spans is copied unchanged.
		StringBuilder result = new StringBuilder(256);
		boolean inextquote = false;
		boolean inquote = false;

		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '"') {
				inextquote = !inextquote;
			} else {
				if (inextquote) {
					if (quotedSymbols_.indexOf(c) != -1) {
						if (!inquote) {
							result.append('"');
							inquote = true;
						}
					} else {
						if (inquote) {
							result.append('"');
							inquote = false;
						}
					}
				}
				result.append(c);
			}
		}
		if (inquote) {
			result.append('"');
		}

		return result.toString();
	}

	/**
	 * Joins with a single '/' at the boundary: 'a/' + '/b' and 'a' + 'b' both give 'a/b'. Only one
	 * duplicate slash is removed.
	 */
	public static String appendPath(String base, String uri) {
	    if (base.endsWith("/")) {
	        if (uri.startsWith("/")) {
	            return base + uri.substring(1);
	        } else {
	            return base + uri;
	        }
	    } else {
	        if (uri.startsWith("/")) {
	            return base + uri;
	        } else {
	            return base + "/" + uri;
	        }
	    }
	}
	
	/**
	 * Joins the same way as appendPath, except that when Strings.isEmpty(base) holds, uri is
	 * returned as it is, with no '/' added in front.
	 */
	public static String concatPaths(String base, String uri) {
		if (Strings.isEmpty(base)) {
			return uri;
		}
	    if (base.endsWith("/")) {
	        if (uri.startsWith("/")) {
	            return base + uri.substring(1);
	        } else {
	            return base + uri;
	        }
	    } else {
	        if (uri.startsWith("/")) {
	            return base + uri;
	        } else {
	            return base + "/" + uri;
	        }
	    }
	}

	/**
	 * The demo prints 'd:/temp/555/111', then 'temp\../cat.pen', because makeRelativePath splits
	 * only on '/', then 'cat.pen'.
	 */
	public static void main(String[] args) {
		try {
		System.out.println(makeAbsolutePath("d:/temp\\555/6666\\777\\334", "../../../111"));
		System.out.println(makeRelativePath("d:/", "d:/temp\\../cat.pen"));
		System.out.println(shrinkPath("temp\\../cat.pen"));
		}
		catch(java.lang.Exception e) {
		    System.out.println(e.getClass() + "\t:\t" + e.getMessage());
		}

	}

}
