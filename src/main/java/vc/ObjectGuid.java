/*
 * An immutable object identifier that checks its string form when created. Instances come from
 * fromString for existing identifiers or from createNewObjectGuid for new ones. Two instances are
 * equal when their strings are equal, and the string is also the hash and the text form.
 */
package vc;

import com.bratator.testing.SequenceGenerator;
import com.bratator.util.Strings;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Object GUID: "o-" followed by a UID from {@link com.bratator.testing.SequenceGenerator}
 * with ':' replaced by '-', or "o-1" for the stream root object.
 */
public class ObjectGuid implements Serializable{
    public static final String PREFIX = "o-";
    private static final String STREAM_ROOT_GUID = "o-1";

    /**
     * The constructor is private, so every instance comes through fromString or
     * createNewObjectGuid and has passed isObjectGuid. A string that fails the check throws
     * IllegalArgumentException.
     */
    private ObjectGuid(String string) {
        if ( ! isObjectGuid(string)) {
            throw new IllegalArgumentException("wrong object GUID: " + string);
        }
        string_ = string;
    }

    public String asString() {
        return string_;
    }

    public static ObjectGuid fromString(String guidString) {
        return new ObjectGuid(guidString);
    }

    public static ObjectGuid createNewObjectGuid() {
        String guid = SequenceGenerator.getNextUid("objectGuids");
        // Colons in the generated uid become hyphens because the pattern does not allow ':'.
        return new ObjectGuid(PREFIX + guid.replace(':', '-'));
    }

    public int hashCode() {
        return string_.hashCode();
    }

    public boolean equals(Object obj) {
        // instanceof makes a null argument return false.
        if ( ! (obj instanceof ObjectGuid)) {
            return false;
        }
        ObjectGuid that = (ObjectGuid)obj;
        return string_.equals(that.string_);
    }

    public String toString() {
        return asString();
    }

    /**
     * The pattern needs at least three hex groups, with a hyphen before the last one, after "o-".
     * "o-ab-12" matches, while "o-1" and uppercase hex do not.
     */
    public static boolean isObjectGuid(String string) {
        // it's important for root object with guid "o-1" and standard format otherwise
        return Strings.hasContent(string)
               && (STREAM_ROOT_GUID.equals(string) || GUID_REGEXP.matcher(string).matches());
    }

    /**
     * The root string is accepted by the equals check before the pattern is used. This matters
     * because GUID_REGEXP is declared below and is still null while this initializer runs.
     */
    public static final ObjectGuid STREAM_ROOT = ObjectGuid.fromString(STREAM_ROOT_GUID);

    private String string_;
    private static final Pattern GUID_REGEXP = Pattern.compile("^o--?[a-f0-9]+-?[a-f0-9]+--?[a-f0-9]+$");
}
