package com.bratator.kb;

import com.bratator.util.http.URLUtil;

/**
 * URLUtil under the name the kb code uses.
 */
public class KbUrlUtil extends URLUtil {
}
