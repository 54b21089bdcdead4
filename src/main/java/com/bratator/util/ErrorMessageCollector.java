package com.bratator.util;

import java.util.LinkedList;

/**
 * Собирает сообщения об ошибках
 * 
 */
public class ErrorMessageCollector {
	/**
	 * Добавляет новое сообщение об ошибке
	 * @param errorMessage Сообщение об онибке для добавления
	 */
	public void addErrorMessage(String errorMessage) {
		errors_.addLast(errorMessage);
	}
	
	/**
	 * Добавлет новое сообщение об ошибке включающее в себя сообщение исключения
	 * @param errorMessage Сообщение об онибке
	 * @param error Исключение содержащее сообщение об ошибке и стек вызовов
	 */
	public void addErrorMessage(String errorMessage, Throwable error) {
		if(util.Exception.DEBUG)
			error.printStackTrace();
		errors_.addLast(errorMessage + ": " + error.getMessage());
	}

	/**
	 * Добавлет новое сообщение об ошибке включающее в себя сообщение исключения
	 * @param errorMessage Сообщение об онибке
	 * @param error Исключение содержащее сообщение об ошибке и стек вызовов
	 */
	public void addErrorMessageToHead(String errorMessage, Throwable error) {
		if(util.Exception.DEBUG)
			error.printStackTrace();
		errors_.addFirst(errorMessage + ": " + error.getMessage());
	}
	
	/**
	 * Добавлет новое сообщение об ошибке
	 * @param error Исключение содержащее сообщение об ошибке и стек вызовов
	 */
	public void addErrorMessage(Throwable error) {
		if(util.Exception.DEBUG)
			error.printStackTrace();
		errors_.addLast(error.getMessage());
	}

	
	/**
	 * Добавлет новое сообщение об ошибке в голову списка
	 * @param error Исключение содержащее сообщение об ошибке и стек вызовов
	 */
	public void addErrorMessageToHead(Throwable error) {
		if(util.Exception.DEBUG)
			error.printStackTrace();
		errors_.addFirst(error.getMessage());
	}

	
	/**
	 * Формирует строку содержащую все сообщения об ошибке через двойной возврат каретки
	 * @return Строку с сообщениями об ошибке
	 */
	public String getErrorMessage() {
		return Strings.join("\r\n\r\n", errors_.iterator());
	}

	/**
	 * Признак наличия сообщений об ошибке
	 * @return true если нет сообщений об ошибке, в противном случае метод возвращает false
	 */
	public boolean isEmpty() {
		return errors_.isEmpty();
	}
	
	private LinkedList<String> errors_ = new LinkedList<String>();
}
