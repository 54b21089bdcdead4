/*
 * Splits a single tag's text into its element name, attribute names and quoted attribute values.
 * Each next() call finds one token, and content() returns it and drops everything read so far. For
 * that reason content() must follow the next() whose token it reads.
 */
package com.bratator.kb.applet.parsers;

class TagTokenizer
{
	static final int EMPTY = 0;
	static final int END_OF_INPUT = 1;
	static final int ELEMENT_NAME = 2;
	static final int ATTRIBUTE_NAME = 3;
	static final int ATTRIBUTE_VALUE = 4;

	private StringBuffer in_;
	private int cur_;
	private int start_;
	private int st_;
	private int prev_;

	TagTokenizer(String tag)
	{
		in_ = new StringBuffer(tag);
		cur_ = 0;
		st_ = EMPTY;
	}

	int next()
	{
		// The first token after construction, while the previous state is EMPTY, is taken as the
		// element name; later unquoted text is an attribute name ending at '='.
		prev_ = st_;
		try {
			char ch = (char)skipS(more());
			start_ = cur_;

			loop: while (true) {
				switch (ch) {
					case '<':
						ch = (char)skipS(more());
						start_ = cur_;
						continue;
					case '"':
						start_ = cur_ + 1;
						do { ch = more(); } while (ch != '"');
						st_ = ATTRIBUTE_VALUE;
						return st_;
					default:
						if (prev_ == EMPTY) {
							do { ch = more(); } while (!S(ch) && ch != '>');
							st_ = ELEMENT_NAME;
							return st_;
						} else {
							do { ch = more(); } while (S(ch));
							do { ch = more(); } while (ch != '=');
							st_ = ATTRIBUTE_NAME;
							return st_;
						}
				}
			}
		} catch (EndException e) {
			return END_OF_INPUT;
		}
	}

	String content()
	{
		// start_ is one past the token's first character and cur_ one past its delimiter, so the
		// slice drops the delimiter; a leading '/' is stripped, so "</UL>" gives "UL".
		String result = in_.toString().substring(start_ - 1, cur_ - 1);
		String tail = in_.toString().substring(cur_);
		in_ = new StringBuffer(tail);
		cur_ = 0;
		result = result.trim();
		if (result.startsWith("/"))
			result = result.substring(1);
		return result;
	}

	private char more()
		throws EndException
	{
		int c;
		if (cur_ < in_.length())
			c = in_.charAt(cur_++);
		else
			throw new EndException();
		return (char)c;
	}

	private boolean S(int ch)
	{
		return ch == 32 || ch == 10 || ch == 9 || ch == 13;
	}

	private int skipS(int ch)
		throws EndException
	{
		while (S(ch))
			ch = more();
		return ch;
	}
}
