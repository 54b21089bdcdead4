package com.bratator.kb.applet.state;

import com.bratator.kb.KBException;
import com.bratator.kb.state.AbstractDatabaseManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Класс управления БД для веб приложения.
 * 
 * Он используется для управления состоянием web приложения. Подключение к БД
 * для веб приложения берется из JNDI ресурса <b>jdbc/IetmDbStorage</b>
 * в контексте <b>java:/comp/env</b>. Если ресурс недоступен, используется
 * локальная база данных HSQLDB.
 */
public class WebDatabaseManager extends AbstractDatabaseManager {

    public WebDatabaseManager() throws KBException {
        try {
            Context initContext = new InitialContext();
            // Any NamingException leaves dataSource_ null, and createConnection then falls back to
            // the local HSQLDB file database.
            Context envContext  = (Context)initContext.lookup(RESOURCE_ROOT);
            dataSource_ = (DataSource)envContext.lookup(RESOURCE_PATH);
        } catch (NamingException e) {
            // ресурс недоступен - будет использована локальная база
        }
    }

    protected Connection createConnection() throws SQLException {
        if (dataSource_ == null) {
            // With no JNDI data source, each call opens a new connection to the file database.
            // HSQLDB's shutdown=true closes the database when its last connection is closed.
            return DriverManager.getConnection(RESOURCE_URL);
        }
        return dataSource_.getConnection();
    }

    private DataSource dataSource_ = null;

    private final static String RESOURCE_URL  = "jdbc:hsqldb:file:ssf-ietm-state;shutdown=true";
    private final static String RESOURCE_PATH = "jdbc/IetmDbStorage";
    private final static String RESOURCE_ROOT = "java:/comp/env";
}
