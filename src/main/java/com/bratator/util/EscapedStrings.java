package com.bratator.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Экранирование строк, а также сохранение/загрузка отображения
 * строка-строка в/из текстовую форму
 *
 */
public class EscapedStrings {
	/**
	 * Экранирует строки с помощью стандартных экранирующих
	 * символов <code>\</code> и <code>\n</code>
	 *
	 * @param sb строки будут записаны в этот <code>StringBuilder</code>
	 * @param map экранируемые строки
	 */
	public static void escapeStringsMap(StringBuilder sb, Map<String, String> map) {
		for(Iterator<Map.Entry<String, String>> i = map.entrySet().iterator(); i.hasNext(); ) {
			final Map.Entry<String, String> entry = i.next();
			final String key = entry.getKey();
			final String value = entry.getValue();
			escapeString(sb, key, '\\', '\n');
			sb.append('\n');
			escapeString(sb, value, '\\', '\n');
			sb.append('\n');
		}
	}

	/**
	 * Читает строки, разделенные символом <code>\n</code>, экранированные с помощью <code>\</code>
	 * и заполняет ими переданное <code>Map</code>. Четные строки считаются ключами, а нечетные - значениями.
	 *
	 * @param map <code>Map</code>, в который будет добавлено отображение
	 * @param s строка, которую требуется разобрать
	 * @throws IllegalArgumentException количество строк - нечетное, что не позволяет сделать ключи и значения
	 */
	public static void readStringsMap(Map<String, String> map, String s) {
		List<String> list = readEscapedStrings(s, '\\', '\n');
		
		if(list.isEmpty())
			return;
		
		if(list.size() % 2 != 0)
			throw new IllegalArgumentException("readStringsMap: odd number of strings");
		
		for(Iterator<String> i = list.iterator(); i.hasNext(); ) {
			String key = i.next();
			String value = i.next();
			map.put(key, value);
		}
	}

	/**
	 * Экранирует строку с помощью стандартных экранирующих
	 * символов <code>\</code> и <code>|</code>
	 *
	 * @param sb строка будет записана в этот <code>StringBuilder</code>
	 * @param s экранируемая строка
	 */
	public static void escapeString(StringBuilder sb, String s) {
		escapeString(sb, s, '\\', '|');
	}

	/**
	 * Экранирует строку.
	 *
	 * @param sb строка будет записана в этот <code>StringBuilder</code>
	 * @param s экранируемая строка
	 * @param escapeChar экранирующий символ
	 * @param delimChar разделительный символ
	 */
	public static void escapeString(StringBuilder sb, String s, char escapeChar, char delimChar) {
		final int len = s.length();
		for(int i = 0; i < len; i++) {
			final char ch = s.charAt(i);
			if(delimChar == ch)
				sb.append(escapeChar).append(delimChar);
			else if(escapeChar == ch)
				sb.append(escapeChar).append(escapeChar);
			else
				sb.append(ch);
		}
	}
	
	/**
	 * Разбирает строку, содержащую экранированные строки, разделенные разделительным символом
	 *
	 * @param s разбираемая строка
	 * @param escapeChar экранирующий символ
	 * @param delimChar разделительный символ
	 * @return список разобранных строк
	 */
	public static List<String> readEscapedStrings(String s, char escapeChar, char delimChar) {
		ArrayList<String> result = new ArrayList<String>();
		
		if(Strings.isEmpty(s))
			return result;
		
		StringBuilder sb = new StringBuilder();
		final int len = s.length();
		IState state = NORMAL_STATE;
		for(int pos = 0; pos < len; pos++) {
			final char ch = s.charAt(pos);
			if(escapeChar == ch)
				state = state.processEscape(result, sb, ch);
			else if(delimChar == ch)
				state = state.processDelim(result, sb, ch);
			else
				state = state.processChar(result, sb, ch);
		}
		if(sb.length() > 0)
			result.add(sb.toString());
		return result;
	}
			
	private static class NormalState implements IState {
		
		@Override
		public IState processChar(ArrayList<String> result, StringBuilder sb, char ch) {
			sb.append(ch);
			return this;
		}
		
		@Override
		public IState processEscape(ArrayList<String> result, StringBuilder sb, char ch) {
			return ESCAPE_STATE;
		}

		@Override
		public IState processDelim(ArrayList<String> result, StringBuilder sb, char ch) {
			result.add(sb.toString());
			sb.setLength(0);
			return this;
		}

	}

	private static class EscapeState implements IState {

		@Override
		public IState processChar(ArrayList<String> result, StringBuilder sb, char ch) {
			sb.append(ch);
			return NORMAL_STATE;
		}

		@Override
		public IState processEscape(ArrayList<String> result, StringBuilder sb, char ch) {
			sb.append(ch);
			return NORMAL_STATE;
		}

		@Override
		public IState processDelim(ArrayList<String> result, StringBuilder sb, char ch) {
			sb.append(ch);
			return NORMAL_STATE;
		}

	}

	private interface IState {
		public IState processChar(ArrayList<String> result, StringBuilder sb, char ch);
		public IState processEscape(ArrayList<String> result, StringBuilder sb, char ch);
		public IState processDelim(ArrayList<String> result, StringBuilder sb, char ch);
	};
	
	
	private static final NormalState NORMAL_STATE = new NormalState();
	private static final EscapeState ESCAPE_STATE = new EscapeState();
}
