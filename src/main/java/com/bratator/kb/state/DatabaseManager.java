package com.bratator.kb.state;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.hsqldb.jdbcDriver;

/**
 * @class DatabaseManager
 * 
 * Class used to manage HSQL-database operations
 * 
 *
  */
public class DatabaseManager extends AbstractDatabaseManager {

	/** Current database path */
	private String dbPath_;

	/** Database name postfix */
	static public final String DEFAULT_STORAGE_NAME = ".ssf-ietm-state";

	/**
	 * Creates database manager
	 * @param kbPath path to knowledge base root
	 * @param dbName name of database
	 */
	public DatabaseManager(String kbPath, String dbName) {
		// For example, kbPath "/kb" with the default name gives "/kb/.ssf-ietm-state" where the
		// separator is '/'.
		dbPath_ = kbPath + File.separatorChar + dbName;
	}

	protected Connection createConnection() throws SQLException {
		// Opens an HSQLDB database in file mode at dbPath_, passing no connection properties.
		return jdbcDriver.getConnection("jdbc:hsqldb:file:" + dbPath_, null);
	}
	
	/**
	 * Creates database manager with default IETM progress database name
	 * @param kbPath path to knowledge base root
	 * 
	 * @return DatabaseManager
	 */
	static public IDatabaseManager defaultDb(String kbPath) {
		return new DatabaseManager(kbPath, DEFAULT_STORAGE_NAME);
	}

}
