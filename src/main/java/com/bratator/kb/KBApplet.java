/*
 * Hosts a viewer as an applet whose center is a card panel holding table-of-contents, index and
 * search panes, plus a blank card. init reads the applet parameters, builds the panes, registers
 * them by id and starts a helper thread. The public string-returning methods forward to whichever
 * pane owns the data, so outside callers only pass paths and ids. While the applet is resized,
 * setBounds swaps in the blank card, and either paint or a quiet period of DELAY ms swaps the
 * active card back. Both paths share activePaneId_ and reshapeStarted_ under the AWT tree lock.
 */
package com.bratator.kb;

import com.bratator.kb.gui.AwtListNode;
import com.bratator.kb.gui.AwtTreeNode;
import com.bratator.kb.gui.index.KBIndexPane;
import com.bratator.kb.gui.search.KBSearchPane;
import com.bratator.kb.gui.toc.KBTocPane;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
 * "Main" class for viewer. Searches config files, implements
 * navigation through index and table of content, html content
 * files etc.
 */
public class KBApplet extends Applet {

  /**
   * Any parameter other than active_pane may be null and is handed to the panes as it is. The card
   * names match the keys in components_, so one id selects both the shown card and the pane
   * object.
   */
  public void init() {
    setLayout(new BorderLayout());
    CardLayout layout = new CardLayout(0, 0);

    rootPane_ = new Panel(layout);
    add(rootPane_, BorderLayout.CENTER);

    String tocName = getParameter(TOC_FILE_NAME);
    String indexName = getParameter(INDEX_FILE_NAME);
    String targetFrame = getParameter(TARGET_FRAME_NAME);
    String encoding = getParameter(ENCODING);
    String defaultPage = getParameter(DEFAULT_PAGE);
    String activePane = getParameter(ACTIVE_PANE);
    // Without an active_pane parameter the table of contents is shown first.
    if (activePane == null) {
      activePane = TOC_PANE_ID;
    }

    components_ = new Hashtable();

    IKBAppletPane tocPane = new KBTocPane(this, tocName, targetFrame, defaultPage, encoding);
    rootPane_.add(tocPane, TOC_PANE_ID);
    components_.put(TOC_PANE_ID, tocPane);

    IKBAppletPane indexPane = new KBIndexPane(this, indexName, targetFrame, encoding);
    rootPane_.add(indexPane, INDEX_PANE_ID);
    components_.put(INDEX_PANE_ID, indexPane);

    IKBAppletPane searchPane = new KBSearchPane(this, targetFrame);
    rootPane_.add(searchPane, SEARCH_PANE_ID);
    components_.put(SEARCH_PANE_ID, searchPane);

    // The blank card has no entry in components_; it only covers the panes while a resize is in
    // progress.
    Panel blank = new Panel();
    blank.setBackground(Color.white);
    rootPane_.add(blank, BLANK_PANE);

    layout.show(rootPane_, activePane);

    // Recording the id lets enableGUI restore this card after each resize. The timer starts idle
    // and only acts once setBounds arms it.
    activePaneId_ = activePane;
    reshapeStarted_ = false;
    timer_ = new Timer();
    timer_.start();
    requestFocus();
  }

  public void setBounds(int x, int y, int w, int h) {
    // Arms the timer and hides the panes before the layout changes, so a burst of resizes shows
    // only the blank card.
    disableGUI();
    super.setBounds(x, y, w, h);
  }

  public void paint(Graphics g) {
    // A repaint ends the resize state at once instead of waiting for the timer.
    enableGUI();
    super.paint(g);
  }

  public void setActivePane(String paneId) {
    CardLayout layout = (CardLayout)rootPane_.getLayout();
    layout.show(rootPane_, paneId);
    // Stored so that the card chosen here is the one restored after a later resize.
    activePaneId_ = paneId;
    repaint();
  }

