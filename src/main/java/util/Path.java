/*
 * Holds a path as a list of segments that are joined by a settable separator, which is '/' by
 * default.
 */
package util;

import com.bratator.util.Strings;

import java.util.ArrayList;

public class Path extends ArrayList<String> {
	public void prepend(String element) {
		add(0, element);
	}

	public void advance(String element) {
		add(element);
	}

	public void backtrack() {
		if (!isEmpty()) {
			remove(size() - 1);
		}
	}

	public int count() {
		return size();
	}

	public String toString() {
		return getPath(0, size());
	}

	public String dot() {
		return getPath(0, size());
	}

	public String dotDot() {
		return getPath(0, size() - 1);
	}

	/**
	 * Joins elements from index from up to, but not including, to. An element that
	 * Strings.hasContent rejects adds no text but still gets a separator, and a to at or below
	 * from gives an empty string.
	 */
	public String getPath(int from, int to) {
		StringBuilder result = new StringBuilder();
		boolean needSeparator = false;
		while (from < to) {
			String s = get(from++);
			if (needSeparator) {
				result.append(separator_);
			}
			if (Strings.hasContent(s)) {
				result.append(s);
			}
			needSeparator = true;
		}
		return result.toString();
	}

	/**
	 * Example with '/': '../a/./b/../c' gives [.., a, c]. '.' is skipped, '..' pops only once a
	 * real segment has been added, and the piece after the last separator is added as it is.
	 */
	public void setPath(String path) {
		clear();
		int beg = 0;
		boolean reallyAdvanced = false;
		int end;
		while ((end = path.indexOf(separator_, beg)) != -1) {
			String str = path.substring(beg, end);
			// Moves one character past the match, so the split is exact only for a one-character
			// separator.
			beg = end + 1;
			if ("..".equals(str)) {
				if (reallyAdvanced) {
					backtrack();
				} else {
					advance(str);
				}
			} else if (".".equals(str)) {
				continue;
			} else {
				advance(str);
				reallyAdvanced = true;
			}
		}
		if (beg < path.length()) {
			advance(path.substring(beg));
		}
	}

	public String getSeparator() {
		return separator_;
	}

	public void setSeparator(String separator) {
		separator_ = separator;
	}

	private String separator_ = "/";
}
