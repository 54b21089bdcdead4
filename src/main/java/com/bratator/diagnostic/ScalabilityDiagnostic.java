/*
 * A singleton that logs, at fine level, how long a caller waited for an object from a named pool.
 */
package com.bratator.diagnostic;

import com.bratator.logging.Logger;

public class ScalabilityDiagnostic {
    public static ScalabilityDiagnostic instance() {
        return instance_;
    }
    
    public void waitingPooledObject(String poolName, long elapsedTime) {
        LOGGER.fine("Waiting pooled object, pool '" + poolName + "': " + elapsedTime);
    }

    private ScalabilityDiagnostic() {
        
    }
    
    private static final Logger LOGGER = Logger.getLogger("com.bratator.diagnostic.ScalabilityDiagnostic");
    /**
     * Created eagerly when the class is initialized, so instance() never returns null.
     */
    private static final ScalabilityDiagnostic instance_ = new ScalabilityDiagnostic();
}
