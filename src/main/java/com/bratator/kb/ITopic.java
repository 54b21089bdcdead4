/*
 * A data object whose title and URL getters may throw, with a settable Vector of contexts and a
 * settable target id.
 */
package com.bratator.kb;

import java.util.Vector;

public interface ITopic extends IDataObject {

    String getTitle() throws Exception;

    String getUrl() throws Exception;
    
    public void setContexts(Vector contexts);
    
    public void setTargetId(String targetId);
    
    public String getTargetId();
    
    public Vector getContexts();
}
