/*
 * Builds an AWT search pane for a knowledge base applet. Construction opens either a local index
 * file or a remote searcher, loads the address list, and lays out the query, address, proximity
 * and result widgets, or shows an error UI if opening fails. Enter or the Search button cancels
 * any earlier collector and starts a Searcher thread. Under searchLock_, that thread copies the
 * current proximity, word count and address into fields, builds a local or remote query, and
 * streams hits into a KBTopicsCollector that appends list nodes. Choosing a hit builds a topic URL
 * from those copied settings and calls the page's window.top.gotoTopic through JSObject.
 */
package com.bratator.kb.gui.search;

import com.bratator.kb.IAddress;
import com.bratator.kb.IKBAppletPane;
import com.bratator.kb.ITopic;
import com.bratator.kb.KBApplet;
import com.bratator.kb.KBUtils;
import com.bratator.kb.gui.AwtList;
import com.bratator.kb.gui.AwtListNode;
import com.bratator.kb.gui.IAwtListEventListener;
import com.bratator.kb.gui.IAwtNodeContext;
import com.bratator.kb.gui.KbScrollPane;
import com.bratator.kb.index.IKBProgressMessenger;
import com.bratator.kb.index.IKBSearchProximity;
import com.bratator.kb.index.IKBSearchQuery;
import com.bratator.kb.index.IKBSearcher;
import com.bratator.kb.index.IKBTopicsCollector;
import com.bratator.kb.index.impl.AnywhereProximity;
import com.bratator.kb.index.impl.KBSearchQuery;
import com.bratator.kb.index.impl.KBSearcher;
import com.bratator.kb.index.impl.PhraseProximity;
import com.bratator.kb.index.impl.remote.KBRemoteSearchQuery;
import com.bratator.kb.index.impl.remote.KBRemoteSearcher;
import com.bratator.util.AwtProgressBar;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Search pane that also listens to its own result list, so a double click on a hit opens that
 * topic.
 */
public class KBSearchPane extends IKBAppletPane implements IAwtListEventListener {
    public KBSearchPane(KBApplet parent, String targetFrame) {
        super(parent, targetFrame, "UTF8");
        // Runs after super, since initializeKB reads applet_ and isRemote() from the base pane.
        initializeUI();
    }

    public void destroy() {
        // Cancelling first means a Searcher still waiting for searchLock_ skips its search, and a
        // running one stops adding nodes.
        if (activeCollector_ != null) {
            activeCollector_.cancel();
        }
        // A running search ends before the index is closed.
        synchronized (searchLock_) {
            try {
                if (searcher_ != null) {
                    searcher_.close();
                }
            } catch (IOException e) {
                errorOccured("cannot close KB search index file", e);
            }
        }
    }

    // javascript methods //////////////////////////////////////////////////////

    public String getSelectedProximityIndex() {
        // Returns "-1" when the choice holds no items; otherwise it is an index into PROXIMITY.
        return String.valueOf(cProximity_.getSelectedIndex());
    }

    public String getSelectedAddressIndex() {
        return String.valueOf(cAddresses_.getSelectedIndex());
    }

    public String clearQueryField() {
        txtQuery_.setText("");
        txtQuery_.requestFocus();
        // Results go back to page scripts as the strings "true" or "false".
        return "true";
    }

    public String getQueryFromInput() {
        return txtQuery_.getText();
    }

    public String getWordsCountFromInput() {
        return txtWordsCount_.getText();
    }

    public String clearWordsCountField() {
        txtWordsCount_.setText("");
        txtWordsCount_.requestFocus();
        return "true";
    }

    /**
     * Scans only the root's direct children and picks the first whose caption equals the argument
     * exactly, so with duplicate titles the earliest hit wins; a match is selected and opened at
     * once.
     */
    public String selectFoundTopic(String caption) {
        if (caption == null || caption.length() == 0) return "false";
        Vector children = lstUrls_.getRoot().getChildren();
        Enumeration it = children.elements();
        while (it.hasMoreElements()) {
            AwtListNode child = (AwtListNode) it.nextElement();
            if (caption.equals(child.getCaption())) {
                lstUrls_.selectNode(child);
                gotoTopic();
                return "true";
            }
        }
        return "false";
    }

    public String getFoundTopicCount() {
        return Integer.toString(lstUrls_.itemsCount());
    }

    // implementation //////////////////////////////////////////////////////////

