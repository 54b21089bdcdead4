package com.bratator.kb.applet.search;

import com.bratator.kb.IAddress;
import com.bratator.kb.ITopic;
import com.bratator.kb.applet.IKBAppletPane;
import com.bratator.kb.applet.KBApplet;
import com.bratator.kb.applet.KBUtils;
import com.bratator.kb.applet.gui.AwtList;
import com.bratator.kb.applet.gui.AwtListNode;
import com.bratator.kb.applet.gui.IAwtListEventListener;
import com.bratator.kb.applet.gui.IAwtNodeContext;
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
import java.awt.Color;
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

/**
 *
 * <p>Description: this class is used for enterring to search query
 * and for displaying results of this search.
 * </p>
 */
public class KBSearchPane extends IKBAppletPane implements IAwtListEventListener {

    /**
     * The labels double as keys: getProximity, the item listener and the search query all compare
     * against these strings, so their order and spelling must stay fixed.
     */
    private static final String[] PROXIMITY = { "Anywhere", "Phrase", "Words" };
    private static final int DEFAULT_WORDS_COUNT = 100;

    private TextField txtQuery_;
    private Choice cAddresses_;
    private Choice cProximity_;
    private TextField txtWordsCount_;
    private AwtList lstUrls_;
    private Label lblSearchResults_;
    private AwtProgressBar pbProcessedTopics_;

    private Vector addresses_;
    private Vector topics_;
    private IKBSearcher searcher_;
    private IKBSearchQuery searchQuery_;

    private String proximitySetup_;
    private int wordNumberSetup_;
    private long addressIdSetup_;
    private KBTopicsCollector activeCollector_;
    private final Object searchLock_ = new Object();


    public KBSearchPane(KBApplet parent, String targetFrame) {
        super(parent, targetFrame, "UTF8");         // default encoding
        initializeUI();
    }

    // closes the searcher
    public void destroy() {
        // searcher_ stays null when initialization failed, so there is nothing to close.
        if (searcher_ == null) {
            return;
        }
        if (activeCollector_ != null) {
            activeCollector_.cancel();
        }
        // A running search ends before the index is closed.
        synchronized (searchLock_) {
            try {
                searcher_.close();
            } catch (IOException e) {
                IKBAppletPane.errorOccured("cannot close KB index file", e);
            }
        }
    }


    /////////////////////////////////////////////////////////////////////////////
    ////////////////////// INITIALIZATION ///////////////////////////////////////


    // instantiates IKBSearcher and enumerates KB addresses.
    private Exception initializeKB() {
        try {
            // Remote mode queries through the source URL; otherwise "search.idx" is located
            // relative to the applet code base.
            if (!isRemote()) {
                searcher_ = new KBSearcher(KBUtils.findFilePath("search.idx", applet_.getCodeBase()));
            } else {
                searcher_ = new KBRemoteSearcher(getSourceUrl());
            }
            addresses_ = new Vector();
            searcher_.enumerateAddresses(addresses_);
        } catch (Exception ex) {
            IKBAppletPane.errorOccured("Knowledge Base is not initialized", ex);
            // The exception is returned rather than thrown so initializeUI can build an error
            // panel instead of the search controls.
            return ex;
        }
        return null;            // OK
    }

    // initializes search gui
    private void initializeUI() {
        Exception ex = initializeKB();
        if (ex == null) {
            initialiseOkUI();
        } else {
            initErrorUI(ex);
        }
    }

    private void initialiseOkUI() {
        // creates GridBagLayout for this pane.
        GridBagLayout gb = new GridBagLayout();
        this.setLayout(gb);
        GridBagConstraints c = new GridBagConstraints();

        // GridBagLayout is used in this way:
        //   * fill mode is HORIZONTAL for all but last component;
        //   * gridwidth is REMAINDER;
        //   * default weightx value is 0.5;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Each panel therefore occupies a full row by itself.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.5;

        // Default insets for all components.
        c.insets = new Insets(5, 5, 5, 5);

        // build main GUI interface.
        addPanel(buildSearchPanel(), gb, c);
        addPanel(buildChoicePanel(), gb, c);
        addPanel(buildSetupPanel(), gb, c);

        // last component - URLs list - is allowed to automatically grow
        // according to pane size.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        // Earlier panels have weighty 0, so they keep their preferred height and all spare height
        // goes here.
        addPanel(buildUrlsListPanel(), gb, c);
    }

    // adds panel to search pane.
    private void addPanel(Panel panel, GridBagLayout gb, GridBagConstraints c) {
        gb.setConstraints(panel, c);
        this.add(panel);
    }

