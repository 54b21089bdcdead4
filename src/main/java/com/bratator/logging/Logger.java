/*
 * Named logger wrapper whose methods forward to the JDK logger of the same name. Wrappers are
 * cached per name in a map behind a read-write lock, so repeated lookups return the stored
 * instance. Class initialisation first makes sure the XML configuration has been loaded. It then
 * installs a process-wide handler that also logs uncaught thread exceptions to the root logger.
 */
package com.bratator.logging;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Handler;
import java.util.logging.Level;

public class Logger {
    /**
     * On a miss, wraps the JDK logger for the name and stores the wrapper so later calls return
     * it.
     */
    public static Logger getLogger(String name) {
        Logger logger = storage_.getLogger(name);
        if (logger != null)
            return logger;
        logger = new Logger(java.util.logging.Logger.getLogger(name));
        storage_.putLogger(name, logger);
        return logger;
    }

    /**
     * Every logging method forwards unchanged, so the JDK logger's level, filter and handlers from
     * the configuration decide what is written.
     */
    public void log(Level level, String msg) {
        logger_.log(level, msg);
    }

    public void log(Level level, String msg, Throwable thrown) {
        logger_.log(level, msg, thrown);
    }

    public void entering(String sourceClass, String sourceMethod) {
        logger_.entering(sourceClass, sourceMethod);
    }

    public void entering(String sourceClass, String sourceMethod, Object param1) {
        logger_.entering(sourceClass, sourceMethod, param1);
    }

    public void entering(String sourceClass, String sourceMethod, Object[] params) {
        logger_.entering(sourceClass, sourceMethod, params);
    }

    public void exiting(String sourceClass, String sourceMethod) {
        logger_.exiting(sourceClass, sourceMethod);
    }

    public void exiting(String sourceClass, String sourceMethod, Object result) {
        logger_.exiting(sourceClass, sourceMethod, result);
    }

    public void throwing(String sourceClass, String sourceMethod, Throwable thrown) {
        logger_.throwing(sourceClass, sourceMethod, thrown);
    }

    public void severe(String msg) {
        logger_.severe(msg);
    }

    public void warning(String msg) {
        logger_.warning(msg);
    }

    public void info(String msg) {
        logger_.info(msg);
    }

    public void config(String msg) {
        logger_.config(msg);
    }

    public void fine(String msg) {
        logger_.fine(msg);
    }

    public void finer(String msg) {
        logger_.finer(msg);
    }

    public void finest(String msg) {
        logger_.finest(msg);
    }

    /**
     * Adds to the shared JDK logger, so the handler stays only until the next configuration reload
     * resets handlers.
     */
    public void addHandler(Handler handler) {
        logger_.addHandler(handler);
    }

    public void removeHandler(Handler handler) {
        logger_.removeHandler(handler);
    }

    private Logger(java.util.logging.Logger logger) {
        logger_ = logger;
    }

    /**
     * Name-to-wrapper map; the read lock lets lookups run together while a store waits for
     * exclusive access.
     */
    private static class LoggerStorage {
        public Logger getLogger(String name) {
            readLock_.lock();
            try {
                return loggers_.get(name);
            } finally {
                readLock_.unlock();
            }
        }

        public void putLogger(String name, Logger logger) {
            writeLock_.lock();
            try {
                loggers_.put(name, logger);
            } finally {
                writeLock_.unlock();
            }
        }

        private final Map<String, Logger> loggers_ = new HashMap<String, Logger>();
        private final ReadWriteLock lock_ = new ReentrantReadWriteLock();
        private final Lock readLock_ = lock_.readLock();
        private final Lock writeLock_ = lock_.writeLock();
    }

    /**
     * Declared before the static block, so it is initialised first in textual order.
     */
    private static final LoggerStorage storage_ = new LoggerStorage();
    private final java.util.logging.Logger logger_;

    static {
        // Forces LogConfiguration's class initialisation, which loads the file and starts the
        // checker. The reload itself then normally finds the stamp unchanged and returns.
        LogConfiguration.reload();
        // The previous default handler is kept and called first; then the throwable is logged as
        // SEVERE on the root logger, named by the empty string.
        final Thread.UncaughtExceptionHandler prevHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                if (prevHandler != null)
                    prevHandler.uncaughtException(t, e);
                Logger logger = getLogger("");
                logger.log(Level.SEVERE, "Unexpected termination of thread " + t.getName(), e);
            }
        });
    }
}
