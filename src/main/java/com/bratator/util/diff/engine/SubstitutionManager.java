/*
 * Loads regex substitutions from an XML file and applies them to strings. It keeps one shared
 * instance, rebuilt when the path changes or the file's modification time passes the recorded one.
 * Each substitution pairs a search-for pattern with replace-with text, and substitute runs them in
 * file order, each on the previous output. The static fields are updated without locking.
 */
package com.bratator.util.diff.engine;

import com.bratator.util.Strings;
import com.bratator.util.UTF8;
import com.bratator.util.xml.XmlElementNode;
import com.bratator.util.xml.XmlException;
import com.bratator.util.xml.XmlLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SubstitutionManager {

    public static SubstitutionManager instance(String filePath) {
        // A null or empty path means substitutions.xml in the working directory given by user.dir.
        filePath = checkPath(filePath);
        File file = new File(filePath);
        // File.lastModified returns 0 for a missing file, so a file created later carries a newer
        // stamp and triggers a reload.
        long lastModified = file.lastModified();
        if (instance_ == null || lastFileStamp_ < lastModified || !Strings.equalStrings(filePath_, filePath)) {
            // The stamp is recorded before parsing. A file that fails to parse is read again on
            // each call while instance_ is null; otherwise not until it changes, and instance_
            // keeps its previous value.
            filePath_ = filePath;
            lastFileStamp_ = lastModified;
            Reader in = null;
            try {
                in = new InputStreamReader(new FileInputStream(file), UTF8.getDecoder());
                instance_ = new SubstitutionManager(in);
            } catch (FileNotFoundException e) {
                // A missing file is not an error: it yields a manager with no substitutions, which
                // isEmpty reports.
                instance_ = new SubstitutionManager();
            } finally {
                try {
                    // The reader is closed on every path, including a parse failure whose
                    // RuntimeException still leaves instance().
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return instance_;
    }

    public boolean isEmpty() {
        return substitutions_.isEmpty();
    }

    public String substitute(String s) {
        // A later pattern sees text that earlier ones have already changed.
        for (Iterator i = substitutions_.iterator(); i.hasNext();) {
            Substitution substitution = (Substitution)i.next();
            s = substitution.substitute(s);
        }
        return s;
    }

    private static String checkPath(String filePath) {
        if (Strings.isEmpty(filePath)) {
            filePath = System.getProperty("user.dir") + File.separator + FILE;
        }
        return filePath;
    }

    private SubstitutionManager(Reader in) {
        this();
        try {
            XmlElementNode substitutionNodes = XmlLoader.load(in);
            // The root must be named substitutions, and child elements named other than
            // substitution are skipped.
            if (!"substitutions".equals(substitutionNodes.name())) {
                throw new RuntimeException("Bad root element type");
            }
            for (Iterator i = substitutionNodes.childElements(); i.hasNext(); ) {
                XmlElementNode substitutionNode = (XmlElementNode)i.next();
                if ("substitution".equals(substitutionNode.name())) {
                    substitutions_.add(new Substitution(substitutionNode));
                }
            }
        } catch (XmlException e) {
            throw new RuntimeException("Bad substitution file: " + e.getMessage());
        }
    }

    private SubstitutionManager() {
    }

    private static class Substitution {

        private Substitution(XmlElementNode node) {
            for (Iterator i = node.childElements(); i.hasNext(); ) {
                XmlElementNode childNode = (XmlElementNode)i.next();
                String name = childNode.name();
                String value = childNode.value();
                try {
                    // A repeated tag overwrites the earlier one, and unknown child names are
                    // ignored.
                    if ("search-for".equals(name)) {
                        re_ = Pattern.compile(value);
                    } else if ("replace-with".equals(name)) {
                        replaceWith_ = value;
                    }
                } catch(PatternSyntaxException e) {
                    throw new RuntimeException("Bad 'search-for' value '"+value +"': "+e.getMessage());
                }
            }
            if (re_ == null) {
                throw new RuntimeException("No tag 'search-for'");
            }
            // Without replace-with, matches are simply deleted.
            if (replaceWith_ == null) {
                replaceWith_ = "";
            }
        }

        public String substitute(String s) {
            // replaceAll treats $ and \ in the replacement as group references and escapes, so a
            // literal dollar sign must be written as \$.
            return re_.matcher(s).replaceAll(replaceWith_);
        }

        private Pattern re_;
        private String replaceWith_;
    }

    private List substitutions_ = new ArrayList();

    private static final String FILE = "substitutions.xml";

    private static SubstitutionManager instance_;
    private static String filePath_ = "";
    private static long lastFileStamp_ = -1;
}
