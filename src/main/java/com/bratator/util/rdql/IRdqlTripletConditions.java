package com.bratator.util.rdql;

/** interface to conditions builder */

public interface IRdqlTripletConditions extends IRdqlBuilderResult {
    /** Adds the next conditional query triplet */
    IRdqlTripletConditions triplet(String subject, String predicate, String object);

    /** Sets prefixes for subject, predicate and object (does not add themselves to query) */
    IRdqlTripletConditions withPrefixes(String subjectPrefix, String predicatePrefix, String objectPrefix);
}
