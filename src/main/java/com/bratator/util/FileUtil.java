package com.bratator.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilites for work with files and file systems
 * 
 */
public class FileUtil
{
	
	/**
	 * Creates a temp file in the default temp folder
	 * @throws IOException if the file cannot be created
	 */
	public static File createTempFile(String prefix, String suffix) throws IOException
	{
		return File.createTempFile(prefix, suffix);
	}
	
	/**
	 * Creates temp file folder in Java's tmp dir
	 */
	public static File createTempFolder(String prefix, String suffix)
	{
		String foldername = System.getProperty("java.io.tmpdir");
		return createTempFolder(new File(foldername), prefix, suffix);
	}
	
	/**
	 * Creates temp file folder in certain dir
	 */
	public static File createTempFolder(File parent, String prefix, String suffix)
	{
		long v = System.currentTimeMillis();
		File folder = new File(parent, prefix + v + suffix);
		while(!folder.mkdir()) {
			if(!folder.exists())
				throw new IllegalStateException("Cannot create temp folder " + folder);
			folder = new File(parent, prefix + (++v) + suffix);
		}
		folder.deleteOnExit();
		return folder;
	}
	
	/**
	 * Return file name from path
	 */
	public static String getFileName(String pathname)
	{
		return new File(pathname).getName();
	}
	
	/**
	 * Returns the text after the last dot, or an empty string if there is no dot
	 */
	public static String getFileExtension(String pathname) {
		String extension = "";
		if(pathname.contains("."))
			extension = pathname.substring(pathname.lastIndexOf('.') + 1);
		return extension;
	}
	
	/**
	 * Returns the parent folder path
	 */
	public static String getFolderPath(String pathname) {
		return new File(pathname).getParent();
	}
	
    public static String titleToFileName(String title, String suffix) {
		if(title != null)
			title = title.replaceAll("\\s+", "");
		if(title == null || title.length() == 0)
			throw new NullPointerException("titleToFileName: title cannot be empty");
		if(!title.endsWith(suffix))
			title += suffix;
		return title;
	}

	/**
	 * Возвращает следующее имя файла для случаев, когда требуется получить файл, не
     * перезаписывающий существующий.
	 * @param filename базовое имя файла
	 * @return следующее имя файла для следующей попытки
	 */
	public static String nextFileName(String filename)
	{
		if(Strings.isEmpty(filename))
			throw new NullPointerException("nextFileName: filename cannot be empty");

		String name;
		String suffix;
		int dotPos = filename.lastIndexOf('.');
		if(dotPos != -1) {
			name = filename.substring(0, dotPos);
			suffix = filename.substring(dotPos);
		} else {
			name = filename;
			suffix = "";
		}
		Pattern pattern = Pattern.compile("^(.*)-(\\d+)$");
		Matcher matcher = pattern.matcher(name);
		if(matcher.matches()) {
			String base = matcher.group(1);
			String number = matcher.group(2);
			long n = Long.parseLong(number);
			++n;
			return base + "-" + n + suffix;
		} else {
			return name + "-1" + suffix;
		}
	}
	
	/**
	 * Возвращает все файлы (рекурсивно) находящиеся внутри {@code dir} папку
	 */
	public static Collection<File> listFiles(File dir) {
		Collection<File> files = new ArrayList<File>();
		listFiles(dir, files);
		return files;
	}
	
	public static void listFiles(File dir, Collection<File> files) {
		if(!dir.isDirectory())
			return;
		
		File[] children = dir.listFiles();
		if(children == null)
			return;
		
		for(File file: children) {
			if(file.isFile())
				files.add(file);
			if(file.isDirectory())
				listFiles(file, files);
		}
	}
	
	/**
	 * Строит имя файла расширяя его расширением, если оно не пустое.
	 * @param name имя файла
	 * @param extension расширение
	 * @return имя файла с расширением
	 */
	public static String makeFileName(String name, String extension) {
		if(!Strings.hasContent(extension) || name == null || name.endsWith('.' + extension))
			return name;
		if(name.endsWith("."))
			return name + extension;
		return name + '.' + extension;
	}
	
	
	/**
	 * Через заданные интервалы времени периодически проверяет указанный файл и при его наличии выполняет указанную команду.
	 * @param file - файл, по которому происходит периодическая проверка
	 * @param runnable - команда, выполняющаяся при наличии файлы
	 * @param delay - задержка между проверками (в миллисекундах)
	 * @return handle whose cancel ends the checks
	 */
	public static ScheduledFuture<?> checkIfFileExists(final File file, final Runnable runnable, long delay) {
		
		Runnable fileExistsChecker = new Runnable() {
			@Override
			public void run() {
				if(file.exists()) {
					runnable.run();
				}
			}
		};
		
		return executor_.scheduleWithFixedDelay(fileExistsChecker, 0, delay, TimeUnit.MILLISECONDS);
	}
	
	// a daemon thread, so that pending checks do not keep the JVM alive
	private static final ScheduledExecutorService executor_ = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r);
		thread.setDaemon(true);
		return thread;
	});

}
