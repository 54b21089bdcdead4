/*
 * Routes log messages to one wrapped logger and handles fatal errors by logging them, running the
 * installed crash handler and then exiting the JVM. The message and fatal-error methods
 * synchronize on the class, so concurrent fatal reports run one at a time.
 */
package util;

import java.util.logging.Level;

public class Logger {
    private final static com.bratator.logging.Logger LOGGER =  com.bratator.logging.Logger.getLogger("");

    /**
     * Level 1 logs at info, any other level below 6 (including 0 and negative values) logs at
     * fine, and 6 or higher logs at finer.
     */
    public synchronized static void message(int level, char type, String msg) {
        if (level == DBG1_LEVEL) {
            LOGGER.info(msg);
        } else if (level < DBG6_LEVEL) {
            LOGGER.fine(msg);
        } else {
            LOGGER.finer(msg);
        }
    }

    public synchronized static void messageToConsole(String msg) {
        System.out.println(msg);
    }

    public static synchronized void reportFatalErrorAndExit(String msg) {
        reportFatalErrorAndExit(msg, null, true);
    }

    public static synchronized void reportFatalErrorAndExit(Throwable t) {
        reportFatalErrorAndExit(null, t, true);
    }

    public static synchronized void reportFatalErrorAndExit(String msg, Throwable t) {
        reportFatalErrorAndExit(msg, t, true);
    }

    /**
     * The finally block makes the crash handler and System.exit run even if logging throws; the
     * exit status is 1 when restart is true and 0 otherwise.
     */
    public static synchronized void reportFatalErrorAndExit(String msg, Throwable t, boolean restart) {
        try {
            reportError(msg == null ? "Fatal Error" : msg, t);
        } finally {
            crashHandler_.doFinalActions(t);
            System.exit(restart ? 1 : 0);
        }
    }

    public static void reportError(String message, Throwable t) {
        LOGGER.log(Level.SEVERE, message, t);
    }

    public static void reportError(String message) {
        LOGGER.log(Level.SEVERE, message);
    }

    private static ICrashHandler crashHandler_ = ICrashHandler.DEFAULT;

    public static final int DBG1_LEVEL = 1;
    public static final int DBG6_LEVEL = 6;

    public static void setCrashHandler(ICrashHandler handler) {
        crashHandler_ = handler;
    }
}
