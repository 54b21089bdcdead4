/*
 * Index pane of the applet: it parses the index file into a header, builds an IndexList from the
 * header's item tree, and places a keyword field above it. Each typed key works out the resulting
 * text and selects the first top-level entry whose caption starts with it, scrolling that entry
 * into view; Enter runs the selection. Double-clicking an entry opens its topic when it has
 * exactly one reference; for any other count a modal TopicSelector asks which to open. The
 * path-based public methods walk captions down from the root and report results as strings such as
 * "true", "false" or a "|"-joined caption list.
 */
package com.bratator.kb.gui.index;

import com.bratator.kb.IKBAppletPane;
import com.bratator.kb.KBApplet;
import com.bratator.kb.KBUtils;
import com.bratator.kb.gui.AwtList;
import com.bratator.kb.gui.AwtListNode;
import com.bratator.kb.gui.IAwtListEventListener;
import com.bratator.kb.gui.IAwtNodeContext;
import com.bratator.kb.gui.KbScrollPane;
import com.bratator.kb.parsers.Header;
import com.bratator.kb.parsers.IndexItem;
import com.bratator.kb.parsers.IndexParser;
import com.bratator.kb.parsers.IndexRef;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

public class KBIndexPane extends IKBAppletPane implements IAwtListEventListener {
  private String indexFileName_; // name of file that contains index information
  private IndexList list_;
  private TextField keywordField_;
  private Header header_;
  /**
   * True while the keyword field has focus; nodeSelected checks it so that a selection made while
   * the user types does not overwrite the field text.
   */
  private boolean keywordFieldFocused_;
  /**
   * Set once in init; decides which key listener createKeywordFieldListener builds.
   */
  private boolean isMsJvm_;

  //Construct the pane
  public KBIndexPane(KBApplet parent, String indexFileName, String targetFrame, String encoding) {
    super(parent, targetFrame, encoding);
    this.indexFileName_ = indexFileName;
    init();
  }//Component initialization
  public void init() {
    isMsJvm_ = KBUtils.isMsJVM();
    // initKB must run first, because initUI reads header_, which is set only when parsing
    // succeeds; on failure the error UI is built instead.
    Exception ex = initKB();
    if (ex == null) {
      initUI();
    } else {
      initErrorUI(ex);
    }
  }

  private void initUI() {
    list_ = new IndexList();

    setLayout(new BorderLayout());
    list_.setBackground(Color.white);
    list_.setListener(this);
    // The leading item itself gets no node; its children form the first level.
    buildList(list_, null, (IndexItem)header_.getLeadingItem());
    ScrollPane scroller = new KbScrollPane();
    scroller.add(list_);
    add(scroller, "Center");

    Panel panel = new Panel(new BorderLayout());
    Label invitationText = new Label("Type in the keyword to find:");
    invitationText.setBackground(Color.lightGray);
    panel.add(invitationText, BorderLayout.NORTH);
    keywordField_ = createKeywordField();
    panel.add(keywordField_, BorderLayout.CENTER);
    keywordField_.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        keywordFieldFocused_ = true;
      }