    private Exception initializeKB() {
        try {
            if (!isRemote()) {
                // The local index is the file search.idx, resolved against the applet's code base.
                searcher_ = new KBSearcher(KBUtils.findFilePath("search.idx", applet_.getCodeBaseSmart()));
            } else {
                searcher_ = new KBRemoteSearcher(getSourceUrl());
            }
            addresses_ = new Vector();
            searcher_.enumerateAddresses(addresses_);
            return null;
        } catch (Exception ex) {
            errorOccured("Knowledge Base is not initialized", ex);
            return ex;
        }
    }

    private void initializeUI() {
        Exception ex = initializeKB();
        if (ex == null) {
            initialiseOkUI();
        } else {
            initErrorUI(ex);
        }
    }

    /**
     * Each panel gets its own row through REMAINDER. GridBagLayout copies the constraints on
     * setConstraints, so changing weighty and fill afterwards affects only the result list, which
     * then takes all spare height.
     */
    private void initialiseOkUI() {
        GridBagLayout gb = new GridBagLayout();
        setLayout(gb);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.5;
        c.insets = new Insets(5, 5, 5, 5);
        addPanel(buildSearchPanel(), gb, c);
        addPanel(buildChoicePanel(), gb, c);
        addPanel(buildSetupPanel(), gb, c);
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        addPanel(buildUrlsListPanel(), gb, c);
    }

    private void addPanel(Panel panel, GridBagLayout gb, GridBagConstraints c) {
        gb.setConstraints(panel, c);
        add(panel);
    }

