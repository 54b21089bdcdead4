/*
 * Holds shared constants grouped into nested classes. These cover the admin user name and a
 * revision prefix, the root object of a stream, the integer codes for kinds of object change with
 * helpers that sort them into groups, and names of search and traverse schemes. It also holds
 * codes for validation modes and lock types, and a read-only set of stream property names.
 */
package vc;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Const {

    public static final String ADMIN_USER_NAME = "admin";

    public static final String REV_PREFIX = "REV:";

    /**
     * properties for class Stream
     */
    public static class Stream {
        /**
         * stream type
         */
        public static final int STREAM_TYPE_NATIVE = 0;

        /**
         * local IDs for root object
         */
        public static final String ROOT_OBJECT_LOCAL_ID= "1";

        /**
         * GUID for root object
         */
        public static final ObjectGuid ROOT_OBJECT_GUID = ObjectGuid.fromString(ObjectGuid.PREFIX + ROOT_OBJECT_LOCAL_ID);

    }

    /**
     * properties for object changes
     */
    public static class ObjectChange {
        /**
         * The change codes are the distinct integers 0 to 11. The helpers below test a code by
         * comparing it with these constants, so the numbers must stay distinct.
         */
        public static final int NONE = 0;
        public static final int CREATE = 1;
        public static final int INHERIT = 2; // meta marker
        public static final int DELETE = 3;
        public static final int PROPERTY_CHANGE = 4;
        public static final int ADD_DEPENDENCY = 5;
        public static final int REMOVE_DEPENDENCY = 6;
        public static final int PROPERTY_REMOVE = 7;
        public static final int EMPTY = 8;

        public static final int EQUIV_MARKER = 9; // marks equivalent
        public static final int DERIV_MARKER = 10; // marks derivative
        public static final int LABEL = 11;

        /**
         * Returns true only for EQUIV_MARKER (9), DERIV_MARKER (10) and INHERIT (2). INHERIT
         * counts as a marker even though its number sits among the ordinary change codes.
         */
        public static boolean isMarker(int changeType) {
            return (changeType == EQUIV_MARKER) || (changeType == DERIV_MARKER) || (changeType == INHERIT);
        }

        /**
         * Returns true only for CREATE (1) and PROPERTY_CHANGE (4). PROPERTY_REMOVE (7) gives
         * false.
         */
        public static boolean isPropertyChange(int changeType) {
            return (changeType == CREATE) || (changeType == PROPERTY_CHANGE);
        }

        /**
         * Returns true only for ADD_DEPENDENCY (5) and REMOVE_DEPENDENCY (6).
         */
        public static boolean isDependencyChange(int changeType) {
            return (changeType == ADD_DEPENDENCY) || (changeType == REMOVE_DEPENDENCY);
        }
    }

    /**
     * search and traverse scheme constants
     */
    public static class Scheme {
        /**
         * Each scheme constant is a string equal to its own constant name, so these values compare
         * by string content.
         */
        public static final String RESIDENCE = "RESIDENCE";
        public static final String MATERIAL = "MATERIAL";
        public static final String FOLDER_STRUCTURE = "FOLDER_STRUCTURE";
        public static final String DASHBOARD_MATERIAL = "DASHBOARD_MATERIAL";
        public static final String SEARCH_ENTITIES = "SEARCH_ENTITIES";
        public static final String LOCK = "LOCK";

        public static final String LOCK_WITH_ENTITIES = "LOCK_WITH_ENTITIES"; //$NON-NLS-1$

        public static final String UNLOCK = "UNLOCK";

        public static final String CONTEXT_INTEGRITY_CHECKER_REMOVE_SCHEME = "CONTEXT_INTEGRITY_CHECKER_REMOVE_SCHEME";
        public static final String CONTEXT_INTEGRITY_CHECKER_ADDITION_SCHEME = "CONTEXT_INTEGRITY_CHECKER_ADDITION_SCHEME";
        public static final String FILES_AND_FOLDERS_SCHEME = "FILES_AND_FOLDERS_SCHEME";
        public static final String ALL = "ALL";
        
    }

    public static class ValidationMode {
        /**
         * STANDARD is 0 and INTEGRATION is 1.
         */
        public static final int STANDARD = 0;
        public static final int INTEGRATION = 1;
    }

    public static class LockType {
           /**
            * LOCK_NONE is -1. No lock type uses 0.
            */
           public static final int LOCK_NONE = -1;
           public static final int LOCK_EXCLUSIVE = 1;
           public static final int LOCK_ANNOTATION = 2;
       }

    /**
     * The field is final and gets its value once, in the static block below.
     */
    public static final Set<String> STREAM_INTEGRATION_PROPERTIES;

    static {
        HashSet<String> set = new HashSet<String>();
        set.add("templateId");
        set.add("WorkingFoldersRetrievalMode");
        set.add("EditingConsoleRetrievalMode");
        set.add("fragmentNameMaxChars");
        set.add("disableWrapperElementDeclaration");
        // The HashSet can be reached only inside this block, and the unmodifiable view makes add
        // or remove throw UnsupportedOperationException. The contents therefore stay fixed after
        // class initialisation.
        STREAM_INTEGRATION_PROPERTIES = Collections.unmodifiableSet(set);
    }
}
