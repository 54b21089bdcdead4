/*
 * A base AWT panel for applet panes that holds the owning KBApplet, the target frame and the
 * encoding. Subclasses use gotoTopic to send a topic to the browser page through JavaScript and
 * initErrorUI to show a red error panel with the exception message. isRemote tells whether the
 * applet's code base uses anything other than a file URL.
 */
package com.bratator.kb;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.net.URL;

import netscape.javascript.JSObject;

public abstract class IKBAppletPane extends Panel {

    protected IKBAppletPane(KBApplet parent, String targetFrame, String encoding) {
        targetFrame_ = targetFrame;
        encoding_ = encoding;
        applet_ = parent;
    }
    
    public abstract boolean hasContent();

    /**
     * Resolves the topic URL against the applet's code base and evaluates window.top.gotoTopic in
     * the page with an empty item id; any failure is only logged to stderr.
     */
    protected void gotoTopic(String topicUrl) {
        try {
            JSObject window = JSObject.getWindow(applet_);
            URL activeUrl = KBUtils.getActiveUrl(topicUrl, applet_.getCodeBaseSmart());
            window.eval("window.top.gotoTopic('" + activeUrl + "', '')");
        } catch (Exception ex) {
            errorOccured("Failed to open topic", ex);
        }
    }

    protected static void errorOccured(String errorStr, Exception ex) {
        System.err.println("Error occured: " + errorStr + ": " + ex.getMessage());
        ex.printStackTrace();
    }

    /**
     * The exception's message becomes the second label, shown under the fixed heading text.
     */
    protected void initErrorUI(Exception ex) {
        setLayout(new BorderLayout());

        setBackground(Color.red);

        Panel msgPanel = new Panel();
        add(msgPanel, "Center");

        Label msg = new Label("Failed to initialize Knowledge Base. ");
        msg.setAlignment(Label.CENTER);
        Label error = new Label(ex.getMessage());
        error.setAlignment(Label.CENTER);

        msgPanel.add(msg, "North");
        msgPanel.add(error, "South");
    }

    /**
     * Any protocol other than file, for example http, counts as remote.
     */
    protected boolean isRemote() {
        URL codeBase = getSourceUrl();
        return !"file".equals(codeBase.getProtocol());
    }

    protected URL getSourceUrl() {
        return applet_.getCodeBaseSmart();
    }
    
    protected String targetFrame_;
    protected String encoding_;
    protected KBApplet applet_;
}