    private Panel buildSearchPanel() {
        txtQuery_ = new TextField();
        // Enter in the query field starts the same search as the button.
        txtQuery_.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    KBSearchPane.this.searchTopics();
                }
            }
        });
        Button search = new Button("Search");
        search.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                KBSearchPane.this.searchTopics();
            }
        });
        Panel panel = new Panel(new BorderLayout());
        panel.add(new Label("Search query:"), BorderLayout.NORTH);
        panel.add(txtQuery_, BorderLayout.CENTER);
        panel.add(search, BorderLayout.EAST);
        return panel;
    }

    private Panel buildChoicePanel() {
        cAddresses_ = new Choice();
        fillAddresses();
        Panel panel = new Panel(new BorderLayout());
        panel.add(new Label("Addresses:"), BorderLayout.NORTH);
        panel.add(cAddresses_, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Titles go into the choice in addresses_ order; getActiveAddressId later maps the chosen
     * title back to its id.
     */
    private void fillAddresses() {
        try {
            Enumeration e = addresses_.elements();
            while (e.hasMoreElements()) {
                IAddress address = (IAddress) e.nextElement();
                cAddresses_.add(address.getTitle());
            }
         } catch (Exception ex) {
            errorOccured("cannot enumerate addresses", ex);
        }
    }

    private Panel buildSetupPanel() {
        cProximity_ = new Choice();
        cProximity_.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // The words-count field is usable only while the third option, "Words", is
                // selected.
                KBSearchPane.this.txtWordsCount_.setEnabled(PROXIMITY[2].equals(KBSearchPane.this.cProximity_.getSelectedItem()));
            }
        });
        for (int i = 0; i < PROXIMITY.length; i++) {
            cProximity_.add(PROXIMITY[i]);
        }
        // Starts disabled with 100, because the choice first selects "Anywhere".
        txtWordsCount_ = new TextField("" + DEFAULT_WORDS_COUNT);
        txtWordsCount_.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                int code = e.getKeyCode();
                // Drops any key that is not a digit, an action key, Delete or Backspace. Text that
                // still gets through is handled by getWordCount's fallback.
                if (!Character.isDigit(e.getKeyChar()) && !e.isActionKey() &&
                    code != KeyEvent.VK_DELETE && code != KeyEvent.VK_BACK_SPACE) {
                    e.consume();
                }
            }
        });
        txtWordsCount_.setEnabled(false);
        Panel panel = new Panel(new BorderLayout());
        panel.add(new Label("Proximity options:"), BorderLayout.NORTH);
        panel.add(cProximity_, BorderLayout.CENTER);
        panel.add(txtWordsCount_, BorderLayout.EAST);
        return panel;
    }

    private Panel buildUrlsListPanel() {
        lblSearchResults_ = new Label();
        lblSearchResults_.setText("Search progress");
        Panel panel = new Panel(new BorderLayout());
        Panel progressPanel = new Panel(new BorderLayout());
        pbProcessedTopics_ = new AwtProgressBar();
        lstUrls_ = new AwtList();
        lstUrls_.setListener(this);
        ScrollPane scroller = new KbScrollPane();
        scroller.add(lstUrls_);
        panel.add(scroller, BorderLayout.CENTER);
        panel.add(progressPanel, BorderLayout.SOUTH);
        progressPanel.add(lblSearchResults_, BorderLayout.NORTH);
        progressPanel.add(pbProcessedTopics_, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Empty, non-numeric or out-of-int-range text makes parseInt throw. In that case the field is
     * reset to DEFAULT_WORDS_COUNT and that value is used.
     */
    private int getWordCount() {
        try {
            return Integer.parseInt(txtWordsCount_.getText());
        } catch (NumberFormatException e) {
            txtWordsCount_.setText("" + DEFAULT_WORDS_COUNT);
            return DEFAULT_WORDS_COUNT;
        }
    }

    /**
     * Returns the id of the first address whose title equals the chosen item, or 0 when none does.
     */
    private long getActiveAddressId() throws Exception {
        String active = cAddresses_.getSelectedItem();
        Enumeration e = addresses_.elements();
        while (e.hasMoreElements()) {
            IAddress address = (IAddress) e.nextElement();
            if (active.equals(address.getTitle())) {
                return address.getId();
            }
        }
        return 0;
    }

    /**
     * Reads the proximitySetup_ copy, not the widget, so it must run after runSearch sets that
     * field. For "Words" with a count of 100 it builds PhraseProximity(100); any other value,
     * including null, throws.
     */
    private IKBSearchProximity getProximity() {
        if (PROXIMITY[0].equals(proximitySetup_)) {
            return new AnywhereProximity();
        } else if (PROXIMITY[1].equals(proximitySetup_)) {
            return new PhraseProximity();
        } else if (PROXIMITY[2].equals(proximitySetup_)) {
            return new PhraseProximity(wordNumberSetup_);
        } else {
            throw new RuntimeException("unrecognized proximity type");
        }
    }

    /**
     * Uses the query and settings of the last search, not the current widgets, so the URL matches
     * the search that filled the list. Any failure along the way, including the cast of the node
     * context, is reported and not rethrown.
     */
    private void gotoTopic() {
        try {
            AwtListNode selection = lstUrls_.getSelection();
            ITopic topic = ((TopicContext) selection.getContext()).getTopic();
            URL activeUrl =
                KBUtils.getFoundTopicUrl(
                    applet_.getCodeBaseSmart(),
                    true, searchQuery_, proximitySetup_, wordNumberSetup_, topic
                );
            JSObject window = JSObject.getWindow(applet_);
            // The URL becomes a single-quoted JS literal, so it is escaped first.
            window.eval("window.top.gotoTopic(" + "'" + jsStringEscape(String.valueOf(activeUrl)) + "', '')");
        } catch (Exception ex) {
            errorOccured("cannot goto selected topic", ex);
        }
    }

    private static String jsStringEscape(String value) {
        StringBuffer sb = new StringBuffer(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '\\' || ch == '\'' || ch == '"') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20 || ch == '\u2028' || ch == '\u2029' || ch == '<' || ch == '>') {
                String hex = Integer.toHexString(ch);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private void searchTopics() {
        // Cancelling the old collector stops it from adding to the list that is cleared below.
        if (activeCollector_ != null) {
            activeCollector_.cancel();
        }
        activeCollector_ = new KBTopicsCollector();
        lstUrls_.clearList();
        pbProcessedTopics_.refresh();
        updateFoundTopicsCount();
        // The new thread waits on searchLock_ until any earlier search call returns; if another
        // search is started meanwhile, this one finds itself cancelled and skips.
        new Thread(new Searcher(activeCollector_, new KBProgressMessenger())).start();
    }

    private void updateFoundTopicsCount() {
        lblSearchResults_.setText(Integer.toString(lstUrls_.itemsCount()) + " topics found.");
    }

    // interface implementation ////////////////////////////////////////////////

    public void nodeSelected(AwtListNode node, String param) {
        // no ops
    }

    /**
     * Opens whichever node the list reports as selected.
     */
    public void nodeDoubleClicked(AwtListNode node, String param) {
        gotoTopic();
    }

    public boolean hasContent() { return true; }

    // inner classes ///////////////////////////////////////////////////////////

    static private class TopicContext implements IAwtNodeContext {
        private ITopic topic_;

        TopicContext(ITopic topic) {
            topic_ = topic;
        }

        ITopic getTopic() {
            return topic_;
        }

        public boolean strictEqual(IAwtNodeContext context) {
            // Always reports a strict match and never a non-strict one, whatever context it is
            // compared with.
            return true;
        }

        public boolean nonStrictEqual(IAwtNodeContext context) {
            return false;
        }
    }

    /**
     * One collector per search, so cancelling an old search cannot silence a newer one.
     */
    private class KBTopicsCollector implements IKBTopicsCollector {
        /**
         * Volatile, so the search thread sees a cancel made on the event thread.
         */
        private volatile boolean canceled_;

        synchronized void cancel() {
            canceled_ = true;
        }

        public boolean isCanceled() {
            return canceled_;
        }

        /**
         * Synchronized with cancel: once cancel returns, no add is running and every later add
         * returns early.
         */
        public synchronized void addTopic(ITopic topic) throws Exception {
            if (canceled_) {
                return;
            }
            lstUrls_.addNode(
                topic.getTitle(),
                null, new TopicContext(topic)
            );
            // Collects this search's topics in topics_, which runSearch replaces with an empty
            // Vector each time.
            topics_.addElement(topic);
            KBSearchPane.this.updateFoundTopicsCount();
        }
    }

    /**
     * Forwards the searcher's total and per-topic progress to the progress bar.
     */
    private class KBProgressMessenger implements IKBProgressMessenger {
        public void setTotalTopicsCount(int count) {
            pbProcessedTopics_.updateMaxValue(count);
        }
        public void incrementProgress() {
            pbProcessedTopics_.incrementValue();
        }
    }

    private class Searcher implements Runnable {
        private KBTopicsCollector collector_;
        private IKBProgressMessenger progress_;

        Searcher(KBTopicsCollector collector, IKBProgressMessenger progress) {
            collector_ = collector;
            progress_ = progress;
        }

        /**
         * The lock runs searches one at a time and keeps destroy from closing the index
         * mid-search. The cancel check comes after the lock is taken, so a stale queued search is
         * dropped.
         */
        public void run() {
            synchronized (searchLock_) {
                if (!collector_.isCanceled()) {
                    runSearch();
                }
            }
        }

        private void runSearch() {
            Cursor cursor = new Cursor(Cursor.WAIT_CURSOR);
            setCursor(cursor);
            try {
                // Copies the widget state into fields that gotoTopic reads later on the event
                // thread.
                proximitySetup_ = cProximity_.getSelectedItem();
                wordNumberSetup_ = getWordCount();
                addressIdSetup_ = getActiveAddressId();
                topics_ = new Vector();
                if (isRemote()) {
                    // Remote queries take the proximity name and count as plain values; local ones
                    // get a proximity object built from the copies just made.
                    searchQuery_ = new KBRemoteSearchQuery(
                            txtQuery_.getText(), addressIdSetup_, proximitySetup_, wordNumberSetup_);
                } else {
                    searchQuery_ = new KBSearchQuery(txtQuery_.getText(), addressIdSetup_, getProximity());
                }
                searcher_.search(searchQuery_, collector_, progress_);
            } catch (Exception ex) {
                errorOccured("cannot search topics", ex);
            } finally {
                // Restored in finally, so the wait cursor also clears after a failed search.
                cursor = new Cursor(Cursor.DEFAULT_CURSOR);
                setCursor(cursor);
            }
        }
    }

    // fields //////////////////////////////////////////////////////////////////

    private static final String[] PROXIMITY = { "Anywhere", "Phrase", "Words" };
    /**
     * Used at startup and whenever the words-count text does not parse.
     */
    private static final int DEFAULT_WORDS_COUNT = 100;

    // widgets
    private TextField txtQuery_;
    private Choice cAddresses_;
    private Choice cProximity_;
    private TextField txtWordsCount_;
    private AwtList lstUrls_;
    private Label lblSearchResults_;
    private AwtProgressBar pbProcessedTopics_;

    // kb
    private Vector addresses_;
    private Vector topics_;
    /**
     * Opened once by initializeKB and closed in destroy under searchLock_.
     */
    private IKBSearcher searcher_;
    private IKBSearchQuery searchQuery_;
    /**
     * The collector of the newest search; cancelled when a new search starts or on destroy.
     */
    private KBTopicsCollector activeCollector_;
    /**
     * Shared by Searcher.run and destroy; it guards searcher_ use and its closing.
     */
    private final Object searchLock_ = new Object();

    // search setup
    private String proximitySetup_;
    private int wordNumberSetup_;
    private long addressIdSetup_;
}
