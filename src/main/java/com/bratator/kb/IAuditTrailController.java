/*
 * A single operation that lets the user pick and view a recorded audit trail.
 */
package com.bratator.kb;

public interface IAuditTrailController {
    void showAuditTrail() throws Exception;
}
