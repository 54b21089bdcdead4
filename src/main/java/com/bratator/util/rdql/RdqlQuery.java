/*
 * Builds an RDQL query text through a fluent chain: select fixes the columns, where and triplet
 * append (subject predicate object) conditions, withPrefixes changes the namespace put into later
 * <#id> terms, and done returns the same object. One mutable instance stands behind all three
 * interfaces, so every step returns this. build renders SELECT and, only when triplets exist, a
 * WHERE block, passing each term through TemplateText so $name parameters are filled from an
 * expander at build time.
 */
package com.bratator.util.rdql;

import com.bratator.util.Strings;
import com.bratator.util.parse.ParseException;
import com.bratator.util.text.INameToStringExpander;
import com.bratator.util.text.TemplateText;

import java.util.ArrayList;

/** builder for RDQL query
 * for use, make the sequence of calls: select() .etc(). done(), by the end of which get what you want
 * */

public class RdqlQuery implements IRdqlSelect, IRdqlTripletConditions, IRdqlOtherConditions {
    public static IRdqlSelect select(String... columns) {
        return new RdqlQuery(columns);
    }

    public static String var(String name) {
        return "?" + name;
    }

    public static String str(String name) {
        return "'" + name + "'";
    }

    /**
     * A name starting with '#' gives a term of form <#id>, which triplet then prefixes, e.g.
     * uri("#Person") becomes "<#Person>".
     */
    public static String uri(String name) {
        return "<" + name + ">";
    }

    /**
     * The $ marks a name that build substitutes through the expander; names the expander does not
     * know stay as $name in the output.
     */
    public static String param(String name) {
        return "$" + name;
    }

    @Override
    public IRdqlTripletConditions where() {
        return this;
    }

    @Override
    public IRdqlTripletConditions triplet(String subject, String pred, String object) {
        // Prefixes are applied when the triplet is added, so a later withPrefixes call does not
        // change triplets already stored.
        triplets_.add(new Triplet(addPrefix(subject, subjectPrefix_),
                addPrefix(pred, predicatePrefix_), addPrefix(object, objectPrefix_)));
        return this;
    }

    @Override
    public IRdqlTripletConditions withPrefixes(String subjectPrefix, String predicatePrefix, String objectPrefix) {
        // Passing null for a position turns prefixing off there, since addPrefix checks for null.
        subjectPrefix_ = subjectPrefix;
        predicatePrefix_ = predicatePrefix;
        objectPrefix_ = objectPrefix;
        return this;
    }

    @Override
    public RdqlQuery done() {
        return this;
    }

    @Override
    public String toString() {
        // No mappings are given, so every parameter is left as written.
        return build().toString();
    }

    public StringBuilder build(String... mappings) {
        // Mappings are read as name,value pairs; a trailing odd element is ignored.
        return build(INameToStringExpander.Mappers.simple(mappings));
    }

    public StringBuilder build(INameToStringExpander e) {
        return build(new StringBuilder(), e);
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    public StringBuilder build(StringBuilder b, INameToStringExpander e) {
        // A null expander is replaced by one that knows no name, leaving parameters literal.
        INameToStringExpander exp = e == null?NULL_EXPANDER:e;
        b.append("SELECT ").append(Strings.join(",", columns_));
        if (!triplets_.isEmpty()) {
            b.append("\nWHERE\n");
            for (Triplet t: triplets_) {
                b.append("  (").append(expand(t.subject, exp)).append(" ").append(expand(t.predicate, exp)).
                        append(" ").append(expand(t.object, exp)).append(")\n");
            }
        }
        return b;
    }

    private String expand(String val, INameToStringExpander e) {
        try {
            // On a ParseException the term is used as given.
            return TemplateText.instantiate(val, e);
        }catch(ParseException t) {
            return val;
        }
    }

    /** inserts the namespace prefix into an identifier of form {@code <#identifier>} */
    private static String addPrefix(String uri, String prefix) {
        if (prefix != null && uri != null && uri.length() > 2 && uri.charAt(0) == '<' && uri.charAt(1) == '#')
            return '<'+prefix+uri.substring(1);
        else
            return uri;
    }

    private RdqlQuery(String[] columns) {
        columns_ = columns;
        triplets_ = new ArrayList<>();
        // All three positions start with the standard namespace until withPrefixes replaces them.
        objectPrefix_ = predicatePrefix_ = subjectPrefix_ = STANDARD_PREFIX;
    }

    private final String[] columns_;
    private final ArrayList<Triplet> triplets_;
    private String subjectPrefix_, predicatePrefix_, objectPrefix_;

    public static final String RDF_TYPE = "rdf:type";

    private static class Triplet {
        private Triplet(String subject, String predicate, String object) {
            this.subject = subject;
            this.predicate = predicate;
            this.object = object;
        }

        final String subject, predicate, object;
    }

    private static final INameToStringExpander NULL_EXPANDER = (name) -> null;
    private static final String STANDARD_PREFIX = "http://www.ontology-vendor.example/ontology";
}
