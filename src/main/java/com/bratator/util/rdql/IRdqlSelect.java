package com.bratator.util.rdql;

/** SELECT clause complete interface */

public interface IRdqlSelect extends IRdqlBuilderResult {
    /** Returns where clause addition interface */
    IRdqlTripletConditions where();
}
