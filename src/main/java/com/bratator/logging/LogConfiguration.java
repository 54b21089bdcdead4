/*
 * Applies an XML logging configuration to java.util.logging when the class is first initialised,
 * and reapplies it after the file's modification time changes. The file is logging.xml in the
 * working directory, otherwise beside this class's code source. Each load resets the LogManager,
 * checks for a logging root, and configures one JDK logger per logger element with its level,
 * parent-handler flag, filter and handlers. Filters, formatters and handlers are created
 * reflectively from a class name plus param properties. A daemon thread polls every 30 seconds,
 * and file_, the stored stamp and every load are guarded by lock_.
 */
package com.bratator.logging;

import com.bratator.util.Strings;
import com.bratator.util.xml.XmlElementNode;
import com.bratator.util.xml.XmlException;
import com.bratator.util.xml.XmlLoader;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;

class LogConfiguration {
    /**
     * Argument signatures for the reflective lookups: no arguments, or a single Properties holding
     * the element's params.
     */
    private static final Class[] NO_CLASS_ARGS = {};
    private static final Object[] NO_ARGS = {};
    private static final Class[] PARAMS_CLASS_ARGS = {Properties.class};

    private final static String LOG_CONFIG_FILE = "logging.xml";

    /**
     * Configuration file, chosen once during class initialisation.
     */
    private static File file_;
    /**
     * Modification time seen at the last load attempt; a change in it triggers a reload.
     */
    private static long loadedFileStamp_;
    private static final Object lock_ = new Object();

    static {
        synchronized (lock_) {
            file_ = new File(LOG_CONFIG_FILE);
            if (!file_.exists()) {
                // fall back to the directory containing this class's code source
                URL location = LogConfiguration.class.getProtectionDomain().getCodeSource().getLocation();
                String path;
                try {
                    // toURI decodes escaped characters such as %20 in the location; the raw URL
                    // path is used if the location is not a valid URI.
                    path = location.toURI().getPath();
                } catch (URISyntaxException e) {
                    path = location.getPath();
                }
                // Keeps everything before the last slash. A jar at /opt/app/lib/app.jar gives
                // /opt/app/lib/logging.xml, and a classes directory URL ending in a slash gives a
                // file inside that directory.
                file_ = new File(path.substring(0, path.lastIndexOf('/')) +
                        File.separatorChar + LOG_CONFIG_FILE);
            }
            // Recorded before loading so the first poll does not reload the same file. A missing
            // file reports 0, so creating it later triggers a load.
            loadedFileStamp_ = file_.lastModified();

            // Failures are printed rather than thrown, so class initialisation still completes and
            // the checker still starts.
            try {
                load();
            } catch (Exception e) {
                System.err.println(
                        "Cannot load logging configuration from file '"
                                + LOG_CONFIG_FILE + "'");
                e.printStackTrace();
            }
        }

        new LogConfigurationChecker().start();
    }

    /**
     * Called by the checker thread and from Logger's class initialisation. It does nothing while
     * the modification time equals the stored stamp.
     */
    static void reload() {
        try {
            synchronized (lock_) {
                long lastModified = file_.lastModified();
                if (loadedFileStamp_ == lastModified)
                    return;
                // The stamp is updated before loading, so a file that fails to load is not retried
                // until it is modified again.
                loadedFileStamp_ = lastModified;
                System.out.println("Logging configuration changed");
                load();
            }
        } catch (Exception e) {
            System.err.println(
                    "Logging configuration reload failed from file '"
                            + LOG_CONFIG_FILE + "'");
            e.printStackTrace();
        }
    }

    private LogConfiguration() {
    }