    // searching entrance components
    private Panel buildSearchPanel() {
        // query textbox - user can type here search queries
        txtQuery_ = new TextField();
        txtQuery_.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    searchTopics();
                }
            }
        });

        // search button
        Button search = new Button("Search");
        search.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                searchTopics();
            }
        });

        // encapsulate search components into BorderLayout panel
        Panel panel = new Panel(new BorderLayout());
        panel.add(new Label("Search query:"), BorderLayout.NORTH);
        panel.add(txtQuery_, BorderLayout.CENTER);
        panel.add(search, BorderLayout.EAST);

        return panel;
    }

    // address appearing panel
    private Panel buildChoicePanel() {
        // address combo-box
        cAddresses_ = new Choice();
        fillAddresses();

        // encapsulate all components into BorderLayout panel
        Panel panel = new Panel(new BorderLayout());
        panel.add(new Label("Addresses:"), BorderLayout.NORTH);
        panel.add(cAddresses_, BorderLayout.CENTER);

        return panel;
    }

    // fills list of addresses
    private void fillAddresses() {
        try {
            Enumeration e = addresses_.elements();
            while (e.hasMoreElements()) {
                IAddress address = (IAddress) e.nextElement();
                cAddresses_.add(address.getTitle());
            }
        } catch (Exception ex) {
            IKBAppletPane.errorOccured("cannot enumerate addresses", ex);
        }
    }

    // setup panel components
    private Panel buildSetupPanel() {

        // combo-box to select proximity options
        cProximity_ = new Choice();
        cProximity_.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Index 2 of PROXIMITY must stay "Words": the count field is editable only while
                // that option is selected.
                txtWordsCount_.setEnabled(PROXIMITY[2].equals(cProximity_.getSelectedItem()));
            }
        });
        for (int i = 0; i < PROXIMITY.length; i++) {
            cProximity_.add(PROXIMITY[i]);
        }

        // edit-box to enter words count for "Words" proximity
        txtWordsCount_ = new TextField("" + DEFAULT_WORDS_COUNT);
        txtWordsCount_.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                int code = e.getKeyCode();
                // Non-digit keys are swallowed except action keys, Delete and Backspace; pasted
                // text can still be non-numeric, which getWordCount handles.
                if (!Character.isDigit(e.getKeyChar()) && !e.isActionKey()
                        && (code != KeyEvent.VK_DELETE) && (code != KeyEvent.VK_BACK_SPACE)) {
                    e.consume();
                }
            }
        });
        // Matches the initial selection, "Anywhere", the first item added to the Choice.
        txtWordsCount_.setEnabled(false);

        // encapsulate search components into BorderLayout panel
        Panel panel = new Panel(new BorderLayout());
        panel.add(new Label("Proximity options:"), BorderLayout.NORTH);
        panel.add(cProximity_, BorderLayout.CENTER);
        panel.add(txtWordsCount_, BorderLayout.EAST);

        return panel;
    }

    // panel to display search results
    private Panel buildUrlsListPanel() {
        // text-view which displays count of found topics
        lblSearchResults_ = new Label();
        lblSearchResults_.setText("Search progress");

        // encapsulate this label into BorderLayot panel
        Panel panel = new Panel(new BorderLayout());
        Panel progressPanel = new Panel(new BorderLayout());

        // progress-bar which displays search progress
        pbProcessedTopics_ = new AwtProgressBar();

        // text 3D-list displays found topics
        lstUrls_ = new AwtList();
        lstUrls_.setListener(this);

        // encapsulate text list to scroll panel for scrolling
        ScrollPane scroller = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
        scroller.setBackground(Color.white);

        scroller.add(lstUrls_);
        panel.add(scroller, BorderLayout.CENTER);
        panel.add(progressPanel, BorderLayout.SOUTH);

        progressPanel.add(lblSearchResults_, BorderLayout.NORTH);
        progressPanel.add(pbProcessedTopics_, BorderLayout.SOUTH);

        return panel;
    }

    // returns proximity words count
    private int getWordCount() {
        try {
            return Integer.parseInt(txtWordsCount_.getText());
        } catch (NumberFormatException e) {
            txtWordsCount_.setText("" + DEFAULT_WORDS_COUNT);
            return DEFAULT_WORDS_COUNT;
        }
    }

    // takes ID from combo-box for searching urls
    private long getActiveAddressId() throws Exception {
        String active = cAddresses_.getSelectedItem();
        // Addresses are matched by title: with duplicate titles the first one's id wins, and 0 is
        // returned when none matches, including when there are no addresses.
        Enumeration e = addresses_.elements();
        while (e.hasMoreElements()) {
            IAddress address = (IAddress) e.nextElement();
            if (active.equals(address.getTitle())) {
                return address.getId();
            }
        }
        return 0;
    }

    private IKBSearchProximity getProximity() {
        if (PROXIMITY[0].equals(proximitySetup_)) {
            return new AnywhereProximity();
        } else if (PROXIMITY[1].equals(proximitySetup_)) {
            return new PhraseProximity();
        } else if (PROXIMITY[2].equals(proximitySetup_)) {
            return new PhraseProximity(wordNumberSetup_);
        } else {
            // The exception is caught in Searcher.run and reported as a failed search.
            throw new RuntimeException("unrecognized proximity type");
        }
    }

    // when topic is selected from list, goto this topic
    private void gotoTopic() {
        try {
            AwtListNode selection = lstUrls_.getSelection();
            // A missing selection raises an exception that is reported below instead of
            // navigating.
            ITopic topic = ((TopicContext) selection.getContext()).getTopic();
            // Uses the proximity and word count captured when the search ran, not the controls'
            // current values, so the link matches the results shown.
            URL activeUrl = KBUtils.getFoundTopicUrl(applet_.getCodeBase(), true, searchQuery_, proximitySetup_, wordNumberSetup_, topic);
            applet_.getAppletContext().showDocument(activeUrl, this.targetFrame_);
        } catch (Exception ex) {
            IKBAppletPane.errorOccured("cannot goto selected topic", ex);
        }
    }

    // starts searching topics in a background thread
    final void searchTopics() {
        // a running search is cancelled; searches run one after another
        if (activeCollector_ != null) {
            activeCollector_.cancel();
        }
        activeCollector_ = new KBTopicsCollector();

        // first, clear list, erase found topics count text view
        lstUrls_.clearList();
        pbProcessedTopics_.refresh();
        updateFoundTopicsCount();
        // A new collector and messenger are created for every search, so each thread reports
        // through its own instances.
        new Thread(new Searcher(activeCollector_, new KBProgressMessenger())).start();
    }

    // update number of found topics in label
    private void updateFoundTopicsCount() {
        lblSearchResults_.setText(new StringBuffer().append(Integer.toString(lstUrls_.itemsCount())).append(" topics found.").toString());
    }

    // AwtList event listener implementation
    public void nodeSelected(AwtListNode node) { }

    public void nodeDoubleClicked(AwtListNode node) {
        gotoTopic();
    }

    public boolean hasContent() {
        return true;
    }

    // KBTopicsCollector implementation for adding found topics to text list
    private class KBTopicsCollector implements IKBTopicsCollector {
        private volatile boolean canceled_;

        synchronized void cancel() {
            canceled_ = true;
        }

        public boolean isCanceled() {
            return canceled_;
        }

        /**
         * Synchronized on this collector only; each search creates its own, so this serializes
         * additions within one search.
         */
        public synchronized void addTopic(ITopic topic) throws Exception {
            if (canceled_) {
                return;
            }
            KBSearchPane.this.lstUrls_.addNode(topic.getTitle(), null, new TopicContext(topic));
            // topics_ is replaced at the start of each search in Searcher.run, so it exists before
            // any topic arrives.
            KBSearchPane.this.topics_.addElement(topic);
            KBSearchPane.this.updateFoundTopicsCount();
        }
    }

    // KBProgressMessenger implementation for updating the progress bar
    private class KBProgressMessenger implements IKBProgressMessenger {
        public void setTotalTopicsCount(int count) {
            KBSearchPane.this.pbProcessedTopics_.updateMaxValue(count);
        }
        public void incrementProgress() {
            KBSearchPane.this.pbProcessedTopics_.incrementValue();
        }
    }

    // search topics in a separate thread so AWT events are not blocked.
    private class Searcher implements Runnable {

        private KBTopicsCollector collector_;
        private IKBProgressMessenger progress_;

        Searcher(KBTopicsCollector collector, IKBProgressMessenger progress) {
            collector_ = collector;
            progress_ = progress;
        }

        public void run() {
            synchronized (searchLock_) {
                if (!collector_.isCanceled()) {
                    runSearch();
                }
            }
        }

        private void runSearch() {
            Cursor cursor = new Cursor(Cursor.WAIT_CURSOR);
            KBSearchPane.this.setCursor(cursor);

            // perform searching...
            try {
                // Query settings are read from the controls and kept in fields here; gotoTopic
                // reuses them later to build the topic URL.
                proximitySetup_ = cProximity_.getSelectedItem();
                wordNumberSetup_ = getWordCount();
                addressIdSetup_ = getActiveAddressId();
                topics_ = new Vector();
                // The remote query takes the proximity label and word count as plain values; the
                // local query gets a proximity object built by getProximity.
                if( KBSearchPane.this.isRemote() ) {
                    searchQuery_ = new KBRemoteSearchQuery(txtQuery_.getText(), addressIdSetup_, proximitySetup_, wordNumberSetup_);
                } else {
                    searchQuery_ = new KBSearchQuery(txtQuery_.getText(), addressIdSetup_, getProximity());
                }
                searcher_.search(searchQuery_, collector_, progress_);
            } catch (Exception ex) {
                IKBAppletPane.errorOccured("cannot search topics", ex);
            } finally {
                // Runs even when the search throws, so the wait cursor is reset either way.
                cursor = new Cursor(Cursor.DEFAULT_CURSOR);
                KBSearchPane.this.setCursor(cursor);
            }
        }
    }

    // private class used to bring topic object to text list (each list has context, which
    // can be printed for user and can be getted while user selects context).
    private static class TopicContext implements IAwtNodeContext {
        private ITopic topic_;

        TopicContext(ITopic topic) {
            topic_ = topic;
        }
        ITopic getTopic() {
            return topic_;
        }

        /**
         * Every topic context claims strict equality with any other context and never non-strict
         * equality.
         */
        public boolean strictEqual(IAwtNodeContext context) {
            return true;
        }

        public boolean nonStrictEqual(IAwtNodeContext context) {
            return false;
        }
    }
}
