package com.bratator.kb.applet;

import com.bratator.kb.applet.index.KBIndexPane;
import com.bratator.kb.applet.search.KBSearchPane;
import com.bratator.kb.applet.toc.KBTocPane;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;
import java.util.Hashtable;

/**
 * Knowledge Base applet entry point
 */
public class KBApplet extends Applet {
 
    /**
     * CardLayout root; the card names are the pane ids plus BLANK_PANE.
     */
    private Panel rootPane_;
    
    /**
     * Collection including all applet panels.
     */
    private Hashtable components_; 

    /**
     * Handles GUI disabling during component reshaping.
     */
    private Timer timer_;
    
    /**
     * Flag shows whether the GUI was already disabled. Pane shown during
     * reshaping will be inserted only once.
     */
    private boolean reshapeStarted_;
    
    /**
     * This string contains the id of the active pane. We need this in order
     * to be able to return to the pane which is active before the reshaping.
     */
    private String activePaneId_;
    
    private static final String TOC_PANE_ID = "toc";
    
    private static final String INDEX_PANE_ID = "index";
    
    private static final String SEARCH_PANE_ID = "search";
    
    /**
     * This pane is used to disable the GUI during reshapeing.
     */
    private static final String BLANK_PANE = "dummy";
    
    /**
     * Creates pane panel and initializes panels depending on this main panel.
     */
    public void init () {
        setLayout(new BorderLayout());
        CardLayout layout = new CardLayout(0, 0);
        rootPane_ = new Panel(layout);
        add(rootPane_, BorderLayout.CENTER);
        
        // reads applet parameters
        String tocFileName = getParameter(TOC_FILE_NAME);
        String indexFileName = getParameter(INDEX_FILE_NAME);
        String targetFrame = getParameter(TARGET_FRAME_NAME);
        String encoding = getParameter(ENCODING);
        String defaultPage = getParameter(DEFAULT_PAGE);
        String activePane = getParameter(ACTIVE_PANE);
        // Without an active_pane parameter the toc pane is shown first.
        if (activePane == null) {
            activePane = TOC_PANE_ID;
        }
        
        // creates toc pane
        components_ = new Hashtable(); 
        // Each pane is registered in components_ under the same id as its card, so
        // getComponentById and setActivePane agree; the blank panel is only a card.
        IKBAppletPane tocPane = new KBTocPane(this, tocFileName, targetFrame, defaultPage, encoding);
        rootPane_.add(tocPane, TOC_PANE_ID);
        components_.put(TOC_PANE_ID, tocPane);
        
        // creates index pane
        IKBAppletPane indexPane = new KBIndexPane(this, indexFileName, targetFrame, encoding);
        rootPane_.add(indexPane, INDEX_PANE_ID);
        components_.put(INDEX_PANE_ID, indexPane);
        
        // create search pane
        IKBAppletPane searchPane = new KBSearchPane(this, targetFrame);
        rootPane_.add(searchPane, SEARCH_PANE_ID);
        components_.put(SEARCH_PANE_ID, searchPane);
        
        // creates blank pane
        Panel blank = new Panel();
        blank.setBackground(Color.white);
        rootPane_.add(blank, BLANK_PANE);
        
        // activePaneId_ must name the shown card, because enableGUI returns to it after a reshape.
        layout.show(rootPane_, activePane);
        activePaneId_ = activePane;
        
        // creates component reshaping timer
        reshapeStarted_ = false;
        // Started only after all cards exist, since it calls enableGUI, which shows cards.
        timer_ = new Timer(this);
        timer_.start();
        
        // request focus 
        requestFocus();
    }
    
    public void setBounds(int x, int y, int w, int h) {
        // The blank card goes up before the resize and stays until paint runs or the timer sees
        // DELAY ms without a further resize.
        disableGUI();
        super.setBounds(x, y, w, h);
    }
    
    public void paint(Graphics g) {
        // The first paint after a resize brings the active pane back.
        enableGUI();
        super.paint(g);
    }
    
    /**
     * Shows the pane with name specified.
     */
    public void setActivePane(String paneId) {
        CardLayout layout = (CardLayout) rootPane_.getLayout();
        layout.show(rootPane_, paneId);
        // Remembered so that a later reshape returns to this pane and not to the previous one.
        activePaneId_ = paneId;
        repaint();
    }
    