      public void focusLost(FocusEvent e) {
        keywordFieldFocused_ = false;
      }
    });    
    keywordField_.requestFocus();
    add(panel, BorderLayout.NORTH);
  }

  private TextField createKeywordField() {
    TextField field = new TextField();
    field.addKeyListener(createKeywordFieldListener());
    return field;
  }


  private void updateSelection(String text) {
    AwtListNode node;
    // Empty text returns to the first top-level entry; otherwise the first top-level caption that
    // starts with the text, ignoring case, is picked. No match leaves the selection unchanged.
    if (KBUtils.isEmpty(text)) {
      node = list_.getFirstChild();
    } else {
      node = list_.findNodeByCaption(text);
    }
    if (node != null) {
      list_.selectNode(node);
      int position = node.getPosition();
      // The parent is the scroller added in initUI; scrolling to the node's vertical position
      // brings it to the top of the view.
      ScrollPane scroller = (ScrollPane)list_.getParent();
      scroller.setScrollPosition(0, position);
      scroller.doLayout();
    }
  }

  private KeyListener createKeywordFieldListener() {
    // On the MS JVM the field text is used as it stands when a key is typed; elsewhere the pending
    // key is first applied to a copy.
    if (isMsJvm_) {
      return new KeyListener() {
        public void keyPressed(KeyEvent e) {}

        public void keyReleased(KeyEvent e) {}

        public void keyTyped(KeyEvent e) {
          switch (e.getKeyChar()) {
            case KeyEvent.VK_ENTER:
              list_.execSelection();
              break;
            default:
              updateSelection(keywordField_.getText());
          }
        }
      };
    } else {
      return new KeyListener() {
        public void keyPressed(KeyEvent e) {}

        public void keyReleased(KeyEvent e) {}

        public void keyTyped(KeyEvent e) {
          switch (e.getKeyChar()) {
            case KeyEvent.VK_ENTER:
              list_.execSelection();
              break;
            default:
              // the field text does not yet contain the typed key, so apply it here
              StringBuffer buf = new StringBuffer(keywordField_.getText());
              int pos = keywordField_.getCaretPosition();
              char in = e.getKeyChar();
              switch (in) {
                case KeyEvent.VK_BACK_SPACE:
                  // Removes the character before the caret, e.g. "abc" with caret 2 becomes "ac";
                  // at caret 0 nothing is removed.
                  if (pos > 0) {
                    String text = buf.toString();
                    buf = new StringBuffer(text.substring(0, pos-1) + text.substring(pos));
                  }
                  break;
                case KeyEvent.VK_DELETE: // ignore DEL in this context
                  break;
                default:
                  // Any other key is inserted at the caret, e.g. 'x' into "abc" at caret 1 gives
                  // "axbc".
                  buf.insert(pos, in);
              }
              updateSelection(buf.toString());
            }
        }
      };
    }
  }

  private Exception initKB() {
    try {
      URL url = new URL(getSourceUrl(), indexFileName_);
      header_ = new IndexParser().parse(url, encoding_);
      return null;
    } catch (Exception ex) {
      errorOccured("Failed to initialize knowledge base", ex);
      return ex;
    }
  }

  /**
   * Depth-first: each child gets a node under parent that carries its index references, then its
   * own children are added beneath that node.
   */
  private void buildList(AwtList list, AwtListNode parent, IndexItem item) {
    for (Enumeration it=item.getChildren(); it.hasMoreElements();) {
      IndexItem child = (IndexItem)it.nextElement();
      String caption = child.getCaption();
      AwtListNode node = list.addNode(caption, parent, createContext(child));
      buildList(list, node, child);
    }
  }
  private IAwtNodeContext createContext(IndexItem child) {
    return new IndexContext(child.getIndexRefs());
  }
  public boolean hasContent() { return list_.hasContent(); }

  public void nodeSelected(AwtListNode node, String param) {
    if (!keywordFieldFocused_) {
      keywordField_.setText(node.getCaption());
    }
  }
  public void nodeDoubleClicked(AwtListNode node, String param) {
    Vector refs = new Vector();
    IndexContext context = (IndexContext)node.getContext();
    KBUtils.addAll(context.getRefs(), refs);
    if (refs.size() == 1) {
      String topicUrl = ((IndexRef)refs.elementAt(0)).path;
      gotoTopic(topicUrl);
    } else {//not exactly one reference for the selected node: let the user choose
      int topicNumber;
      // param picks the selector's starting entry, e.g. "2" starts on the third; a missing or
      // non-numeric value becomes -1, which starts on the first.
      if (param != null) {
        try {
          topicNumber = Integer.parseInt(param);
        } catch (NumberFormatException e) {
          topicNumber = -1;
        }
      } else {
        topicNumber = -1;
      }
      String topicUrl = selectRef(refs, topicNumber);
      // selectRef returns an empty string on cancel, so nothing is opened then.
      if (!topicUrl.equals("")) {
        gotoTopic(topicUrl);
      }
    }
  }

  private String selectRef(Vector refs, int topicNumber) {
    // The selector is modal and shows itself in its constructor, so this line returns only after
    // the dialog closes; the temporary owner frame can then be disposed and the result read.
    Frame owner = new Frame();
    TopicSelector selector = new TopicSelector(owner, "Select topic", refs, topicNumber);
    owner.dispose();
    if (!selector.isCancelAction()) {
      return selector.getSelection().path;
    } else {
      return "";
    }
  }

  public String getIndexChildrenByPath(String path) {
    AwtListNode current = findChildByPath(path);
    if (current == null) {
      return "";
    }
    return listIndexChildren(current);
  }

  /**
   * Each direct child's caption is followed by "|", e.g. "Apple|Banana|"; a node with no children
   * gives an empty string.
   */
  private String listIndexChildren(AwtListNode root) {
    StringBuffer items = new StringBuffer();
    for (Enumeration i=root.getChildren().elements(); i.hasMoreElements(); ) {
      AwtListNode child = (AwtListNode)i.nextElement();
      items.append(child.getCaption()).append("|");
    }
    return items.toString();
  }

  private AwtListNode findChildByPath(String path) {
    // Empty elements are skipped, so "/A//B/" walks like "A/B"; an empty path yields the root
    // itself, and an unmatched element yields null.
    String[] pathElements = KBUtils.splitString(path, "/");
    AwtListNode current = list_.getRoot();
    for (int i=0; i<pathElements.length; i++) {
      String pathElement = pathElements[i];
      if ("".equals(pathElement)) {
        continue;
      }
      current = findChildByName(current, pathElement);
      if (current == null) {
        break;
      }
    }
    return current;
  }
  private AwtListNode findChildByName(AwtListNode parent, String childName) {
    for (Enumeration i=parent.getChildren().elements(); i.hasMoreElements(); ) {
      AwtListNode child = (AwtListNode)i.nextElement();
      // Exact, case-sensitive match; among duplicate captions the first child wins.
      if (child.getCaption().equals(childName)) {
        return child;
      }
    }
    return null;
  }
  public String selectIndexItemByPath(String path) {
    AwtListNode target = findChildByPath(path);
    if (target == null) {
      return "false";
    }
    list_.selectNode(target);
    return "true";
  }
  public String doubleClickIndexItemByPath(String path, String param) {
    AwtListNode target = findChildByPath(path);
    if (target == null) {
      return "false";
    }
    // Same handling as a mouse double-click, including the topic selector when the node has other
    // than one reference.
    nodeDoubleClicked(target, param);
    return "true";
  }
  public String clearKeywordField() {
    keywordField_.setText("");
    keywordField_.requestFocus();
    return "true";
  }
  public String getKeywordFromInput() {
    return keywordField_.getText();
  }
  public AwtListNode getSelectedNode() { return list_.getSelection(); }

  /**
   * Holds an entry's index references; nodeDoubleClicked casts node contexts back to this type.
   * Its equality checks return fixed values whatever the argument.
   */
  private class IndexContext implements IAwtNodeContext {
    private final Vector refs_;
    public IndexContext(Vector refs) { refs_ = refs; }
    public boolean strictEqual(IAwtNodeContext context) { return true; }
    public boolean nonStrictEqual(IAwtNodeContext context) { return false; }
    public Vector getRefs() { return refs_; }
  }
}
