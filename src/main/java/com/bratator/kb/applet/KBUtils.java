package com.bratator.kb.applet;

import com.bratator.kb.ITopic;
import com.bratator.kb.KBException;
import com.bratator.kb.index.IKBSearchQuery;
import com.bratator.util.http.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Contains some helper methods.
 *
 */
public class KBUtils {

    /**
     * Finds URL for the specified file name.
     * @param fileName File name to locate
     * @param codeBase Code base
     * @return
     * @throws KBException
     */
    public static URL findFileUrl(String fileName, URL codeBase) throws KBException {
        // One leading "/" or "." is stripped, then the name is looked up from the classpath root;
        // only if it is absent there is it resolved against codeBase.
        try {
            // try to locate file in the JAR file
            if (fileName.startsWith("/") || fileName.startsWith(".")) {
                fileName = fileName.substring(1);
            }
            URL url = KBUtils.class.getResource("/" + fileName);

            if (url == null) {
                // file is not found among JAR file resources, try to translate it url to codebase
                String path = codeBase.toString();
                
                // Without this slash, a codebase ending in "docs" plus "a.htm" would give
                // "docsa.htm" instead of "docs/a.htm".
                if (!path.endsWith("/")) {
                    path += "/";
                }
                url = new URL(path + fileName);
            }
            
            return url;
        } catch (MalformedURLException ex) {
            // Only URL syntax errors end up here; a file that does not exist still yields a URL.
            throw new KBException("File '" + fileName + "' not found: " + ex.getMessage());
        }
    }

    /**
     * Finds path for the specified file name.
     * @param fileName File name to locate
     * @param codeBase Code base
     * @return Absolute path to file specified
     * @throws KBException
     */
    public static String findFilePath(String fileName, URL codeBase) throws KBException {
        URL fileUrl = findFileUrl(fileName, codeBase);
        if (fileUrl == null) {
            throw new KBException("File '" + fileName + "' not found.");
        }
        // getFile returns the path percent-encoded; decoding turns "%20" back into a space.
        String url = fileUrl.getFile();
        return URLUtil.URLDecode(url, "UTF8"); 
    }

    /**
     * Converts topic url to the absolute topic url which contain only absolute addresses.
     * @param topicUrl Topic url to convert to absolute one
     * @param codeBase Base code url
     * @return Absolute topic url
     * @throws Exception
     */
    public static URL getActiveUrl(String topicUrl, URL codeBase) throws Exception {
        // Splits at the first '#'; only the file part is resolved and the anchor is appended back.
        // An empty anchor, as in "a.htm#", is dropped.
        int pos = topicUrl.indexOf('#');
        String fileUrl, topicId;
        if (pos != -1) {
            fileUrl = topicUrl.substring(0, pos);
            topicId = topicUrl.substring(pos + 1);
        } else {
            fileUrl = topicUrl;
            topicId = null;
        }
        URL url = KBUtils.findFileUrl(fileUrl, codeBase);
        StringBuffer buff = new StringBuffer(url.toString());
        if (topicId != null && topicId.length() > 0) {
            buff.append('#').append(topicId); 
        }
        String unc = buff.toString();
        // A URL that starts with "file:/" and two backslashes is rewritten to "file:/" and one
        // backslash, with the rest kept.
        if (unc.startsWith("file:/\\\\")) {
            unc = "file:/\\" + unc.substring(8);
        }
        return new URL(unc);
    }

    /**
     * Adds source vector containts to the dest vector.
     * @param source Vector to full dest with
     * @param dest Vector to add source to
     * @return Vector containing both source and dest
     */
    public static Vector addAll(Vector source, Vector dest) {
        // dest is changed in place and returned; source is left as it is.
        for (Enumeration it = source.elements(); it.hasMoreElements(); ) {
            dest.addElement(it.nextElement()); 
        }
        return dest;
    }
    
    /**
     * Tells whether string given is empty.
     * @param string String to test
     * @return
     */
    public static boolean isEmpty(String string) {
        // Strings holding only whitespace count as empty.
        return string == null || string.trim().length() <= 0;
    }

    /**
     * Tells whether MSJVM used.
     */
    public static boolean isMsJVM() {
        // Compares the java.vendor system property, ignoring case.
        String vendor = System.getProperty("java.vendor");
        return vendor.equalsIgnoreCase("Microsoft Corp.");
    }
    
    /**
     * Converts path given to the normalized path.
     * @param path Absolute path to normalize
     * @return Absolute path without path-traversing entries
     */
    public static String normalizePath(String path) {
        if (path == null) {
            // null passes through; any other path is shrunk with '/' as the output delimiter.
            return path;
        }
        
        return shrinkPath(path, '/');
    }