    /**
     * Synhronizes active page and toc pane.
     * @param url active page
     */
    public void syncronizeUrl(String url, boolean openUrl) {
        // Any failure, including a missing toc pane, is printed and swallowed here.
        try {
        	((KBTocPane)getComponentById(TOC_PANE_ID)).syncUrl(url, openUrl);
        } catch (Throwable t) {
        	t.printStackTrace();
        }        
    }
    
    /**
     * Tells whether specified pane has content to show.
     */
    public boolean hasContent(String paneId) {
        // Unknown ids and failing panes answer true.
        try {
        	return this.getComponentById(paneId).hasContent();
        } catch (Throwable t) {
        	t.printStackTrace();
        	return true;
        }        
    }
    
    public void showTopic(String topicUrl) {
        // TODO Implement me.
    }
    
    /**
     * Destroys all resources locked by the applet.
     */
    public void destroy() {
        if (timer_ != null) {
            timer_.stopTimer();
        }
        ((KBSearchPane) getComponentById(SEARCH_PANE_ID)).destroy();
    }
    
    /**
     * Returns applet pane associated with specified id.
     */
    private IKBAppletPane getComponentById(String componentId) {
        return (IKBAppletPane) components_.get(componentId);
    }
    
    /**
     * Disables all GUI and shows blank pane.
     */
    private void disableGUI() {
        // we need it to be disabled under MSJVM only
        if (KBUtils.isMsJVM()) {
            return;
        }
        
        // timer_ and rootPane_ stay null until init has run, so both are checked.
        synchronized (getTreeLock()) {
            if (timer_ != null) {
                // updates timer
                timer_.setTimer();
            }
            // shows blank pane
            if (!reshapeStarted_ && rootPane_ != null) {
                ((CardLayout) rootPane_.getLayout()).show(rootPane_, BLANK_PANE);
                // Set once per reshape, so repeated setBounds calls only push the timer forward.
                reshapeStarted_ = true;
            }
        }
    }

    /**
     * This timer checks whether the component should not be reshaped and if so - shows
     * back GUI.
     */
    private static class Timer extends Thread {
        
        /**
         * Milliseconds of quiet after the last setBounds before the GUI comes back.
         */
        private final long DELAY = 100;
        
        private final KBApplet applet;
        
        private volatile long last_;
        
        private volatile boolean isON_;
        
        private volatile boolean stopped_;
        
        private Timer(KBApplet applet) {
            this.applet = applet;
            isON_ = false;
        }
        
        public void run() {
            // Loops until stopTimer is called; an interrupt alone only restarts the loop.
            while (!stopped_) {
                try {
                    if (isON_) {
                        // check for reshaping not ended        
                        long now = System.currentTimeMillis();
                        // Each setTimer moves last_ forward, so resizes ending at time t restore
                        // the GUI on the first check after t + 100.
                        if (now - last_ > DELAY) {
                            applet.enableGUI();
                        } else {
                            Thread.sleep(DELAY);
                        }
                    } else {
                        Thread.sleep(DELAY);
                    }
                } catch (InterruptedException ie) {
                }
            }
        }
        
        public void setTimer() {
            last_ = System.currentTimeMillis();
            isON_ = true;
        }
        
        public void releaseTimer() {
            isON_ = false;
        }
        
        public void stopTimer() {
            stopped_ = true;
            interrupt();
        }
    }
    
    /**
     * This method shows GUI instead of the blank pane.
     */
    private void enableGUI() {
        // we need it to be disabled under MSJVM only
        if (KBUtils.isMsJVM()) {
            return;
        }
        
        synchronized (getTreeLock()) {
            if (timer_ != null) {
                // releases timer
                timer_.releaseTimer();
            }
            
            // return to the active pane from the blank panel
            if (rootPane_ != null) {
                ((CardLayout) rootPane_.getLayout()).show(rootPane_, activePaneId_);
            }
            // Cleared so that the next setBounds shows the blank card again.
            reshapeStarted_ = false;
        }
    }
    
    // applet configuration parameters
    
    private static final String TOC_FILE_NAME = "toc_file_name";
    
    private static final String INDEX_FILE_NAME = "index_file_name";
    
    private static final String TARGET_FRAME_NAME = "target_frame";
    
    private static final String ENCODING = "encoding";

    private static final String DEFAULT_PAGE = "default_page";
    
    private static final String ACTIVE_PANE = "active_pane";
    
}
