package com.bratator.util;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.Map;

import util.CommandLineParser;
import util.StreamGobbler;

/**
 * Выполнение внешней программы
 *
 */
public class Exec
{
	/**
	 * Результат выполнения внешней программы
	 *
	 */
	public static class Result
	{
		/**
		 * Код возврата
		 * @return код
		 */
		public int getExitCode(){ return exitCode_; }

		/**
		 * Возвращает вывод программы
		 * @return вывод
		 */
		public String getOut(){ return out_; }

		/**
		 * Возвращает ошибки программы
		 * @return ошибки
		 */
		public String getError(){ return error_; }

		/**
		 * Конструктор
		 * @param exitCode код возврата
		 * @param out вывод
		 * @param error ошибки
		 */
		public Result(int exitCode, String out, String error)
		{
			exitCode_ = exitCode;
			out_ = out;
			error_ = error;
		}

		private int exitCode_;
		private String out_;
		private String error_;
	}


	/**
	 * Создает новый Exec объект по переданной командной строке
	 * @param command командная строка
	 * @param quoteBySlash признак экранирования символов командной строки
	 */
	public Exec(String command, boolean quoteBySlash)
	{
		this(command, quoteBySlash, 128 * 1024);
	}

	/**
	 * Создает новый Exec объект по переданной командной строке
	 * @param command командная строка
	 * @param quoteBySlash признак экранирования символов командной строки
	 * @param streamGobblerLimit ограничение объема вывода программы
	 */
	public Exec(String command, boolean quoteBySlash, int streamGobblerLimit)
	{
		CommandLineParser parser = new CommandLineParser();
		cmdarray_ = parser.parse(command, quoteBySlash);
		quoteBySlash_ = quoteBySlash;
		gobblersLimit_ = streamGobblerLimit;
	}

	/**
	 * Запускает программу в фоновом режиме
	 */
	public void run()
	throws IOException
	{
		run(Collections.<String, String>emptyMap());
	}

	/**
	 * Запускает программу в фоновом режиме, заменяя перед
	 * запуском плейсхолдеры на значения в переданной Map-е
	 * @param placeholders плейсхолдеры
	 */
	public void run(Map<String, String> placeholders)
	throws IOException
	{
		run(placeholders, null);
	}

	/**
	 * Запускает программу в фоновом режиме, заменяя перед
	 * запуском плейсхолдеры на значения в переданной Map-е
	 * и указанием каталога, в котором запускается процесс
	 * @param placeholders плейсхолдеры
	 * @param dir рабочий каталог процесса
	 */
	public void run(Map<String, String> placeholders, File dir)
	throws IOException
	{
		exec(placeholders, dir);
	}

	/**
	 * Запускает программу в фоновом режиме, дожидается ее завершения и возвращает
	 * @return результат выполнения
	 */
	public Result runAndWait()
	throws IOException
	{
		return runAndWait(Collections.<String, String>emptyMap());
	}

	/**
	 * Запускает программу в фоновом режиме, заменяя перед
	 * запуском плейсхолдеры на значения переданной Map-е,
	 * дожидается ее завершения и возвращает результат выполнения
	 * @param placeholders плейсхолдеры
	 * @return результат выполнения
	 */
	public Result runAndWait(Map<String, String> placeholders)
	throws IOException
	{
		return runAndWait(placeholders, null);
	}

	/**
	 * Запускает программу в фоновом режиме, заменяя перед
	 * запуском плейсхолдеры на значения переданной Map-е,
	 * а также указанием каталога, в котором запускается процесс, дожидается
	 * ее завершения и возвращает результат выполнения
	 * @param placeholders  плейсхолдеры
	 * @param dir рабочий каталог процесса
	 * @return результат выполнения
	 */
	public Result runAndWait(Map<String, String> placeholders, File dir)
	throws IOException
	{
		Process process = exec(placeholders, dir);

		StreamGobbler errorsGobbler = createStreamGobbler(process.getErrorStream());
		StreamGobbler outputGobbler = createStreamGobbler(process.getInputStream());

		process.getOutputStream().close();

		int exitValue;

		try
		{
			exitValue = process.waitFor();
			process.destroy();

			synchronized(errorsGobbler)
			{
				while(errorsGobbler.isAlive())
					errorsGobbler.wait(1000);
			}

			synchronized(outputGobbler) 
			{
				while(outputGobbler.isAlive())
					outputGobbler.wait(1000);
			}
		}
		catch(InterruptedException e)
		{
			process.destroy();
			Thread.currentThread().interrupt();
			InterruptedIOException ex = new InterruptedIOException("Interrupted while waiting for process");
			ex.initCause(e);
			throw ex;
		}

		return new Result(exitValue, outputGobbler.getText(), errorsGobbler.getText());
	}

