/*
 * A placeholder ITopic with an empty title and URL, id 0 and a null target id. Its setters discard
 * their arguments, and getContexts returns a new empty Vector on each call.
 */
package com.bratator.kb;

import java.util.Vector;

public class FakeTopic implements ITopic{
    
    public FakeTopic(){
    }
    
    public String getTitle() {
        return "";
    }

    public String getUrl() {
        return "";
    }

    public long getId() {
        return 0;
    }

    public void setContexts(Vector contexts){
    }
    
    public Vector getContexts(){
        return new Vector();
    }

    public void setTargetId(String id) {
    }

    public String getTargetId() {
        return null;
    }

}
