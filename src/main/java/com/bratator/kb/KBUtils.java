/*
 * Static helpers for the viewer: resolving file names first against the classpath and then against
 * a base URL, and turning found topics into URLs that carry the search words, proximity and word
 * count as query parameters. Small Vector, path and string utilities sit alongside. findFile,
 * findFilePath, getActiveUrl and getFoundTopicUrlString all go through findFileUrl, and the URL
 * builders finish with fixUrlString so file URLs get a uniform prefix.
 */
package com.bratator.kb;

import com.bratator.kb.index.IKBSearchQuery;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class KBUtils {

	public static URL findFileUrl(
		String fileName,
		URL codeBase)
		throws KBException {

		URL url = null;
		try {
			// At most one leading '/' and then one leading './' are stripped. So '/./help/a.html'
			// becomes 'help/a.html' and is looked up as the classpath resource '/help/a.html'.
			if (fileName.startsWith("/")) {
				fileName = fileName.substring(1);
			}
			if (fileName.startsWith("./")) {
				fileName = fileName.substring(2);
			}
			url = KBUtils.class.getResource("/" + fileName);
			// Only when the classpath lookup fails is the name appended to the code base, with a
			// '/' inserted if the base lacks one. This branch returns a URL whether or not the
			// file exists; only a malformed result becomes a KBException.
			if (url == null) {
				String path = codeBase.toString();
				if ( !path.endsWith("/")) {
					path += "/";
				}
				return new URL(path + fileName);
			}
		} catch (MalformedURLException ex) {
			throw new KBException(
				"File '" + fileName + "' not found: " + ex.getMessage());
		}
		return url;
	}

	public static File findFile(
		String fileName,
		URL codeBase)
		throws KBException {

		URL url = findFileUrl(fileName, codeBase);
		if (url == null) {
			throw new KBException("File '" + fileName + "' not found.");
		}

		// The path part is URL-decoded as UTF-8, so escapes such as %20 become real characters
		// before the File is built.
		String path = url.getFile();
		path = KbUrlUtil.URLDecode(path, "UTF8");

		return new File(path.replace(File.separatorChar, '/'));
	}

	public static String findFilePath(
		String fileName,
		URL codeBase)
		throws KBException {

		URL url = findFileUrl(fileName, codeBase);
		if(url == null) {
			throw new KBException("File '" + fileName + "' not found.");
		}

		String path = url.getFile();
		path = KbUrlUtil.URLDecode(path, "UTF8");

		return path;
	}

	public static URL getActiveUrl(String activeUrlString, URL searchRootUrl) throws Exception {
		// Only the first '#' splits the link from the anchor. The link is resolved like any file
		// name, and a non-empty anchor is put back afterwards.
		int pos = activeUrlString.indexOf('#');
		String link;
		String anchor;
		if ( pos!=-1 ) {
				link = activeUrlString.substring(0, pos);
				anchor = activeUrlString.substring(pos + 1);
			} else {
				link = activeUrlString;
				anchor = null;
			}
			URL linkUrl = KBUtils.findFileUrl(link, searchRootUrl);
		   	StringBuffer buff = new StringBuffer(linkUrl.toString());
		   	if ( anchor!=null && anchor.length()>0 ) {
				buff.append('#').append(anchor);
		   	}

		String fixedUrl = fixUrlString(buff.toString());

		return new URL(fixedUrl);
	  }


	public static Vector addAll(Vector source, Vector target) {
			Enumeration enm = source.elements();
			while ( enm.hasMoreElements() ) {
					target.addElement(enm.nextElement());
				}
			return target;
		}


	/**
	 * Assumes target is already sorted by comp. Each source element is placed by binary search, so
	 * the result stays sorted.
	 */
	public static Vector sortedAddAll(Vector source, Vector target, VectorComparator comp) {
		Enumeration enm = source.elements();
		while ( enm.hasMoreElements() ) {
			Object obj = enm.nextElement();
			int idx = findInsertionIndex(obj, target, comp);
			target.insertElementAt(obj, idx);
		}

		return target;
	}

	private static int findInsertionIndex(Object obj, Vector target, VectorComparator comp) {
		if ( target.isEmpty() ) {
				return 0;
			}
		if ( target.size()==1 ) {
				// With one element, the new object goes after it unless it compares smaller.
				return comp.compare(obj, target.elementAt(0))<0 ? 0 : 1;
			}

		int low = 0;
		int high = target.size()-1;
		// Example: for target 2, 5, 9 and object 6, mid 1 finds 5 below 6 so low becomes 2, then
		// mid 2 finds 9 above 6 so high becomes 1, and 2 is returned, giving 2, 5, 6, 9. An equal
		// element yields its own index, placing the new object before it.
		while ( low<=high ) {
				int mid = (low + high) >> 1;
				int res = comp.compare(target.elementAt(mid), obj);
				if ( res < 0 ) {
						low = mid + 1;
					} else if ( res>0 ) {
							high = mid - 1;
						} else {
							return mid;
						}
			}
		return low;
	}

	/**
	 * returns true if argument doesn't contain
	 * any symbols except space, tabulation, line feed etc.
	 */
	public static boolean isEmpty(String str) {
		// A null string counts as empty too.
		return str==null ? true : str.trim().length()<=0;
	}


		/**
		 * returns true when the Microsoft VM is used
		 */
	public static boolean isMsJVM() {
		String prop = System.getProperty("java.vendor");
		return "Microsoft Corp.".equalsIgnoreCase(prop);
	}

	public static String normalizePath(String orig) {
		   if ( orig==null ) {
			return orig;
		   }
		return shrinkPath(orig, '/');
	}

	public static String shrinkPath(String orig, char separator) {
			// Both '/' and '\' split the path and the given separator joins it, so a leading
			// separator is dropped: '/a/./b/../c' becomes 'a/c'. A path with no segments, such as
			// '' or '/', is returned unchanged.
			StringTokenizer tok = new StringTokenizer(orig, "\\/");
			if ( !tok.hasMoreTokens() ) {
					return orig;
				}
			Vector cleared = new Vector();
			while ( tok.hasMoreTokens() ) {
					String token = tok.nextToken();
					if ( ".".equals(token) ) {
							// do nothing, do not add meaningless "." to results
						} else if ( "..".equals(token) ) {
							// A '..' with nothing left to remove, or following another kept '..',
							// is kept because it climbs above the start of the path.
							if ( cleared.isEmpty() || "..".equals(cleared.lastElement()) ) {
								// strange path xxx/../.. => xxx/../.. (go up)
								// strange path ../../ => ../.. (go up)
								cleared.addElement(token);
							} else {
								cleared.removeElementAt(cleared.size()-1);
							}
						} else {
							cleared.addElement(token);
						}
				}
			return toPath(cleared, separator);
		}

		/**
		 * Joins the elements by appending separator after each one and trimming the last, so an
		 * empty vector yields ''.
		 */
		private static String toPath(Vector elems, char separator) {
			String res = "";
			Enumeration enm = elems.elements();
			while ( enm.hasMoreElements() ) {
				   res += enm.nextElement().toString() + separator;
				}
			if ( res.length()>0 ) {
				   res = res.substring(0, res.length()-1);
				}
			return res;
		}

	/**
	 * builds the url of a found topic with the search words,
	 * proximity and word count appended as query parameters
	 */
	public static URL getFoundTopicUrl(
			URL rootUrl, boolean absolute,
			IKBSearchQuery searchQuery,
			String proximitySetup,
			int wordNumberSetup,
			ITopic topic
	) throws Exception {
		return new URL(
				getFoundTopicUrlString(rootUrl, absolute, searchQuery, proximitySetup, wordNumberSetup, topic));
	}

	/**
	 * builds the url string of a found topic with the search words,
	 * proximity and word count appended as query parameters
	 */
	public static String getFoundTopicUrlString(
			URL rootUrl, boolean absolute,
			IKBSearchQuery searchQuery,
			String proximitySetup,
			int wordNumberSetup,
			ITopic topic
	) throws Exception {

		String url = topic.getUrl();

		int pos = url.indexOf('#');
		String link;
		String anchor;
		if ( pos!=-1 ) {
				link = url.substring(0, pos);
				anchor = url.substring(pos + 1);
			} else {
				link = url;
				anchor = null;
			}
		// Relative mode keeps the link text as it is; absolute mode resolves it through
		// findFileUrl. Example: link 't/x.html#s', words foo and bar, proximity 'near' and count 3
		// in relative mode give 't/x.html?words=foo,bar&proximity=near&count=3#s', with the anchor
		// moved behind the query.
		StringBuffer buff = new StringBuffer(absolute ? findFileUrl(link, rootUrl).toString() : link);
		buff.append("?").
						 append(buildParam(WORDS_PARAM, searchQuery.enumerateWords().elements()));
		buff.append("&").
						 append(buildParam(PROXIMITY_PARAM, encodeParam(proximitySetup)));
		buff.append("&").
						 append(buildParam(WORDS_COUNT_PARAM, Integer.toString(wordNumberSetup)));
		if ( anchor!=null && anchor.length()>0 ) {
			buff.append('#').append(anchor);
	   	}
		return fixUrlString(buff.toString());
	}


	/**
	 * The array is sized from countTokens, so runs of delimiters produce no empty entries.
	 */
	public static String[] splitString(String str, String condition) {
		StringTokenizer tok = new StringTokenizer(str, condition);
		String[] res = new String[tok.countTokens()];
		int i = 0;
		while ( tok.hasMoreTokens() ) {
					res[i++] = tok.nextToken();
				}
		return res;
	}


	public static String decode(String s, String enc)
	throws UnsupportedEncodingException {
  	// '+' becomes a space, and each run of %xx escapes is gathered into one byte array and decoded
  	// with enc as a whole, so multi-byte characters survive. For example, 'a%C3%A9+b' in UTF-8
  	// gives 'aé b'. When nothing changed, the original string object is returned.
  	boolean needToChange = false;
    int numChars = s.length();
    StringBuffer sb = new StringBuffer(numChars > 500 ? numChars / 2 : numChars);
    int i = 0;

    if (enc.length() == 0)
        throw new UnsupportedEncodingException ("Empty string enc parameter");

    char c;
    byte[] bytes = null;
    while (i < numChars) {
        c = s.charAt(i);
        switch (c) {
        case '+':
            sb.append(' ');
            i++;
            needToChange = true;
            break;
        case '%':
            try {
                // long enough for all consecutive %xx escapes starting here
                if (bytes == null) bytes = new byte[(numChars-i)/3];
                int pos = 0;

                // The run ends at the first character that is not '%' or when fewer than three
                // characters remain. That leaves a short trailing escape such as '%4' to be
                // rejected below.
                while (((i+2) < numChars) &&
                       (c=='%')) {
                    bytes[pos++] = (byte)Integer.parseInt(s.substring(i+1,i+3),16);
                    i+= 3;
                    if (i < numChars)
                        c = s.charAt(i);
                }

                // A trailing, incomplete byte encoding such as
                // "%x" will cause an exception to be thrown
                if ((i < numChars) && (c=='%'))
                	throw new IllegalArgumentException(
									"Incomplete trailing escape (%) pattern");

                String word = new String(bytes, 0, pos, enc);

								sb.append(word);
								needToChange = true;
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(
											"Illegal hex characters in escape (%) pattern - " +
											e.getMessage());
            }
            break;
        default:
            sb.append(c);
            i++;
            break;
            }
        }
     return (needToChange ? sb.toString() : s);
  }

  /**
   * Copies the half-open range from start up to but not including end; start equal to end gives an
   * empty vector.
   */
  public static Vector getSubVector(Vector source, int start, int end) {
		if ( start>end ) {
		throw new IllegalArgumentException("start index greater then end index");
	   }
		if ( start<0 ) {
		throw new IllegalArgumentException("start index out of bounds");
	   }
		if ( end>source.size() ) {
		throw new IllegalArgumentException("end index out of bounds");
	   }

		Vector target = new Vector();
		for ( int i=start; i<end; i++ ) {
		  target.addElement(source.elementAt(i));
		}
				return target;
	}


	public static interface VectorComparator {
		int compare(Object source, Object target);
	}

	/**
	 * Each word is URL-encoded separately and the words are joined with raw commas, so a comma
	 * inside a word stays distinguishable as %2C.
	 */
	private static String buildParam(String paramName, Enumeration words) {
		StringBuffer buff = new StringBuffer();
		boolean first = true;
		while ( words.hasMoreElements() ) {
				if ( first ) {
						first = false;
					} else {
						buff.append(",");
					}
				buff.append(encodeParam((String)words.nextElement()));
			}
		return buildParam(paramName, buff.toString());
	}

	private static String buildParam(String paramName, String value) {
		return paramName + "=" + value;
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the checked exception is rethrown
	 * unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex.getMessage());
		}
	}

	private static String fixUrlString(String urlString) throws MalformedURLException {
		   String[] fixes = {
				  "file:/\\\\",
				  "file:////" };

		   for ( int i=0; i<fixes.length; i++ ) {
				  String fix = fixes[i];
				  if ( urlString.startsWith(fix) ) {
						 return "file://" + urlString.substring(fix.length());
					 }
			   }

		   return urlString;
		}

	/**
	 * Query parameter names appended by getFoundTopicUrlString.
	 */
	private static final String PROXIMITY_PARAM = "proximity";
	private static final String WORDS_COUNT_PARAM = "count";
	private static final String WORDS_PARAM = "words";


}