    /**
     * Converts path given to the shrinked canonical path.
     * @param path Path to shrink
     * @param delim Path elements delimiter
     * @return Path shrunk from path traversing entries.
     */
    public static String shrinkPath(String path, char delim) {
        // Both '\' and '/' separate elements and empty elements vanish, so "/a/./b/../c" gives
        // "a/c", without the leading slash.
        StringTokenizer p = new StringTokenizer(path, "\\/");
        // A string with no elements, such as "" or "///", is returned unchanged.
        if (!p.hasMoreTokens()) {
            return path;
        }
        Vector result = new Vector();
        while (p.hasMoreTokens()) {
            String token = p.nextToken();
            
            if (".".equals(token)) {
                // ignore '.'
                continue;
            } else if ("..".equals(token)) {
                // process ".." - delete last element
                if (result.isEmpty() || "..".equals(result.lastElement())) {
                    // A ".." with nothing to remove is kept, so "../../x" stays as is and
                    // "a/../../x" gives "../x".
                    result.addElement(token);
                } else {
                    result.removeElementAt(result.size() - 1);
                }
            } else {
                // add token and continue
                result.addElement(token);
            }
        }
        
        return toPath(result, delim);
    }
    
    /**
     * Returns canonical path for the set of elements.
     * @param paths Elements of path
     * @return Path consisting of elements
     * @param delim Path elements delim
     */
    private static String toPath(Vector paths, char delim) {
        String res = "";
        for (Enumeration it = paths.elements(); it.hasMoreElements(); ) {
            res += it.nextElement().toString() + delim;
        }

        // An empty list gives ""; for example, "a/.." shrinks to "".
        if (res.length() > 0) {
            // removes last delim
            res = res.substring(0, res.length() - 1);
        }
        
        return res;
    }
    
    /**
     * Constructs url pointing to the document and highlighting words in it.
     * @param baseUrl Base code url
     * @param makeAbsolute Specifies whether to use absolute or relative topic url
     * @param words Words to highlight
     * @param proximitySetup Proximity setup
     * @param wordNumberSetup Words number in window
     * @param topic Topic corresponding to the table row selected
     * @return Found topic url
     */
    public static URL getFoundTopicUrl(URL baseUrl, boolean makeAbsolute, IKBSearchQuery words, 
                                String proximitySetup, int wordNumberSetup, ITopic topic) throws Exception {
        return new URL(getFoundTopicUrlString(baseUrl, makeAbsolute, words, proximitySetup, wordNumberSetup, topic));
    }

    /**
     * Constructs string pointing to the document and highlighting words in it.
     * @param baseUrl Base code url
     * @param makeAbsolute Specifies whether to use absolute or relative topic url
     * @param words Words to highlight
     * @param proximitySetup Proximity setup
     * @param wordNumberSetup Words number in window
     * @param topic Topic corresponding to the table row selected
     * @return Found topic url
     */
    public static String getFoundTopicUrlString(URL baseUrl, boolean makeAbsolute, IKBSearchQuery words, 
                                String proximitySetup, int wordNumberSetup, ITopic topic) throws Exception {
        String topicUrl = topic.getUrl();
        
        // The query goes before the anchor so the fragment stays last: "a.htm#t" becomes
        // "a.htm?words=x,y&proximity=P&count=5#t".
        int pos = topicUrl.indexOf('#');
        String fileUrl, topicId;
        if (pos != -1) {
            fileUrl = topicUrl.substring(0, pos);
            topicId = topicUrl.substring(pos + 1);
        } else {
            fileUrl = topicUrl;
            topicId = null;
        }
        // With makeAbsolute false, the file part is kept exactly as the topic gives it.
        StringBuffer url = new StringBuffer((makeAbsolute ? KBUtils.findFileUrl(fileUrl, baseUrl).toString() : fileUrl));
        url.append("?").append(buildParam(WORDS_PARAM, words.enumerateWords().elements()));
        url.append("&").append(buildParam(PROXIMITY_PARAM, encodeParam(proximitySetup)));
        url.append("&").append(buildParam(WORDS_COUNT_PARAM, Integer.toString(wordNumberSetup)));
        if (topicId != null && topicId.length() > 0) {
            url.append('#').append(topicId); 
        }
        String unc = url.toString();
        if (unc.startsWith("file:/\\\\")) {
            unc = "file:/\\" + unc.substring(8);
        }
        return unc;
    }

    /**
     * Builds parameter for the search results url.
     * @param name Name of the parameter to write
     * @param values Parameter value
     * @return Complete parameter string
     */    
    private static String buildParam(String name, Enumeration values) {
        // adds words to highlight
        StringBuffer sb = new StringBuffer();
        // Values are URL-encoded and joined with commas; with no values the result is "name=".
        for (boolean first = true; values.hasMoreElements(); ) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append(encodeParam((String) values.nextElement()));
        }
        return buildParam(name, sb.toString());
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex.getMessage());
        }
    }
    
    /**
     * Constructs simple name-value pair.
     * @param name Parameter name
     * @param value Parameter value
     * @return Parameter as name-value pair
     */
    private static String buildParam(String name, String value) {
        return name + "=" + value;
    }

    /**
     * Parameter name. Next value carries the proximity setup.
     */
    private static final String PROXIMITY_PARAM = "proximity";
    
    /**
     * Parameter denoting maximum words count in the proximity window on the page.
     */
    private static final String WORDS_COUNT_PARAM = "count";
    
    /**
     * Parameter name. Next value carries words to hightlight in the page at the start.
     */
    private static final String WORDS_PARAM = "words";
    
    
}