    private static void load() throws XmlException, BadLogConfigurationException {
        // Reset closes and removes every existing handler and clears logger levels, so repeated
        // loads do not stack handlers. A load that fails partway leaves only the loggers
        // configured before the failure.
        LogManager.getLogManager().reset();
        try {
            XmlElementNode loggingNode = XmlLoader.load(file_);
            if (!"logging".equals(loggingNode.name()))
                throw new BadLogConfigurationException("Bad root element type '"
                        + loggingNode.name() + "', expect 'logging'");

            // Children other than logger are ignored, and each logger is applied as soon as it is
            // parsed.
            for (Iterator children = loggingNode.childElements(); children.hasNext();) {
                XmlElementNode childNode = (XmlElementNode) children.next();
                if ("logger".equals(childNode.name()))
                    new LoggerInfo(childNode).configure();
            }
        } catch (IOException e) {
            System.err.println("Cannot read logging configuration file '"
                    + LOG_CONFIG_FILE + "'");
            try {
                LogManager.getLogManager().readConfiguration();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Reads the level attribute, or returns the default when it is absent. Level.parse accepts
     * names such as FINE and integers such as 500; anything else becomes a configuration error.
     */
    private static Level getLevel(XmlElementNode node, Level defaultValue)
            throws BadLogConfigurationException {
        String val = node.attributeValue("level");
        if (val == null)
            return defaultValue;
        try {
            return Level.parse(val.trim());
        } catch (IllegalArgumentException e) {
            throw new BadLogConfigurationException(e);
        }
    }

    /**
     * Settings parsed from one logger element. All of its filters and handlers are created while
     * parsing, before configure applies them.
     */
    private static class LoggerInfo {
        private String name_;
        private Level level_;
        private boolean useParentHandlers_;
        private Filter filter_;
        private Collection<Handler> handlers_;

        public LoggerInfo(XmlElementNode node) throws BadLogConfigurationException {
            name_ = node.attributeValue("name");
            level_ = getLevel(node, Level.INFO);
            // Only the value no, in any case, turns parent handlers off; a missing or other value
            // keeps them.
            useParentHandlers_ = !"no".equalsIgnoreCase(node.attributeValue("useParentHandlers"));
            // Null when the element has no filter child.
            filter_ = new LogFilterInfo(node).configure();
            initHandlers(node);
        }

        /**
         * Looks up or creates the JDK logger of that name and adds the handlers; the reset in load
         * has already removed any earlier ones.
         */
        public java.util.logging.Logger configure() {
            java.util.logging.Logger logger = java.util.logging.Logger.getLogger(name_);
            logger.setLevel(level_);
            logger.setUseParentHandlers(useParentHandlers_);
            if (filter_ != null)
                logger.setFilter(filter_);

            for (Handler handler : handlers_)
                logger.addHandler(handler);

            return logger;
        }

        /**
         * Handlers come from the handler children of an optional handlers element, in document
         * order. Without that element the list stays empty.
         */
        private void initHandlers(XmlElementNode node) throws BadLogConfigurationException {
            handlers_ = new ArrayList();

            XmlElementNode handlersNode = node.findChildByName("handlers");
            if (handlersNode == null)
                return;

            for (Iterator children = handlersNode.childElements(); children.hasNext();) {
                XmlElementNode childNode = (XmlElementNode) children.next();
                if ("handler".equals(childNode.name())) {
                    Handler handler = new LogHandlerInfo(childNode).configure();
                    addHandler(handler);
                }
            }
        }

        private void addHandler(Handler handler) {
            // A null handler is skipped rather than added to the logger.
            if (handler == null)
                return;
            handlers_.add(handler);
        }
    }

    /**
     * Base for elements that name a class in a class attribute and pass their param children to it
     * as Properties.
     */
    private static class LogParametrizedInfo {
        private String className_;
        private Properties params_;

        /**
         * Takes the named child of parentNode. When there is none, the fields stay null and
         * instantiateNewObject returns null.
         */
        public LogParametrizedInfo(String name, XmlElementNode parentNode) throws BadLogConfigurationException {
            this(parentNode.findChildByName(name));
        }

        public LogParametrizedInfo(XmlElementNode node) throws BadLogConfigurationException {
            if (node == null)
                return;

            initClassName(node);
            initParameters(node);
        }

        /**
         * Tries, in order, a public static create(Properties), a public Properties constructor, a
         * public static create() and a public no-argument constructor, and returns the first
         * non-null object. FileHandler and ConsoleHandler are built by the first, SsfFormater only
         * by the last.
         */
        public Object instantiateNewObject() throws BadLogConfigurationException {
            if (Strings.isEmpty(className_))
                return null;

            Class klass = findClass();
            Object obj = createNewObject(klass, PARAMS_CLASS_ARGS, new Object[]{params_});
            if (obj == null)
                obj = createNewObject(klass, NO_CLASS_ARGS, NO_ARGS);
            if (obj != null)
                return obj;
            throw new BadLogConfigurationException("Cannot instantiate class '" + className_ + "'");
        }

        /**
         * The system class loader is tried first, then the thread's context loader; the error
         * keeps the first lookup's exception as its cause.
         */
        private Class findClass() throws BadLogConfigurationException {
            try {
                return ClassLoader.getSystemClassLoader().loadClass(className_);
            } catch (ClassNotFoundException e) {
                try {
                    ClassLoader loader = Thread.currentThread().getContextClassLoader();
                    return loader.loadClass(className_);
                } catch (ClassNotFoundException e1) {
                    throw new BadLogConfigurationException("Class '"
                            + className_ + "' not found", e);
                }
            }
        }

        private static Object createNewObject(Class klass, Class[] parameterTypes, Object[] initArgs) throws BadLogConfigurationException {
            Object obj = createNewObjectWithMethod(klass, "create",
                    parameterTypes, initArgs);
            if (obj == null)
                obj = createNewObjectWithConstructor(klass, parameterTypes, initArgs);
            return obj;
        }

        /**
         * Lookup or access problems return null so the caller tries the next way, while an
         * exception thrown by the constructor itself is reported with its real cause. An abstract
         * class gives InstantiationException and so null.
         */
        private static Object createNewObjectWithConstructor(Class klass,
                Class[] parameterTypes, Object[] initArgs) throws BadLogConfigurationException {
            try {
                Constructor constructor = klass.getConstructor(parameterTypes);
                if (constructor == null)
                    return null;
                if (!Modifier.isPublic(constructor.getModifiers()))
                    return null;
                try {
                    return constructor.newInstance(initArgs);
                } catch (InvocationTargetException e) {
                    throw new BadLogConfigurationException("Cannot construct class '"
                            + klass.getName() + "'", e.getTargetException());
                }
            } catch (NoSuchMethodException e) {
                return null;
            } catch (IllegalAccessException e) {
                return null;
            } catch (IllegalArgumentException e) {
                return null;
            } catch (InstantiationException e) {
                return null;
            }
        }

        /**
         * The method must be public and static and is invoked without a target; getMethod also
         * finds public static methods inherited from superclasses.
         */
        private static Object createNewObjectWithMethod(Class klass,
                String methodName, Class[] parameterTypes, Object[] initArgs) throws BadLogConfigurationException {
            try {
                Method create = klass.getMethod(methodName, parameterTypes);
                if (create == null)
                    return null;
                if (!Modifier.isStatic(create.getModifiers()))
                    return null;
                if (!Modifier.isPublic(create.getModifiers()))
                    return null;
                try {
                    return create.invoke(null, initArgs);
                } catch (InvocationTargetException e) {
                    throw new BadLogConfigurationException(
                            "Cannot invoke method '" + methodName + "' in class '" + klass.getName() + "'", e.getTargetException());
                }
            } catch (NoSuchMethodException e) {
                return null;
            } catch (IllegalAccessException e) {
                return null;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        /**
         * A missing or empty class attribute is an error whose message quotes the whole element.
         */
        private void initClassName(XmlElementNode node)
                throws BadLogConfigurationException {
            className_ = node.attributeValue("class");
            if (Strings.isEmpty(className_))
                throw new BadLogConfigurationException("Empty class name in element '" + node.asString() + "'");
        }

        /**
         * Each param child sets name to value. A repeated name keeps the last value, and other
         * child elements are ignored.
         */
        private void initParameters(XmlElementNode node) {
            params_ = new Properties();

            XmlElementNode paramsNode = node.findChildByName("params");
            if (paramsNode == null)
                return;

            for (Iterator children = paramsNode.childElements(); children.hasNext();) {
                XmlElementNode childNode = (XmlElementNode) children.next();
                if ("param".equals(childNode.name())) {
                    params_.setProperty(childNode.attributeValue("name"),
                            childNode.attributeValue("value"));
                }
            }
        }
    }

    /**
     * Filter from the optional filter child; a class that is not a Filter fails with
     * ClassCastException.
     */
    private static class LogFilterInfo extends LogParametrizedInfo {
        public LogFilterInfo(XmlElementNode parentNode) throws BadLogConfigurationException {
            super("filter", parentNode);
        }

        public Filter configure() throws BadLogConfigurationException {
            return (Filter) instantiateNewObject();
        }
    }

    private static class LogFormatterInfo extends LogParametrizedInfo {
        public LogFormatterInfo(XmlElementNode parentNode) throws BadLogConfigurationException {
            super("formatter", parentNode);
        }

        public Formatter configure() throws BadLogConfigurationException {
            return (Formatter) instantiateNewObject();
        }
    }

    /**
     * Built from the handler element itself, whose class attribute is therefore required, with its
     * own level, filter and formatter.
     */
    private static class LogHandlerInfo extends LogParametrizedInfo {
        private Level level_;
        private Filter filter_;
        private Formatter formatter_;

        public LogHandlerInfo(XmlElementNode node) throws BadLogConfigurationException {
            super(node);

            // The default is ALL, so the handler passes every record that the logger's own level
            // and filter let through.
            level_ = getLevel(node, Level.ALL);
            filter_ = new LogFilterInfo(node).configure();
            formatter_ = new LogFormatterInfo(node).configure();
        }

        public Handler configure() throws BadLogConfigurationException {
            Handler handler = (Handler) instantiateNewObject();
            if (handler == null)
                return null;

            handler.setLevel(level_);
            if (filter_ != null)
                handler.setFilter(filter_);
            // Handlers without a formatter child use SsfFormater, which replaces the handler's own
            // default formatter.
            if (formatter_ != null)
                handler.setFormatter(formatter_);
            else
                handler.setFormatter(new SsfFormater());
            return handler;
        }
    }

    // Periodically reloads the configuration when the file changes
    private static class LogConfigurationChecker extends Thread {
        /**
         * Daemon, so it does not keep the JVM running.
         */
        public LogConfigurationChecker() {
            super("LogConfigurationChecker");
            setDaemon(true);
        }

        @Override
        public void run() {
            // The first check comes 30 seconds after start; interrupting the sleep ends the
            // thread.
            while (true) {
                try {
                    sleep(30 * 1000);
                } catch (InterruptedException e) {
                    return;
                }
                reload();
            }
        }
    }
}
