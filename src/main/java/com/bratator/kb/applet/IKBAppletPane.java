package com.bratator.kb.applet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.net.URL;

/**
 * Designates basic applet panel.
 *
 */
public abstract class IKBAppletPane extends Panel {

    /**
     * Frame name passed to showDocument whenever a topic is opened.
     */
    protected String targetFrame_;
    
    protected String encoding_;
    
    /**
     * Tells whether this pane has content.
     */
    public abstract boolean hasContent();
    
    /**
     * Shows specified topic url in the browser.
     * @param topicUrl
     */
    protected void gotoTopic(String topicUrl) {
        // Failures are logged and never thrown to the caller; a "#anchor" in topicUrl is kept in
        // the shown URL.
        try {
            URL activeUrl = KBUtils.getActiveUrl(topicUrl, applet_.getCodeBase());
            applet_.getAppletContext().showDocument(activeUrl, targetFrame_);
        } catch (Exception ex) {
            errorOccured("Failed to open topic", ex);
        }
    }
    
    /**
     * Handles specified error.
     * @param errorStr Message describing error
     * @param ex Exception which is a reason for this error
     */
    protected static void errorOccured(String errorStr, Exception ex) {
        // ex must not be null, since its message is read here.
        System.err.println("Error occured: " + errorStr + ": " + ex.getMessage());
        ex.printStackTrace();
    }
    
    /**
     * Creates UI showing exception get occured during initialization.
     * @param ex Exception to show
     */
    protected void initErrorUI(Exception ex) {
        // Replaces this pane's layout and shows the failure on a red background.
        setLayout(new BorderLayout());
        setBackground(Color.red);
        Panel msgPanel = new Panel();
        add(msgPanel, BorderLayout.CENTER);
        Label msg = new Label("Failed to initialize Knowledge Base. ");
        msg.setAlignment(Label.CENTER);
        Label error = new Label(ex.getMessage());
        error.setAlignment(Label.CENTER);
        msgPanel.add(msg, BorderLayout.NORTH);
        msgPanel.add(error, BorderLayout.SOUTH);
    }
    
    /**
     * Tells whether this applet is running on the web server side (not from the
     * local disk). 
     */
    protected boolean isRemote() {
        // Any protocol other than "file", such as http, counts as remote.
        URL codeBase = getSourceUrl();
        return !"file".equals(codeBase.getProtocol());
    }
    
    protected URL getSourceUrl() {
        return applet_.getCodeBase();
    }
    
    /** 
     * Construcor creates a new instance of IKBAppletPane.
     */
    protected IKBAppletPane(KBApplet parent, String targetFrame, String encoding) {
        targetFrame_ = targetFrame;
        encoding_ = encoding;
        // Must be set here, because gotoTopic and getSourceUrl dereference it.
        applet_ = parent;
    }

    protected KBApplet applet_;
    
}
