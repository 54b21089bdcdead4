/*
 * Builds and shows a table-of-contents tree for the knowledge-base applet. On construction, init
 * parses the TOC file with TocParser. If that works, it loads the tree icons and fills a TocTree
 * from the parsed items, giving each node a NodeContext that holds its normalized Local path; if
 * it fails, an error UI is shown instead. Selecting a node opens its path, or the default page,
 * through gotoTopic. syncUrl selects the node that matches an outside URL, and showDocument_
 * decides whether that selection also opens the page.
 */
package com.bratator.kb.applet.toc;

import com.bratator.kb.applet.IKBAppletPane;
import com.bratator.kb.applet.KBApplet;
import com.bratator.kb.applet.KBUtils;
import com.bratator.kb.applet.gui.AwtTree;
import com.bratator.kb.applet.gui.AwtTreeNode;
import com.bratator.kb.applet.gui.IAwtNodeContext;
import com.bratator.kb.applet.gui.IAwtTreeEventListener;
import com.bratator.kb.applet.gui.ImagesBundle;
import com.bratator.kb.applet.parsers.Header;
import com.bratator.kb.applet.parsers.IItem;
import com.bratator.kb.applet.parsers.TocItem;
import com.bratator.kb.applet.parsers.TocParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Enumeration;

public class KBTocPane extends IKBAppletPane implements IAwtTreeEventListener
{
    public KBTocPane(KBApplet applet, String tocFileName, String targetFrame,
                     String defaultPage, String encoding)
    {
        super(applet, targetFrame, encoding);
        tocFileName_ = tocFileName;
        // Starts true so that ordinary user selections open their topic; syncUrl lowers it only
        // for the length of its own selectNode call.
        showDocument_ = true;
        defaultPage_ = defaultPage;
        // Called last, after the fields are set, because initKB reads tocFileName_ and buildTree
        // runs during it.
        init();
    }

    public void init()
    {
        // initKB reports failure by returning the exception rather than throwing it, so a null
        // result means header_ was parsed; tree_ is only created on that path.
        Exception ex = initKB();
        if (ex == null)
        {
            initUI();
        }
        else
        {
            initErrorUI(ex);
        }
    }

    public void syncUrl(String url, boolean showDocument)
    {
        IAwtNodeContext context = new NodeContext(url);
        AwtTreeNode node = tree_.findNodeByContext(context);

        // A miss on a URL with a fragment gets a second search without it, e.g.
        // "guide/intro.html#setup" retries as "guide/intro.html"; a URL with no '#' gets just one
        // search.
        if (node == null && url.indexOf('#') != -1)
        {
            url = url.substring(0, url.indexOf('#'));
            context = new NodeContext(url);
            node = tree_.findNodeByContext(context);
        }

        // nodeSelected reads this flag, so it is set before selectNode and restored to true
        // afterwards, whether or not a node was found.
        showDocument_ = showDocument;
        if (node != null)
        {
            tree_.selectNode(node);
        }

        showDocument_ = true;
    }

    public boolean hasContent()
    {
        return tree_.hasContent();
    }

    // -----------------------------------------------------
    // Helpers
    // -----------------------------------------------------
    private void initUI()
    {
        tree_ = new TocTree();
        // Must run before buildTree, since createImagesBundle copies the static icon fields into
        // every node's bundle.
        initImages();

        setLayout(new BorderLayout());

        ScrollPane scroller = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
        scroller.setBackground(Color.white);
        tree_.setBackground(Color.white);
        
        // Top-level items are added with a null parent; the leading item itself gets no node, only
        // its children and their descendants do.
        buildTree(tree_, null, header_.getLeadingItem());

        tree_.addListener(this);

        add(scroller, BorderLayout.CENTER);
        scroller.add(tree_);
    }

    private Exception initKB()
    {
        try
        {
            // The TOC file name is resolved relative to getSourceUrl().
            URL url = new URL(getSourceUrl(), tocFileName_);
            header_ = new TocParser().parse(url, encoding_);
        }
        catch (Exception ex)
        {
            // Any failure, from building the URL or from parsing, is logged and handed back to
            // init instead of propagating out of the constructor.
            IKBAppletPane.errorOccured("Failed to initialize knowledge base", ex);
            return ex;
        }

        return null;
    }

    private void buildTree(AwtTree tree, AwtTreeNode parent, IItem item)
    {
        for (Enumeration it = item.getChildren(); it.hasMoreElements();)
        {
            // Every child must be a TocItem, or the cast throws ClassCastException; recursion only
            // descends into items that report children, so leaves end the walk.
            TocItem child = (TocItem) it.nextElement();
            String name = child.getParam(NAME_PARAM);
            AwtTreeNode childNode = tree.addNode(parent, name,
                    createContext(child), createImagesBundle(child));
            if (child.hasChildren())
            {
                buildTree(tree, childNode, child);
            }
        }
    }