  /**
   * Errors from the contents pane are printed and swallowed, so callers never receive an exception
   * from this method.
   */
  public void syncronizeUrl(String url, boolean load) {
    try {
      getTocPane().syncUrl(url, load);
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
  }

  public String getTopicPathById(String id) {
    return getTocPane().getTopicPathById(id);
  }

  private KBTocPane getTocPane() {
    return (KBTocPane)getComponentById(TOC_PANE_ID);
  }

  /**
   * Returns true not only when the pane reports content but also when the lookup or call throws,
   * for example when the id is unknown and the lookup yields null.
   */
  public boolean hasContent(String pane) {
    try {
      return getComponentById(pane).hasContent();
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
    return true;
  }

  /**
   * Falls back to the undecoded argument when the charset is not supported, so the caller always
   * gets a string.
   */
  public String decode(String arg, String charset) {
    try {
      return KBUtils.decode(arg, charset);
    } catch (UnsupportedEncodingException ex) {
      ex.printStackTrace();
    }
    return arg;
  }

  /**
  * called when applet needs showing new topic;
  * does nothing by default
  */
  public void showTopic(String topicUrl) {
  }


  /**
   * Ends the timer loop, then calls destroy on the search pane; the other panes get no such call
   * here.
   */
  public void destroy() {
    if ( timer_!=null ) {
      timer_.stopTimer();
    }
    ((KBSearchPane)getComponentById(SEARCH_PANE_ID)).destroy();
  }

  private IKBAppletPane getComponentById(String pane) {
    return (IKBAppletPane)components_.get(pane);
  }


  //returns null if both this.getCodeBase() and
  // getClass().getProtectionDomain().getCodeSource().getLocation()
  // return null
  public URL getCodeBaseSmart() {
    if ( getCodeBase()!=null && !"".equals(getCodeBase()) ) {
      return getCodeBase();
    }
    // When no code base is available, the code source location is cut after its last '/', so a
    // location such as file:/app/lib/kb.jar becomes the directory file:/app/lib/.
    URL url = getClass().getProtectionDomain().getCodeSource().getLocation();
    String str = null;
    if ( url!=null ) {
      if ( url.toString().lastIndexOf("/")!=-1 ) {
        str = url.toString().substring(0, url.toString().lastIndexOf("/")+1);
      } else {
        str = url.toString();
      }
    }
    try {
      return new URL(str);
    } catch (MalformedURLException ex) {
      return null;
    }
  }

  private void disableGUI() {
    // Under the Microsoft VM, resizes never swap cards or arm the timer.
    if ( KBUtils.isMsJVM() ) {
      return;
    }
    // Runs under the AWT tree lock because the timer thread calls enableGUI concurrently. Every
    // call pushes the deadline forward, but only the first call of a burst switches to the blank
    // card.
    synchronized (getTreeLock()) {
      if ( timer_!=null ) {
        timer_.setTimer();
      }
      if ( !reshapeStarted_ && rootPane_!=null ) {
        CardLayout layout = (CardLayout)rootPane_.getLayout();
        layout.show(rootPane_, BLANK_PANE);
        reshapeStarted_ = true;
      }
    }
  }

  /**
   * Called from paint and from the timer thread. It disarms the timer, shows the remembered pane
   * and clears reshapeStarted_ so the next setBounds hides the panes again.
   */
  private void enableGUI() {
    if ( KBUtils.isMsJVM() ) {
      return;
    }
    synchronized (getTreeLock()) {
      if ( timer_!=null ) {
        timer_.releaseTimer();
      }
      if ( rootPane_!=null ) {
        CardLayout layout = (CardLayout)rootPane_.getLayout();
        layout.show(rootPane_, activePaneId_);
      }
      reshapeStarted_ = false;
    }
  }

  public String getActivePaneId() {
    return activePaneId_;
  }

  public String getRootTocItems() {
    return getTocPane().getRootTocItems();
  }

  public String getSelectedTocItem() {
    // An empty string stands for no selection in the tree.
    AwtTreeNode sel = getTocPane().getTree().getSelection();
    return sel==null ? "" : sel.getCaption();
  }

  public String getTocChildrenByPath(String path) {
    return getTocPane().getTocChildrenByPath(path);
  }

  public String selectTocItemByPath(String path) {
    return getTocPane().selectTocItemByPath(path);
  }

  public String getTopicUrlByTocPath(String path) {
    return getTocPane().getTopicUrlByTocPath(path);
  }

  public String getIndexChildrenByPath(String path) {
    return getIndexPane().getIndexChildrenByPath(path);
  }

  public String selectIndexItemByPath(String path) {
    return getIndexPane().selectIndexItemByPath(path);
  }

  public String doubleClickIndexItemByPath(String path, String lang) {
    return getIndexPane().doubleClickIndexItemByPath(path, lang);
  }

  public String clearKeywordField() {
    return getIndexPane().clearKeywordField();
  }

  public String getKeywordFromInput() {
    return getIndexPane().getKeywordFromInput();
  }

  public String getSelectedIndexItem() {
    // An empty string stands for no selection in the list.
    AwtListNode sel = getIndexPane().getSelectedNode();
    return sel==null ? "" : sel.getCaption();
  }

  public String clearQueryField() {
    return getSearchPane().clearQueryField();
  }

  public String getQueryFromInput() {
    return getSearchPane().getQueryFromInput();
  }

  public String getWordsCountFromInput() {
    return getSearchPane().getWordsCountFromInput();
  }

  public String clearWordsCountField() {
    return getSearchPane().clearWordsCountField();
  }

  public String selectFoundTopic(String path) {
    return getSearchPane().selectFoundTopic(path);
  }

  public String getFoundTopicCount() {
    return getSearchPane().getFoundTopicCount();
  }

  public String getSelectedProximityIndex() {
    return getSearchPane().getSelectedProximityIndex();
  }

  private KBIndexPane getIndexPane() {
    return (KBIndexPane)getComponentById(INDEX_PANE_ID);
  }

  private KBSearchPane getSearchPane() {
    return (KBSearchPane)getComponentById(SEARCH_PANE_ID);
  }

  public String getSelectedAddressIndex()
  {
    return getSearchPane().getSelectedAddressIndex();
  }

  // restores the active pane once resizing has been quiet for DELAY ms
  private class Timer extends Thread {

    /**
     * Polls every DELAY ms until stopTimer is called. Once enableGUI turns the timer off, the loop
     * goes back to plain sleeping.
     */
    public void run() {
      // When armed and no more than DELAY ms have passed, it sleeps one full DELAY before checking
      // again. The panes therefore reappear somewhere between DELAY and about twice DELAY after
      // the last resize. An interrupt only cuts a sleep short; the loop then rechecks stopped_.
      while (!stopped_) {
        try {
          if (isON_) {
            long cur = System.currentTimeMillis();
            if ( cur-last_>DELAY ) {
              enableGUI();
            } else {
              Thread.sleep(DELAY);
            }
          } else {
            Thread.sleep(DELAY);
          }
        } catch (InterruptedException e) {
          // ignore this
        }
      }
    }

    /**
     * Each call records the current time, so the quiet period is measured from the most recent
     * resize.
     */
    public void setTimer() {
      last_ = System.currentTimeMillis();
      isON_ = true;
    }

    public void releaseTimer() {
      isON_ = false;
    }

    /**
     * Interrupting wakes the thread from its sleep so it can exit without waiting out DELAY.
     */
    public void stopTimer() {
      stopped_ = true;
      interrupt();
    }

    /**
     * Volatile because these fields are written on the AWT thread and read by the timer thread.
     */
    private volatile long last_;
    private volatile boolean isON_ = false;
    private volatile boolean stopped_;
    private final long DELAY = 100;
  }

  private Panel rootPane_;

  /**
   * Maps each of the three pane ids to its IKBAppletPane; the blank card is not in it.
   */
  private Hashtable components_;

  private Timer timer_;

  /**
   * True between the first setBounds of a resize burst and the next enableGUI.
   */
  private boolean reshapeStarted_;

  private String activePaneId_;

  /**
   * These ids name both the cards in rootPane_ and, except for BLANK_PANE, the keys in
   * components_.
   */
  private static final String TOC_PANE_ID = "toc";
  private static final String INDEX_PANE_ID = "index";
  private static final String SEARCH_PANE_ID = "search";
  private static final String BLANK_PANE = "dummy";

  /**
   * Names of the applet parameters read in init.
   */
  private static final String TOC_FILE_NAME = "toc_file_name";
  private static final String INDEX_FILE_NAME = "index_file_name";
  private static final String TARGET_FRAME_NAME = "target_frame";
  private static final String ENCODING = "encoding";
  private static final String DEFAULT_PAGE = "default_page";
  private static final String ACTIVE_PANE = "active_pane";
}
