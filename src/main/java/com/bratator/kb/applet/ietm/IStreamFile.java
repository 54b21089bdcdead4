package com.bratator.kb.applet.ietm;

import com.bratator.util.InputStream;

/**
 * Нужен для реализации различных способов получения файла
 */
public interface IStreamFile
{
	InputStream getInputStream();
	/**
	 * Закрыть поток. реализация в зависимости от механизма получения потока
	 */
	void close();
}