    private IAwtNodeContext createContext(TocItem item)
    {
        // A node's identity for lookups is its Local parameter after KBUtils.normalizePath;
        // syncUrl and TocTree match against this string.
        String path = item.getParam(LOCAL_PARAM);
        path = KBUtils.normalizePath(path);
        return new NodeContext(path);
    }

    private static ImagesBundle createImagesBundle(TocItem item)
    {
        ImagesBundle bundle = new ImagesBundle();

        bundle.plusIcon = plusIcon_;
        bundle.minusIcon = minusIcon_;

        // Items with children get folder icons for both states; leaves use the topic icon whether
        // expanded or collapsed.
        if (item.hasChildren())
        {
            bundle.expandedIcon = folderExpanded_;
            bundle.collapsedIcon = folderCollapsed_;
        }
        else
        {
            bundle.expandedIcon = bundle.collapsedIcon = topicIcon_;
        }

        return bundle;
    }

    private void initImages()
    {
        // The icons are static, so all panes share them and each initUI reloads them; a failed
        // load leaves the field null.
        folderExpanded_ = loadImage("folder_open.gif");
        folderCollapsed_ = loadImage("folder.gif");
        topicIcon_ = loadImage("topic.gif");
        minusIcon_ = loadImage("minus.gif");
        plusIcon_ = loadImage("plus.gif");
    }

    private Image loadImage(String name)
    {
        try
        {
            URL url = KBUtils.findFileUrl("kb-buttons/tree/" + name,
                    applet_.getCodeBase());
            // getImage returns before the image is loaded; the MediaTracker wait blocks until
            // loading of ID 0 ends, so the tree draws complete icons.
            Image img = Toolkit.getDefaultToolkit().getImage(url);
            MediaTracker mt = new MediaTracker(this);
            mt.addImage(img, 0);
            mt.waitForID(0);
            return img;
        }
        catch (Exception ex)
        {
            IKBAppletPane.errorOccured("Failed to load image '" + name + "'", ex);
            // Returns null after logging; callers store it as-is in the bundle.
            return null;
        }
    }

    // -----------------------------------------------------
    // IAwtTreeEventListener
    // -----------------------------------------------------
    public void nodeSelected(AwtTreeNode node)
    {
        if (showDocument_)
        {
            NodeContext desc = (NodeContext) node.getContext();
            String url = desc.getPath();

            // A node whose Local path is null or empty opens defaultPage_ instead.
            if (url == null || url.length() == 0)
            {
                url = defaultPage_;
            }

            gotoTopic(url);
        }
    }

    public void nodeExpanded(AwtTreeNode node)
    {
    }

    public void nodeCollapsed(AwtTreeNode node)
    {
    }

    // ---------------------------------------------------
    // AwtTreeNode context
    // ---------------------------------------------------
    public class NodeContext implements IAwtNodeContext
    {
        public NodeContext(String path)
        {
            path_ = path;
        }

        public String getPath()
        {
            return path_;
        }

        public boolean strictEqual(IAwtNodeContext context)
        {
            // Exact match of the two paths; false whenever notComparable holds.
            return !notComparable(context) &&
                    path_.equals(getPath(context));
        }

        public boolean nonStrictEqual(IAwtNodeContext context)
        {
            // Prefix match: true when this context's path starts with the other's. For example, a
            // node path "docs/a.html#x" matches a query "docs/a.html", and an empty query path
            // matches any non-null path.
            return !notComparable(context) &&
                    path_.startsWith(getPath(context));
        }

        private boolean notComparable(IAwtNodeContext context)
        {
            // Contexts of another type, or with a null path on either side, never compare equal,
            // strictly or not.
            return !(context instanceof NodeContext) ||
                    path_ == null ||
                    getPath(context) == null;
        }

        private String getPath(IAwtNodeContext context)
        {
            return ((NodeContext) context).getPath();
        }

        private String path_;
    }

    // ---------------------------------------------------
    // State
    // ---------------------------------------------------
    private TocTree tree_;
    private Header header_;
    private String tocFileName_;
    private String defaultPage_;
    /**
     * When false, nodeSelected skips opening the page; only syncUrl sets it false, and only for a
     * moment.
     */
    private boolean showDocument_;

    // ---------------------------------------------------
    // Static State
    // ---------------------------------------------------
    private static Image folderExpanded_;
    private static Image folderCollapsed_;
    private static Image topicIcon_;
    private static Image plusIcon_;
    private static Image minusIcon_;

    // ---------------------------------------------------
    // Static Consts
    // ---------------------------------------------------
    private static final String NAME_PARAM = "Name";
    private static final String LOCAL_PARAM = "Local";
}
