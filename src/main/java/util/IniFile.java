/*
 * Provides static, typed access to settings read from jserv.ini in the working directory. An
 * optional jserv.encrypted.ini takes precedence over it, and in-memory permanent values are the
 * last fallback. A static initializer loads both files and starts a daemon thread that calls load
 * every 30 seconds. load rereads a file only when its modification time has advanced and then
 * notifies the listeners. setProfileString writes the plain table back to jserv.ini at once.
 */
package util;

import com.bratator.util.AbstractThread;
import com.bratator.util.Streams;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 *	Представление ini-файла в виде переменных.
 */
public class IniFile {
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Периодически проверяет обновление файла настроек
	 */
	private static class IniChecker extends AbstractThread {
		//////////////////////////////////////////////////////////////////////////
		public IniChecker(){
			// The thread is named and made a daemon, so it never keeps the JVM alive.
			super("IniFileChecker");
			setDaemon(true);
		}
		//////////////////////////////////////////////////////////////////////////
		int DELAY = 30000; //delay 30 seconds
		//////////////////////////////////////////////////////////////////////////
		public void runInternal() {
			// An interrupt during sleep ends the loop; any other failure from load is swallowed,
			// and printed when DEBUG is set, and checking goes on after the next pause.
			while (true) {
				try {
					// checking -- if file modified
					IniFile.load();
					sleep(DELAY);
				}
				catch(InterruptedException e) {
					break;
				}
				catch(java.lang.Exception e) {
					if (Exception.DEBUG)
						e.printStackTrace();
				}
			}
		}
	}
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Возвращает строковое значение параметра из секции ini-файла
	 */
	public static String getProfileString(final String key, final String defaultValue){
		// Null means no table holds the key, and found values are trimmed, so " abc " returns
		// "abc".
		String value = getProperty(key);
		return value==null?defaultValue:value.trim();
	}
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Возвращает целочисленное значение параметра из секции ini-файла
	 */
	public static int getProfileInt(final String key, final int defaultValue){
		final String value = getProperty(key);
		int result = defaultValue;
		if (value!=null)
			try {
				// The value is parsed untrimmed, so "42" gives 42 while " 42" or "4x" gives the
				// default.
				result = Integer.parseInt(value);
			} catch (NumberFormatException ex) {//keep default
			}
		return result;
	}
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Возвращает значение логического параметра из секции ini-файла
	 */
	public static boolean getProfileBoolean(final String key, final boolean defaultValue){
		final String value = getProperty(key);
		boolean result = defaultValue;
		if (value!=null)
			result = "true".equalsIgnoreCase(value);
		return result;
	}
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Записывает значение в ini-файл и сохраняет его
	 */
	public static void setProfileString(final String key, final String value) {
		// Only the plain table is changed and saved, so a key that is also in the encrypted table
		// still reads the encrypted value.
		properties_.put(key, value);
		save();
	}
	//////////////////////////////////////////////////////////////////////////////
	public static void setPermanentProperty(final String key, final String value) {
		// Permanent values are never saved and are read only when neither file table has the key.
		permanentProperties_.put(key, value);
	}
	//////////////////////////////////////////////////////////////////////////////
	public static String getStringProperty(final String key, final String defaultValue) {
		String value = getProperty(key);
		return value == null? defaultValue: value.trim();
	}
	//////////////////////////////////////////////////////////////////////////////
	public static long getLongProperty(final String key, final long def){
		final String value = getProperty(key);
		long result = def;
		if (value!=null)
			try {
				result = Long.parseLong(value);
			} catch (NumberFormatException ex) {//keep default
			}
		return result;
	}
	//////////////////////////////////////////////////////////////////////////////
	public static int getIntProperty(final String key, final int def){
		final String value = getProperty(key);
		int result = def;
		if (value!=null)
			try {
				result = Integer.parseInt(value);
			} catch (NumberFormatException ex) {//keep default
			}
		return result;
	}
	//////////////////////////////////////////////////////////////////////////////
	private static String getProperty(final String key) {
		// Lookup order is the encrypted table, then the plain file, then permanent values, so if
		// all three hold "port" the encrypted value wins. When no encrypted file existed at
		// startup, that table's containsKey always returns false and the table is skipped.
		if (protectedProperties_.containsKey(key))
			return protectedProperties_.getProperty(key);
		else if (properties_.containsKey(key))
			return properties_.getProperty(key);
		else
			return permanentProperties_.getProperty(key);
	}
	//////////////////////////////////////////////////////////////////////////////
	private static long lastFileStamp_;
	private static java.io.File file_;
	private static long lastProtectedFileStamp_;
	private static java.io.File encryptedFile_;
	private static final Properties properties_;
	private static Properties protectedProperties_;
	private static final Properties permanentProperties_ = new Properties();
	//////////////////////////////////////////////////////////////////////////////
	private static void save() {
		try {
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(file_);
				properties_.store(os,"");
			}finally{
				if (os != null) {
					os.close();
				}
			}		
		}
		catch (java.lang.Exception e) {
			if (Exception.DEBUG)
				e.printStackTrace();
			throw new RuntimeException("cannot save ini file");
		}
	}
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Прверяет, есть ли изменения в файле и если да,
	 * то перечитывает параметры из файла настроек.
	 */
	private static void load(){
		boolean changed = false;
		try{
			// lastModified returns 0 for a missing file, which never exceeds the initial stamp of
			// 0, so a missing jserv.ini is simply not read.
			long modifiedTime = file_.lastModified();
			if (lastFileStamp_ < modifiedTime){
				lastFileStamp_ = modifiedTime;
				//load from file
				Streams.withCloseable(new FileInputStream(file_), new Streams.CloseableProcessor() {
					public void process(final Closeable c) throws IOException {
						// Properties.load adds to the existing table, so changed keys are replaced
						// but keys deleted from the file remain.
						properties_.load((java.io.InputStream)c);
					}
				});
				changed = true;
			}
			// A positive stamp means the encrypted file existed at startup; otherwise it is never
			// checked.
			if (lastProtectedFileStamp_ > 0) {
				if (encryptedFile_.exists()) {
					modifiedTime = encryptedFile_.lastModified();
					if (lastProtectedFileStamp_ < modifiedTime){
						lastProtectedFileStamp_ = modifiedTime;
						//load from file
						FileInputStream is = new FileInputStream(encryptedFile_);
						try {
							protectedProperties_.load(is);
						} finally {
							is.close();
						}
						changed = true;
					}
				} else {
					// Once the encrypted file has disappeared, its values are dropped and lookups
					// fall through to the plain file.
					protectedProperties_.clear();
				}
			}
			// Listeners run on the thread that called load while the set is locked, so adding or
			// removing a listener waits until they finish.
			if (changed) synchronized(listeners_) {
				for (IIniFileChangeListener listener : listeners_) {
					listener.iniFileChanged();
				}
			}
		}catch(java.lang.Exception e){
			if (Exception.DEBUG)
				e.printStackTrace();
			throw new RuntimeException("cannot read ini file");
		}
	}
	//////////////////////////////////////////////////////////////////////////////
	public static interface IIniFileChangeListener {
		public void iniFileChanged();
	}
	//////////////////////////////////////////////////////////////////////////////
	private static final Set<IIniFileChangeListener> listeners_ = new HashSet<IIniFileChangeListener>();
	//////////////////////////////////////////////////////////////////////////////
	public static void addListener(final IIniFileChangeListener listener) {
		synchronized (listeners_) {
			listeners_.add(listener);
		}
	}
	public static void removeListener(final IIniFileChangeListener listener) {
		synchronized (listeners_) {
			listeners_.remove(listener);
		}
	}
	//////////////////////////////////////////////////////////////////////////////
	static {
		//checker is a daemon thread, so do not need to dereferance it
		properties_ = new Properties();
		try {
			// reading ini profile file
			file_ =
				new java.io.File(System.getProperty("user.dir"), "jserv.ini");
			encryptedFile_ =
				new java.io.File(System.getProperty("user.dir"), "jserv.encrypted.ini");
			// With the encrypted file present, its contents are read through EncryptedProperties.
			// Otherwise an empty table whose load and containsKey do nothing is used, and a stamp
			// of -1 keeps load from checking it.
			if (encryptedFile_.exists()) {
				protectedProperties_ = new EncryptedProperties();
				FileInputStream is = new FileInputStream(encryptedFile_);
				try {
					protectedProperties_.load(is);
				} finally {
					is.close(); 
				}
				lastProtectedFileStamp_ = encryptedFile_.lastModified();
			} else {
				lastProtectedFileStamp_ = -1;
				protectedProperties_ = new Properties() {
					@Override
					public synchronized void load(java.io.InputStream inStream)
							throws IOException {
					}
					@Override
					public synchronized boolean containsKey(Object key) {
						return false;
					}
				};
			}
			// listeners_ and permanentProperties_ are declared above this block, and static
			// initializers run in textual order, so both exist when this first load runs.
			load();
			// The checker calls load right away and finds nothing new unless a file changed in
			// between.
			new IniChecker().start();
		}
		catch (java.lang.Exception e) {
			// Errors are only printed, so the class stays usable with whatever tables were set up;
			// if load failed, the checker is never started.
			e.printStackTrace();
		}
	}
	//////////////////////////////////////////////////////////////////////////////
	public IniFile() {
		//ensures static initialization and rereads the file if it changed
		load();
	}
}
