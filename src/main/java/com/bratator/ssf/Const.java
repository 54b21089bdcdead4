/*
 * Holds shared string keys and flags for the web layer, with nested interfaces for action names
 * and level keys; it extends the compat constant interface, so code that implements or imports it
 * sees both sets of names. All values here are compile-time constants, so the compiler copies them
 * into every class that uses them, and those classes must be rebuilt when a value changes.
 */
package com.bratator.ssf;

/**
 * Common web application constants
 */
public interface Const
    extends com.bratator.webgui.compat.Const
{
    public final static String
        BLANK_URL = "/siberservlet/blank/blank.html",

        NAME_PROPERTY = "name",
        DATA_PROPERTY = "data",

        NAME = "name",

        LOCKER = "locker",
        READONLY = "readonly",
        READONLY_ANNOTATIONS = "readonly-annotations",
        WEBDAV = "webdav",
        HTTP = "http",

        FILES = "files",
        PREVIEW = "preview",
        EDIT = "edit";

    /**
     * Action.EDIT and the outer EDIT hold the same value "edit" but are separate fields, so
     * changing one leaves the other as it was.
     */
    public interface Action {
        public final static String
            CLICK = "onClick",
            EXPAND = "onExpand",
            GET = "get",
            GET_FILE = "getfile",
            VIEW = "view",
            EDIT = "edit",
            ANNOTATE = "annotate";
    }

    public final static String
        DEFAULT = "DEFAULT",
        STREAMS = "STREAMS",
        STREAM = "STREAM",
        GROUP = "WORKFLOW_GROUP",
        USER = "WORKFLOW_USER",
        FILE = "FILE",
        DEP_FOLDER = "DEP_FOLDER",
        CHANGE = "CHANGE",
        PUBLICATION_GROUPS = "PUBLICATION_GROUPS",
        PUBLICATION_GROUP_CONTAINS = "PUBLICATION_GROUP_CONTAINS",
        PUBLICATION_GROUP_TARGET = "PUBLICATION_GROUP_TARGET",
        CONDITIONAL_SETUP = "CONDITIONAL_SETUP",
        DIMENSIONS = "DIMENSIONS",
        VARIANTS = "VARIANTS",
        REMOTE_ACCOUNTS = "REMOTE_ACCOUNTS",
        REMOTE_ACCOUNT = "REMOTE_ACCOUNT",
        REPLICATION_SUBSCRIPTION = "REPLICATION_SUBSCRIPTION";

    public final static String
        GET_COMMAND = "Get",
        HISTORY_COMMAND = "History",
        LOCK_COMMAND = "Lock",
        UNLOCK_COMMAND = "Unlock",
        ANNOTATION_LOCK_COMMAND = "AnnotationLock",
        CHECK_IN_PUT_DATA_COMMAND = "Check_InPut_Data",
        CHECK_IN_UNLOCK_COMMAND = "Check_InUnlock",
        CHECK_OUT_LOCK_COMMAND = "Check_OutLock",
        CHECK_OUT_GET_DATA_COMMAND = "Check_OutGet_Data";

    public interface Level {
        /**
         * Both level keys start with a double underscore, unlike the other keys in this interface.
         */
        public final static String
            HISTORY_LEVEL = "__ssf_history_level",
            RELATED_TOPICS_LEVEL = "__fkm_related_topics_level";
    }

    public final static String
        STREAM_ID = "stream-id",
        STREAM_NAME = "stream-name",
        OBJECT_ID = "object-id",
        VERSION = "ssf_version_number",
        SYNC_OBJECT = "ssf_sync_object",
        COMMAND = "command";

    public final static String
        CONSOLE_MAIN_WINDOW = "Root",
        OBJECT_TREE = "objectTree",
        OBJECT_TABLE = "objectTable",
        HISTORY_TABLE = "historyTable",
        TOOLBAR_NAME = "ToolBar",
        MENUBAR_NAME = "MenuBar",
        CONSOLE_SWITCH = "consoleSwitch",
        CONSOLE_SWITCH_HTML = "switch.html",
        CONSOLE_TITLE = "consoleTitle",
        CONSOLE_TITLE_HTML = "header.html",
        LOGO = "consoleLogo",
        LOGO_HTML = "logo.html";
    public final static String
        DOCBUILDER_TEMPLATE_ID = "template-id";

    /**
     * Because this is a constant true, branches that test it are settled when callers are
     * compiled, so changing it needs those callers rebuilt.
     */
    public static final boolean IS_WORKFLOW_ENABLED = true;
    public static final String WITHOUT_WORKFLOW = "without_workflow/";
}
