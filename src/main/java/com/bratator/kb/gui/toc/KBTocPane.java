/*
 * Builds a table-of-contents tree panel from a TOC file parsed relative to the applet's source
 * URL, and opens the topic the user selects. Construction runs init, which parses the file into
 * header_; on success initUI loads the shared icons, walks the parsed items recursively into a
 * TocTree and registers this pane as its listener, otherwise an error UI is shown. Selection
 * callbacks open the node's path, or the default page when the path is empty, unless showDocument_
 * is cleared. Slash-separated caption paths let callers list children, select a node or read its
 * topic URL.
 */
package com.bratator.kb.gui.toc;

import com.bratator.kb.IKBAppletPane;
import com.bratator.kb.KBApplet;
import com.bratator.kb.KBUtils;
import com.bratator.kb.gui.AwtTree;
import com.bratator.kb.gui.AwtTreeNode;
import com.bratator.kb.gui.IAwtNodeContext;
import com.bratator.kb.gui.IAwtTreeEventListener;
import com.bratator.kb.gui.ImagesBundle;
import com.bratator.kb.gui.KbScrollPane;
import com.bratator.kb.parsers.Header;
import com.bratator.kb.parsers.IItem;
import com.bratator.kb.parsers.TocItem;
import com.bratator.kb.parsers.TocParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class KBTocPane extends IKBAppletPane
        implements IAwtTreeEventListener {
    private static final String NAME_PARAM    = "Name";
    private static final String LOCAL_PARAM   = "Local";

    private TocTree tree_;      // the tree itself
    private Header header_;     // the parsed table of contents

    private String tocFileName_; // location of toc file
    private String defaultPage_; // page shown for nodes without a path

    /**
     * Maps the fragment after '#' in a node path to the whole path, filled in buildTree; e.g.
     * "a/b.htm#intro" is stored under "intro", and a later node with the same fragment replaces
     * the earlier entry.
     */
    private Hashtable topicPathById_;

    /**
     * When false, nodeSelected skips gotoTopic; syncUrl clears it only around its selectNode call
     * and then restores true.
     */
    private boolean showDocument_;

    public KBTocPane(KBApplet parent, String tocFileName,
                     String targetFrame, String defaultPage,
                     String encoding) {
        super(parent, targetFrame, encoding);
        tocFileName_ = tocFileName;
        showDocument_  = true;
        defaultPage_ = defaultPage;
        init();
    }

    /**
     * initKB must run before initUI, because initUI reads header_ to build the tree.
     */
    public void init() {
        Exception ex = initKB();
        if (ex == null) {
            initUI();
        } else {
            // error occured
            initErrorUI(ex);
        }
    }

    public void syncByTopicId(String topicId, boolean showDoc) {
    }

    /**
     * findNodeByContext tries an exact path match and then a prefix match; if neither finds a
     * node, the lookup is retried with the fragment removed, e.g. "x.htm#sec" falls back to
     * "x.htm".
     */
    public void syncUrl(String url, boolean showDoc) {
        IAwtNodeContext context = new NodeContext(url);
        AwtTreeNode node = tree_.findNodeByContext(context);
        if (node == null && url.indexOf('#') != -1) {
            // check contexts without hashes
            url = url.substring(0, url.indexOf('#'));
            context = new NodeContext(url);
            node = tree_.findNodeByContext(context);
        }
        showDocument_ = showDoc;
        if (node != null) {
            tree_.selectNode(node);
        }
        showDocument_ = true;
    }

    public boolean hasContent() {
        return tree_.hasContent();
    }

    private void initUI() {
        tree_ = new TocTree();
        topicPathById_ = new Hashtable();
        initImages();
        setLayout(new BorderLayout());
        ScrollPane scroller = new KbScrollPane();
        tree_.setBackground(Color.white);
        // Passing a null parent makes the leading item's children the top-level nodes.
        buildTree(tree_, null, header_.getLeadingItem());
        tree_.addListener(this);
        add(scroller, BorderLayout.CENTER);
        scroller.add(tree_);
    }

    private Exception initKB() {
        try {
            URL url = new URL(getSourceUrl(), tocFileName_);
            header_ = new TocParser().parse(url, encoding_);
            return null;
        } catch (Exception ex) {
            errorOccured("Failed to initialize knowledge base", ex);
            return ex;
        }
    }

    /**
     * Walks depth first: each child gets a context from its Local parameter, its fragment is
     * recorded in topicPathById_, it is added under parent with its icons, and then its own
     * children are added under the new node.
     */
    private void buildTree(AwtTree tree, AwtTreeNode parent, IItem item) {
        Enumeration it = item.getChildren();
        while (it.hasMoreElements()) {
            TocItem child  = (TocItem)it.nextElement();
            String name = child.getParam(NAME_PARAM);
            NodeContext context = createContext(child);
            String path = context.getPath();
            if (path != null) {
                // Only paths with a '#' yield a topic id; "p.htm#t1" gives "t1".
                int pos = path.indexOf('#');
                if (pos != -1) {
                    String topicId = path.substring(pos + 1);
                    topicPathById_.put(topicId, path);
                }
            }
            AwtTreeNode childNode = tree.addNode(parent, name, context,
                                                 createImagesBundle(child));
            if (child.hasChildren()) {
                buildTree(tree, childNode, child);
            }
        }
    }

    public String getTopicPathById(String topicId) {
        return (String)topicPathById_.get(topicId);
    }

    private NodeContext createContext(TocItem item) {
        // perform default URL normalization
        String path = item.getParam(LOCAL_PARAM);
        path = KBUtils.normalizePath(path);
        return new NodeContext(path);
    }

    /**
     * Reads the static icons, so initImages must have run first; items with children get open and
     * closed folder icons, leaves use the topic icon for both states.
     */
    private static ImagesBundle createImagesBundle(TocItem item) {
        ImagesBundle bundle = new ImagesBundle();
        bundle.plusIcon  = plusIcon_;
        bundle.minusIcon = minusIcon_;
        if (item.hasChildren()) {
            bundle.expandedIcon  = folderExpanded_;
            bundle.collapsedIcon = folderCollapsed_;
        } else {
            bundle.expandedIcon =
            bundle.collapsedIcon = topicIcon_;
        }
        return bundle;
    }

    private void initImages() {
        folderExpanded_  = loadImage("folder_open.gif");
        folderCollapsed_ = loadImage("folder.gif");
        topicIcon_       = loadImage("topic.gif");
        minusIcon_       = loadImage("minus.gif");
        plusIcon_        = loadImage("plus.gif");
    }

    /**
     * Resolves the image under "kb-buttons/tree/" against the applet code base and blocks on the
     * MediaTracker until loading ends; any exception is reported and null is returned, leaving
     * that icon empty.
     */
    private Image loadImage(String name) {
        try {
            URL url = KBUtils.findFileUrl("kb-buttons/tree/" + name, applet_.getCodeBaseSmart());
            Image img = Toolkit.getDefaultToolkit().getImage(url);
            MediaTracker mt = new MediaTracker(this);
            mt.addImage(img, 0);
            mt.waitForID(0);
            return img;
        } catch (Exception ex) {
            errorOccured("Failed to load image '" + name + "'", ex);
            return null;
        }
    }

    /**
     * Static, so every pane shares these icons and each initUI call reloads and overwrites them.
     */
    private static Image folderExpanded_;
    private static Image folderCollapsed_;
    private static Image topicIcon_;
    private static Image plusIcon_;
    private static Image minusIcon_;


    public class NodeContext implements IAwtNodeContext {

        private String path_;

        public NodeContext(String path) {
            path_ = path;
        }

        public String getPath() {
            return path_;
        }

        /**
         * True only when the other context is a NodeContext and both paths are non-null and equal.
         */
        public boolean strictEqual(IAwtNodeContext context) {
            return !notComparable(context) &&
                    path_.equals(getPath(context));
        }

        /**
         * This path must start with the other's: a node at "a/b.htm#c" matches a query for
         * "a/b.htm", but not the reverse.
         */
        public boolean nonStrictEqual(IAwtNodeContext context) {
            return !notComparable(context) &&
                    path_.startsWith(getPath(context));
        }

        /**
         * Other context types and null paths make both comparisons false.
         */
        private boolean notComparable(IAwtNodeContext context) {
            return !(context instanceof NodeContext) ||
                 path_ == null || getPath(context) == null;
        }

        private String getPath(IAwtNodeContext context) {
            return ((NodeContext)context).getPath();
        }

    }


    /**
     * A node with a null or empty path opens defaultPage_ instead.
     */
    public void nodeSelected(AwtTreeNode node) {
        if (showDocument_) {
            NodeContext desc = (NodeContext)node.getContext();
            String url = desc.getPath();
            if (url == null || url.length() == 0) {
                url = defaultPage_;
            }
            gotoTopic(url);
        }
    }

    public void nodeExpanded(AwtTreeNode node) {
    }

    public void nodeCollapsed(AwtTreeNode node) {
    }

    public TocTree getTree() {
        return tree_;
    }

    public String getRootTocItems() {
        return listTocChildren(getTree().getRoot());
    }
    
    /**
     * Lists only direct children, each caption followed by "|", e.g. "Intro|Setup|"; a node
     * without children yields "".
     */
    private String listTocChildren(AwtTreeNode root) {
        StringBuffer items = new StringBuffer();
        Enumeration i = root.getChildren().elements();
        while (i.hasMoreElements()) {
            AwtTreeNode child = (AwtTreeNode) i.nextElement();
            items.append(child.getCaption()).append("|");
        }
        return items.toString();
        
    }
    
    public String getTocChildrenByPath(String path) {
        AwtTreeNode current = findChildByPath(path);
        if (current == null) return "";
        
        return listTocChildren(current);
    }

    /**
     * Empty segments are skipped, so leading, trailing or doubled slashes are ignored;
     * "/Setup/Install" walks root, then Setup, then Install, and a path with no non-empty segments
     * returns the root. The first caption that is not found ends the walk with null.
     */
    private AwtTreeNode findChildByPath(String path) {
        String[] pathElements = KBUtils.splitString(path, "/");
        AwtTreeNode current = tree_.getRoot();
        for (int i = 0; i < pathElements.length; i++) {
            String pathElement = pathElements[i];
            if ("".equals(pathElement)) continue;
            
            current = findChildByName(current, pathElement);
            if (current == null) return current;
        }
        return current;
    }
    
    /**
     * Captions are compared exactly and the first match wins, so a later sibling with the same
     * caption is never reached.
     */
    private AwtTreeNode findChildByName(AwtTreeNode parent, String childName) {
        Enumeration i = parent.getChildren().elements();
        while (i.hasMoreElements()) {
            AwtTreeNode child = (AwtTreeNode) i.nextElement();
            if (child.getCaption().equals(childName)) return child;
        }
        return null;
    }

    /**
     * Results are the strings "true" or "false"; the node is expanded before being selected, and
     * selection opens its topic while showDocument_ is true.
     */
    public String selectTocItemByPath(String path) {
        AwtTreeNode target = findChildByPath(path);
        if (target == null) return "false";
        
        target.expand();
        tree_.selectNode(target);
        return "true";
    }
    
    /**
     * Returns "" when no node matches the path, otherwise the node's stored path.
     */
    public String getTopicUrlByTocPath(String path) {
        AwtTreeNode target = findChildByPath(path);
        if (target == null) return "";
        
        NodeContext context = (NodeContext) target.getContext();
        return context.getPath();
    }
}
