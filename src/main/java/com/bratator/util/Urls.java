package com.bratator.util;

import com.bratator.util.http.URLUtil;

public class Urls {

	public static String decodeUrl(String url) {
		return URLUtil.URLDecode(url, "UTF8");
	}

	public static String encodeUrl(String url) {
		return URLUtil.URLEncode(url, "UTF8");
	}

	/**
	 * Тупо кодирует часть url после указанного начала по правилам Url
	 * encoding,
	 * а все, что до начала, не трогает
	 */
	public static String encodeUrlAfterStartUrl(String url, String startUrl) {
		if (url != null && url.startsWith(startUrl)) {
			url = url.substring(startUrl.length());
			return startUrl + URLUtil.URLEncode(url, "UTF8");
		}
		return URLUtil.URLEncode(url, "UTF8");
	}

	public static StringBuilder decodeUrl(StringBuilder url) {
		String s = decodeUrl(url.toString());
		url.setLength(0);
		url.append(s);
		return url;
	}

	public static StringBuilder encodeUrl(StringBuilder url) {
		String s = encodeUrl(url.toString());
		url.setLength(0);
		url.append(s);
		return url;
	}

	/**
	 * Кодирует весь url, если в нем нет ':'. Иначе часть до первого ':'
	 * (включительно) не трогает, кодирует только остаток и соединяет их
	 */
	public static String encodeFullUrl(String value) {
		int i = value.indexOf(':');
		if (i == -1)
			return encodeUrl(value);
		return value.substring(0, i + 1) + encodeUrl(value.substring(i + 1));
	}

}
