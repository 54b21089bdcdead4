/*
 * Static string helpers: null-tolerant comparison and emptiness checks, literal, character and
 * regex replacement, splitting and joining, two wildcard matchers, trimming, zero and hex padding,
 * strict date and time checks, and byte-limited truncation. Most methods stand alone. Overloads of
 * split, join, joinInBrackets, compareStrings and differs pass to a fuller form, and isDate and
 * isTime pass to isDateTime. The constructor is private and no instance state is kept.
 */
package com.bratator.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Strings {

	/**
	 * Called by replace(line, regex, replacer) with the whole line and the bounds of capture group
	 * 1 of one match; its return value replaces the entire match.
	 */
	public static interface IReplacer {
		public String replace(String line, int start, int end);
	}

	public static int calcHashCode(String... ss) {
		// Starts at 1 and folds each element as hash * 41 + element hash, letting int overflow
		// wrap; a null element counts as the empty string, whose hash is 0, and no arguments give
		// 1.
		int hash = 1;
		for (String s : ss) {
			hash = hash * 41 + ((s == null) ? "".hashCode() : s.hashCode());
		}
		return hash;
	}

	public static final Set<String> EMPTY_SET = java.util.Collections.emptySet();
	public static final Map<String, String> EMPTY_MAP = java.util.Collections.emptyMap();

	public static final Iterator<String> NOTHING = Colls.nothing();
	public static final List<String> IGNORER = Colls.ignorer();

	/** Создаёт итератор, возвращающий только данную строку */
	public static Iterator<String> singular(String s) {
		return new Singular<String>(s);
	}

	public static String repeat(String s, int countRepeats) {
		// A negative count with a non-empty s gives a negative capacity and the builder
		// constructor throws; a count of zero yields the empty string.
		StringBuilder res = new StringBuilder(s.length() * countRepeats);
		while (--countRepeats >= 0) {
			res.append(s);
		}
		return res.toString();
	}

	private Strings() {
	}

	/** Возвращает !null строку */
	public static String normalize(String s) {
		return (s == null) ? "" : s;
	}

	/**
	 * beginning and ending whitespace are removed. Sequences of whitespace
	 * characters are replaced by a single space
	 * 
	 * @param str
	 *            the String to be normalized
	 * @return the modified String
	 **/
	public static String normalizeSpace(String str) {
		StringBuffer buf = new StringBuffer();
		// Remove whitespace in the beginning and the end:

		StringTokenizer e = new StringTokenizer(str);
		while (e.hasMoreTokens()) {
			// A space goes before each token except the first, so no space leads or trails;
			// StringTokenizer splits only on space, tab, newline, carriage return and form feed.
			if (buf.length() > 0) {
				buf.append(' ');
			}

			buf.append(e.nextToken());
		}

		return buf.toString();
	}

	public static final boolean hasContent(String s) {
		return (s != null) && (s.length() > 0);
	}

	public static final boolean isEmpty(String s) {
		return (s == null) || (s.length() <= 0);
	}

	public static byte[] toBytes(String s) {
		return com.bratator.util.UTF8.stringToBytes(s);
	}

	public static String replacePattern(String target, String regexp, String replacement) {
		Matcher matcher = Pattern.compile(regexp).matcher(target);
		// replaceAll treats '$' and '\' in replacement as group references and escapes.
		return matcher.replaceAll(replacement);
	}

	public static String replace(String target, String oldString, String newString) {
		if (isEmpty(target)) {
			return target;
		}
		if (isEmpty(oldString)) {
			throw new RuntimeException("oldString is empty");
		}
		if (newString == null) {
			throw new RuntimeException("newString is null");
		}

		int newStringLength = newString.length();
		int pos = 0;
		// pos is moved past the inserted text, so a newString containing oldString is not scanned
		// again: replace("aaa", "a", "aa") ends as "aaaaaa" with pos at 2, 4, then 6.
		while ((pos = target.indexOf(oldString, pos)) != -1) {
			String leftPart = target.substring(0, pos);
			target = leftPart + newString + target.substring(pos + oldString.length());

			pos = leftPart.length() + newStringLength;
		}

		return target;
	}

	public static String replaceChars(String target, String oldChars, char newChar) {
		for (int i = 0; i < oldChars.length(); i++) {
			target = target.replace(oldChars.charAt(i), newChar);
		}

		return target;
	}

	public static String removeChars(String source, char[] sortedCharsToRemove) {
		int length = source.length();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			char c = source.charAt(i);
			// binarySearch requires the array sorted ascending; a negative result means the
			// character is absent and is kept, so an empty array keeps every character.
			if (Arrays.binarySearch(sortedCharsToRemove, c) < 0) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static final char[] invalidXmlElementChars = {};

	public static String removeInvalidXmlElementChars(String source) {
		return removeChars(source, invalidXmlElementChars);
	}

	public static final boolean differs(String s1, String s2) {
		if (s1 == null && s2 == null) {
			return false;
		}
		// null and null are equal, null and non-null differ, and otherwise equals decides.
		return s1 != null && s2 == null ? true : s1 == null || !s1.equals(s2);
	}

	public static final boolean differs(String s1, String s2, boolean emptyEqualsNull) {
		if (!emptyEqualsNull) {
			return Strings.differs(s1, s2);
		}
		if (s1 == null && s2 == null) {
			return false;
		}
		// With emptyEqualsNull, null and "" count as the same value, so a non-null side differs
		// only when it is non-empty.
		if (s1 != null && s2 == null) {
			return s1.length() > 0;
		}
		if (s1 == null) {
			return s2.length() > 0;
		}
		return !s1.equals(s2);
	}

	/** Разбивает строку по разделителю */
	public static final List<String> split(String str, char delim) {
		return split(str, delim, 0);
	}

	/**
	 * Разбивает строку по разделителю, начиная с позиции (отбрасывая символы от
	 * 0 до начальной позиции)
	 */
	public static final List<String> split(String str, char delim, int startFrom) {
		// The backslash makes a regex metacharacter such as '.' or '|' match literally; a letter
		// or digit would instead form a regex escape such as "\d".
		return split(str, "\\" + delim, startFrom);
	}

	/** Разбивает строку по разделителю */
	public static final List<String> split(String str, String regExpDelims) {
		return split(str, regExpDelims, 0);
	}

	/**
	 * Разбивает строку по разделителю, начиная с позиции (отбрасывая символы от
	 * 0 до начальной позиции)
	 */
	public static final List<String> split(String str, String regExpDelims, int startFrom) {
		if (startFrom > 0) {
			str = str.substring(startFrom);
		}
		// String.split drops trailing empty pieces but keeps leading ones: ",a,b,," split on ','
		// gives ["", "a", "b"]. The list from Arrays.asList is fixed-size, and a startFrom past
		// the end throws from substring.
		return Arrays.asList(str.split(regExpDelims));
	}

	public static final String join(char delim, Iterator<?> iterator) {
		return join(String.valueOf(delim), iterator);
	}

	public static final String join(String delim, Iterator<?> iterator) {
		StringBuilder sb = new StringBuilder();
		String d = "";
		while (iterator.hasNext()) {
			// d is empty for the first element and delim afterwards, so the delimiter appears only
			// between elements; an empty iterator gives "" and null elements print as "null".
			sb.append(d);
			sb.append(iterator.next());
			d = delim;
		}
		return sb.toString();
	}

	public static final String join(String delim, String... parts) {
		return join(delim, Arrays.asList(parts).iterator());
	}

	public static final String joinInBrackets(Iterator<?> iterator) {
		return joinInBrackets(iterator, ",");
	}

	public static final String joinInBrackets(Iterator<?> iterator, String delim) {
		return "(" + join(delim, iterator) + ")";
	}

	public static Character[] toCharacterArray(String s) {
		Character[] chars = new Character[s.length()];
		for (int i = 0; i < s.length(); i++) {
			chars[i] = s.charAt(i);
		}
		return chars;
	}

	/**
	 * Returns "true" if the value matches the mask. Wildcards "*" and "?"
	 * are supported. If there is no "*" in the mask, method will make the
	 * regular comparison. This search is case-insensitive.
	 */
	public static boolean match(String mask, String value) {
		if (mask == null || value == null) {
			return false;
		}

		// Both sides are trimmed and lower-cased first, so matching ignores case and surrounding
		// spaces; an empty mask or value never matches, even when both are empty.
		mask = mask.trim().toLowerCase();
		value = value.trim().toLowerCase();

		int maskLen = mask.length();
		int valueLen = value.length();
		if (valueLen <= 0 || maskLen <= 0) {
			return false;
		}

		int maskPos = 0;
		int valuePos = 0;
		// positions to return to after a mismatch following '*'
		int starMaskPos = -1;
		int starValuePos = -1;
		boolean starSymbol = false;
		while (true) {
			char maskChar;
			if (maskPos >= maskLen) {
				// Past the end of the mask, a trailing '*' accepts any remaining value; otherwise
				// the sentinel '\0' enters the default branch, which mismatches and backtracks to
				// the last star if one exists.
				if (starSymbol || valuePos >= valueLen) {
					return true;
				}
				maskChar = '\0';
			} else {
				maskChar = mask.charAt(maskPos);
			}
			switch (maskChar) {
			case '*':
				starSymbol = true;
				maskPos++;
				starMaskPos = maskPos;
				starValuePos = valuePos;
				break;
			case '?':
				if (valuePos >= valueLen) {
					return false;
				}
				maskPos++;
				valuePos++;
				break;
			default:
				if (valuePos >= valueLen) {
					return false;
				}
				// Only a literal character clears starSymbol; '?' leaves it set, so a mask ending
				// in "*?" also accepts anything left over.
				starSymbol = false;
				if (maskChar != value.charAt(valuePos)) {
					if (starMaskPos != -1) {
						maskPos = starMaskPos;
						// Restarts the mask after the star and moves the saved value position one
						// further for the next retry. For mask "*b" and value "ab", the retries
						// compare 'b' with 'a' twice, then with 'b', and succeed.
						valuePos = starValuePos++;
						if (valuePos >= valueLen) {
							return false;
						}
					} else {
						return false;
					}
				} else {
					maskPos++;
					valuePos++;
				}
			}
		}
	}

	/**
	 * Finds occurrences of the regular expression in the value string.
	 * 
	 * @param value
	 *            String source string for search.
	 * @param pattern
	 *            String regular expression for search.
	 * @return boolean "true" if the value contains the pattern.
	 */
	public static boolean containsPattern(String value, String pattern) {
		Pattern p = Pattern.compile(pattern);

		Matcher m = p.matcher(value);
		// find looks for the pattern anywhere in value rather than requiring a full match, and the
		// pattern is compiled again on every call.
		return m.find();
	}

	public static boolean like(String what, String like) {
		if (what == null) {
			return false;
		}
		restart: while (true) {
			int pos = 0;
			for (; pos < like.length(); pos++) {
				switch (like.charAt(pos)) {
				case '*':
					// Characters before pos have already matched, so each suffix of what from pos
					// onward is tried recursively against the rest of the mask, including the
					// empty suffix at what.length().
					String restLike = like.substring(pos + 1);
					for (int i = pos; i <= what.length(); i++) {
						String restWhat = what.substring(i);
						if (like(restWhat, restLike)) {
							return true;
						}
					}
					return false;
				case '?':
					if (what.length() <= pos) {
						return false;
					}
					// Drops the matched prefix and the '?' position from both strings and rescans
					// from 0. like("Abc", "a?c") continues as like("c", "c") and returns true.
					what = what.substring(pos + 1);
					like = like.substring(pos + 1);
					continue restart;
				default:
					if (what.length() <= pos) {
						return false;
					}
					// Literal characters compare case-insensitively; unlike match, nothing is
					// trimmed, and a null like throws.
					char ch = Character.toLowerCase(like.charAt(pos));
					char ch1 = Character.toLowerCase(what.charAt(pos));
					if (ch != ch1) {
						return false;
					}
				}
			}
			// The mask holds no more wildcards here, so the lengths must be equal for what to have
			// no unmatched tail; like("", "") is true.
			return like.length() == what.length();
		}
	}

	public static int hashCode(String value) {
		return (value == null) ? 0 : value.hashCode();
	}

	public static int compareStrings(String s1, String s2) {
		return compareStrings(s1, s2, true);
	}

	public static int compareStrings(String s1, String s2, boolean matchCase) {
		if (s1 == null) {
			// null sorts before every non-null string, and two nulls are equal.
			return (s2 == null) ? 0 : -1;
		}
		if (s2 == null) {
			return 1;
		}
		if (matchCase) {
			return s1.compareTo(s2);
		} else {
			return String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
		}
	}

	public static boolean equalStrings(String s1, String s2) {
		return (s1 == null) ? s2 == null : s1.equals(s2);
	}

	public static final List<String> splitWithDelimiters(CharSequence input, String delims) {
		// Compile regular expression
		Pattern p = Pattern.compile(delims);

		int index = 0;
		ArrayList<String> matchList = new ArrayList<String>();

		// Match the delimiters
		Matcher m = p.matcher(input);

		// For each delimiter found.
		while (m.find()) {
			// Adds the text before each delimiter and then the delimiter itself, so text and
			// delimiter pieces alternate and empty text pieces are kept.
			String match = input.subSequence(index, m.start()).toString();
			matchList.add(match);

			String delim = input.subSequence(m.start(), m.end()).toString();
			matchList.add(delim);

			index = m.end();
		}

		// If index is still 0, no delimiter ended past the start, and the input is appended whole.
		if (index == 0) {
			// No match
			matchList.add(input.toString());
			return matchList;
		} else {
			matchList.add(input.subSequence(index, input.length()).toString());
		}

		int resultSize = matchList.size();
		// Only a trailing empty piece is dropped: "a,b," split with "," gives ["a", ",", "b",
		// ","]. The result is a subList view of matchList.
		if (resultSize > 0 && "".equals(matchList.get(resultSize - 1))) {
			resultSize--;
		}
		return matchList.subList(0, resultSize);
	}

	public static List<String> splitIntoLines(String s) {
		BufferedReader rdr = new BufferedReader(new StringReader(s));
		ArrayList<String> lines = new ArrayList<String>();
		try {
			String line;
			// readLine accepts "\n", "\r" or "\r\n" and strips them, so a trailing terminator adds
			// no empty line and "" gives an empty list.
			while ((line = rdr.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			// On a read error the partial lines are discarded and the whole input becomes the
			// single line.
			lines.clear();
			lines.add(s);
		}
		return lines;
	}

	public static String trim(String s) {
		return (s != null) ? s.trim() : s;
	}

	public static String trimWhitespace(String s) {
		int start = 0;
		int end = s.length() - 1;
		// Uses Character.isWhitespace rather than String.trim's test of char <= ' ', so Unicode
		// spaces are removed and control characters that are not whitespace are kept. An all-blank
		// string ends with start > end and returns "".
		while (start <= end && Character.isWhitespace(s.charAt(start))) {
			start++;
		}
		while (end >= 0 && Character.isWhitespace(s.charAt(end))) {
			end--;
		}
		if (start > end) {
			return "";
		} else {
			return s.substring(start, end + 1);
		}
	}

	public static String cutBeginning(String what, String where) {
		if (isEmpty(what)) {
			return where;
		}
		if (where.lastIndexOf(what) == -1) {
			return where;
		}
		// Keeps what follows the last occurrence: cutBeginning("/", "a/b/c") gives "c".
		return where.substring(where.lastIndexOf(what) + what.length());
	}

	public static String cutEnding(String what, String where) {
		if (where.lastIndexOf(what) == -1) {
			return where;
		}
		// Keeps what precedes the last occurrence: cutEnding("/", "a/b/c") gives "a/b"; an empty
		// what finds index length and returns where unchanged.
		return where.substring(0, where.lastIndexOf(what));
	}

	public static String maskSymbol(String symbol, String maskSymbol, String s) {
		// Existing mask symbols are doubled before symbol is rewritten into the mask symbol, so
		// the two replacements must run in this order.
		return s.replace(maskSymbol, maskSymbol + maskSymbol).replace(symbol, maskSymbol);
	}

	public static String unmaskSymbol(String symbol, String maskSymbol, String s) {
		return s.replace(maskSymbol, symbol).replace(symbol + symbol, maskSymbol);
	}

	/**
	 * NB: Здесь replacer принимает не всю вхождение паттерна, а только его
	 * часть из группы
	 */
	public static String replace(String line, String regex, IReplacer replacer) {
		StringBuilder sb = new StringBuilder();
		int lastPos = 0;
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(line);
		while (matcher.find()) {
			sb.append(line.substring(lastPos, matcher.start()));
			// The regex must have capture group 1; the replacer receives its bounds, and any text
			// of the match outside the group is not kept unless the replacer returns it. For
			// "\$\{(\w+)\}" on "a${x}b", it gets 3 and 4 and its result replaces "${x}".
			sb.append(replacer.replace(line, matcher.start(1), matcher.end(1)));
			lastPos = matcher.end();
		}
		// Text after the last match, or the whole line when nothing matched, is copied unchanged.
		if (lastPos < line.length()) {
			sb.append(line.substring(lastPos));
		}
		return sb.toString();
	}

	public static String intToString(int n, int minDigitCount) {
		String s = Integer.toString(n);
		// Negative numbers are returned unpadded; intToString(7, 3) gives "007".
		if (n < 0)
			return s;
		for (; s.length() < minDigitCount;)
			s = "0" + s;
		return s;
	}

	public static String capitalizeFirstLetter(String text) {
		if (Strings.isEmpty(Strings.trim(text))) {
			return text;
		}
		char[] chars = text.toCharArray();
		// Upper-cases the first letter wherever it is, so "  1abc" becomes "  1Abc"; null or blank
		// text is returned as it came.
		for (int i = 0; i < chars.length; i++) {
			char ch = chars[i];
			if (Character.isLetter(ch)) {
				chars[i] = Character.toUpperCase(ch);
				break;
			}
		}
		return new String(chars);
	}

	public static final int getUTFLength(String s) {
		return toBytes(s).length;
	}

	/** Увеличивает последний символ строки/паттерна на 1 */
	public static final String getPatternEnd(String s) {
		int idx = s.length() - 1;
		return s.substring(0, idx) + ((char) (s.charAt(idx) + 1));
	}

	public static final boolean isLong(String s) {
		try {
			// parseLong accepts a leading sign, rejects spaces and values outside the long range,
			// and throws NumberFormatException on null, so all of these give false.
			Long.parseLong(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static final boolean isDateTime(String s, String fmt) {
		try {
			// A new formatter on each call means no SimpleDateFormat instance is shared between
			// threads. Strict parsing rejects out-of-range fields, but parse(String) may stop
			// before the end, so text after a valid value does not make it fail.
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(fmt);
			f.setLenient(false);
			return f.parse(s) != null;
		} catch (java.text.ParseException e) {
			return false;
		}
	}

	public static final boolean isDate(String s) {
		return isDateTime(s, "yyyy.MM.dd");
	}

	public static final boolean isTime(String s) {
		return isDateTime(s, "HH:mm:ss");
	}

	public static final String normalizeDateTime(String s, String fmt) {
		try {
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(fmt);
			// если лениентен (по умолчанию), то нормализует 13 24:60:64 в 14:04
			f.setLenient(false);
			java.util.Date d = f.parse(s);
			if (d == null)
				return null;
			// Formatting the parsed value gives the canonical form: with "HH:mm:ss", "1:2:3"
			// becomes "01:02:03".
			return f.format(d);
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	public static final Date getDateTime(String s, String fmt) {
		try {
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(fmt);
			// если лениентен (по умолчанию), то нормализует 13 24:60:64 в 14:04
			f.setLenient(false);
			return f.parse(s);
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	public static int count(String str, char c) {
		int cnt = 0;
		int n = -1;
		// Each search starts one past the previous hit, so count("a,b,,c", ',') is 3.
		while ((n = str.indexOf(c, n + 1)) != -1)
			cnt++;
		return cnt;
	}

	public static String commonPrefix(String trimmedValue, String value) {
		int pos = 0;
		// Stops at the first differing position or the end of the shorter string: ("abcx", "abcy")
		// gives "abc".
		while (pos < trimmedValue.length() && pos < value.length() && trimmedValue.charAt(pos) == value.charAt(pos))
			pos++;
		return trimmedValue.substring(0, pos);
	}

	/**
	 * форматирует лонг в строку шестнадцатиричной записи с заданной минимальной
	 * длиной
	 */
	public static String toHexString(long l, int size) {
		if (size <= 0 || size > 16) {
			throw new IllegalArgumentException("size <= 0 || size > 16");
		}

		String s = Long.toHexString(l).toUpperCase();
		// ZEROS[k] holds k zeros, so toHexString(255, 4) pads "FF" to "00FF". Negative values
		// already print as 16 two's-complement digits and get no padding, and size at most 16
		// keeps the index within the table.
		return s.length() >= size ? s : ZEROS[size - s.length()] + s;
	}

	public static boolean isWord(String s) {
		for (int i = 0; i < s.length(); ++i) {
			// An empty string has no non-letter, so it counts as a word.
			if (!Character.isLetter(s.charAt(i)))
				return false;
		}
		return true;
	}

	public static final String[] ZEROS = { "", "0", "00", "000", "0000", "00000", "000000", "0000000", "00000000",
			"000000000", "0000000000", "00000000000", "000000000000", "0000000000000", "00000000000000",
			"000000000000000", "0000000000000000" };

	public static List<String> pair(String s1, String s2) {
		ArrayList<String> list = new ArrayList<String>(2);
		list.add(s1);
		list.add(s2);
		return list;
	}

	public static String toString(Exception e) {
		final StringWriter writer = new StringWriter();
		final PrintWriter pw = new PrintWriter(writer);
		e.printStackTrace(pw);
		return writer.toString();
	}

	/** Возвращает true, если каждый символ есть UpperCase */
	public static boolean isUpperCase(String s) {
		char[] word = s.toCharArray();
		for (char ch : word) {
			// Digits, spaces and punctuation are not upper case, so any of them gives false; an
			// empty string gives true.
			if (!Character.isUpperCase(ch))
				return false;
		}
		return true;
	}

	public static String trimToBytes(String s, String encoding, int maxLength) throws UnsupportedEncodingException {
		int bytes = 0;
		for (int i = 0; i < s.length(); i++) {
			// Each char is encoded alone and the result is the longest prefix within maxLength
			// bytes: in UTF-8, "aé" with maxLength 2 reaches 3 at 'é' and returns "a".
			bytes += String.valueOf(s.charAt(i)).getBytes(encoding).length;
			if (bytes > maxLength) {
				return s.substring(0, i);
			}
		}
		return s;
	}

}