	/**
	 * Формирует командную строку запуска программы
	 * @return командная строка запуска программы
	 */
	public String buildCommandLine()
	{
		return buildCommandLine(Collections.<String, String>emptyMap());
	}

	/**
	 * Формирует командную строку запуска программы, заменяя плейсхолдеры
	 * на значения переданной Map-е
	 * @param placeholders плейсхолдеры
	 * @return командная строка запуска программы
	 */
	public String buildCommandLine(Map<String, String> placeholders)
	{
		StringBuilder res = new StringBuilder();
		String[] cmdarray = replace(placeholders);
		for(int i = 0 ; i < cmdarray.length; i++)
		{
			String argument = cmdarray[i];
			res.append(quoteArgument(argument));
			if(i + 1 < cmdarray.length)
				res.append(' ');
		}
		return res.toString();
	}

	private StreamGobbler createStreamGobbler(java.io.InputStream stream)
	{
		StreamGobbler input = new StreamGobbler(stream, null, gobblersLimit_);
		return input;
	}
	
	private Process exec(Map<String, String> placeholders, File dir)
	throws IOException
	{
		String os = System.getProperty("os.name").toLowerCase();
		if (os.contains("windows")) {
			// Командная строка передается через переменную окружения и раскрывается интерпретатором cmd
			String varName = "SSF_ARG";

			ProcessBuilder processBuilder = new ProcessBuilder("cmd", "/C", String.format("%%%s%%", varName));
			Map<String, String> environment = processBuilder.environment();
			String commandLine = buildWindowsCommandLine(placeholders);
			environment.put(varName, commandLine);
			processBuilder.directory(dir);

			return processBuilder.start();
		} else {
			return Runtime.getRuntime().exec(replace(placeholders), null, dir);
		}
	}

	private String buildWindowsCommandLine(Map<String, String> placeholders)
	{
		StringBuilder res = new StringBuilder();
		for(int i = 0; i < cmdarray_.length; i++)
		{
			String template = cmdarray_[i];
			String argument = replace(template, placeholders);
			if(argument.equals(template))
				res.append(quoteArgument(argument));
			else
				res.append(quoteWindowsArgument(argument));
			if(i + 1 < cmdarray_.length)
				res.append(' ');
		}
		return res.toString();
	}

	private static String quoteWindowsArgument(String argument)
	{
		boolean needsQuotes = argument.isEmpty();
		for(int i = 0; i < argument.length() && !needsQuotes; i++)
			needsQuotes = CMD_SPECIAL_CHARS.indexOf(argument.charAt(i)) != -1;
		if(!needsQuotes)
			return argument;
		return '"' + argument.replace("\"", "\"\"") + '"';
	}

	private static final String CMD_SPECIAL_CHARS = " \t&|<>^()%!\"";

	private String[] replace(Map<String, String> placeholders)
	{
		String[] cmdarray = (String[])cmdarray_.clone();
		for(int i = 0; i < cmdarray.length; i++)
			cmdarray[i] = replace(cmdarray[i], placeholders);
		return cmdarray;
	}

	private static String replace(String s, Map<String, String> placeholders)
	{
		for(Map.Entry<String, String> placeholder : placeholders.entrySet())
			s = Strings.replace(s, placeholder.getKey(), placeholder.getValue());
		return s;
	}

	private String quoteArgument(String argument)
	{
		if(argument.indexOf(' ') == -1)
			return quoteArgumentQuote(argument);
		
		if(quoteBySlash_)
			return '\'' + quoteArgumentQuote(argument) + '\'';
		
		return '"' + quoteArgumentQuote(argument) + '"';
	}

	private String quoteArgumentQuote(String argument)
	{
		if(quoteBySlash_)
			return argument.replace("\'", "\\'");
		
		return argument.replace("\"", "\"\"");
	}

	private String[] cmdarray_;
	private boolean quoteBySlash_;
	private int gobblersLimit_;
}
