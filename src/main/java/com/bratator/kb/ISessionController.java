/*
 * Controls the session lifecycle (start, complete, abort, suspend and resume) and answers mode and
 * progress queries; only start and abort declare KBException.
 */
package com.bratator.kb;

public interface ISessionController {
    public void startSession() throws KBException;

    public void completeSession();

    public void abortSession() throws KBException;

    public void suspendSession();

    public void resumeSession();

    public boolean isPerformanceMode();

    public boolean isSessionInProgress();
    
    public boolean exitKb();
}
