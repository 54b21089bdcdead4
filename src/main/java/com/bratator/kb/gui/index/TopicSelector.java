/*
 * Modal dialog that lists index references by name and lets the user pick one. The constructor
 * builds the list, selects a starting entry and then shows the dialog, which blocks until Display,
 * a double-click, Cancel or closing the window hides and disposes it. Only the cancel paths set
 * isCancel_, so afterwards the caller checks isCancelAction and, if it is false, reads
 * getSelection.
 */
package com.bratator.kb.gui.index;

import com.bratator.kb.gui.AwtList;
import com.bratator.kb.gui.AwtListNode;
import com.bratator.kb.gui.IAwtListEventListener;
import com.bratator.kb.gui.IAwtNodeContext;
import com.bratator.kb.gui.KbScrollPane;
import com.bratator.kb.parsers.IndexRef;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

// This class implements selector of multiple topics
public class TopicSelector extends Dialog implements IAwtListEventListener {
  private final AwtList list_;
  private static final int WIDTH = 400;
  private static final int HEIGHT = 200;
  private boolean isCancel_;
  public TopicSelector(Frame parentFrame, String title, Vector items) {
    this(parentFrame, title, items, -1);
  }
  public TopicSelector(Frame parentFrame, String title, Vector items, int topicNumber) {
    super(parentFrame, title, true);
    setLocation();
    setResizable(false);
    list_ = createList(items);
    ScrollPane scroller = new KbScrollPane();
    scroller.add(list_);
    add(scroller, BorderLayout.CENTER);
    // Empty panels on three sides leave margins around the scrolled list.
    add(new Panel(), BorderLayout.NORTH);
    add(new Panel(), BorderLayout.EAST);
    add(new Panel(), BorderLayout.WEST);
    add(createButtonPanel(), BorderLayout.SOUTH);
    setSize(WIDTH, HEIGHT);
    // -1 selects the first entry; a number at or beyond the entry count falls back to 0, e.g. 5
    // with three references selects the first.
    if (topicNumber == -1) {
      list_.selectNode(list_.getRoot().getFirstChild());
    } else {
      if (topicNumber >= list_.getRoot().getChildren().size()) {
        topicNumber = 0;
      }
      list_.selectNode((AwtListNode)list_.getRoot().getChildren().elementAt(topicNumber));
    }
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        cancelAction();
      }
    });
    requestFocus();
    isCancel_ = false;
    // The dialog is modal, so this call returns only after it is hidden; all setup above must come
    // before it.
    setVisible(true);
  }

  /**
   * Maps the selected node back to the IndexRef stored in its Context; null when nothing is
   * selected.
   */
  public IndexRef getSelection() {
    if (!list_.hasSelection()) {
      return null;
    } else {
      AwtListNode selection = list_.getSelection();
      return ((Context)selection.getContext()).getIndexReference();
    }
  }
  private AwtList createList(Vector items) {
    AwtList list = new AwtList();
    list.setBackground(Color.white);
    for (Enumeration it = items.elements(); it.hasMoreElements();) {
      IndexRef item = (IndexRef)it.nextElement();
      // Each reference becomes a top-level node captioned with its name, in vector order.
      list.addNode(item.name, null, new Context(item));
    }
    list.setListener(this);
    return list;
  }

  private Panel createButtonPanel() {
    FlowLayout fl = new FlowLayout(FlowLayout.RIGHT);
    Panel panel = new Panel(fl);
    Button displayButton = new Button("Display");
    displayButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Display closes without setting isCancel_, so the current selection stands.
        dispose();
      }
    });
    panel.add(displayButton);
    Button cancelButton = new Button("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelAction();
      }
    });
    panel.add(cancelButton);
    panel.setBackground(getBackground());
    return panel;
  }

  private void setLocation() {
    Toolkit toolKit = Toolkit.getDefaultToolkit();
    Dimension d = toolKit.getScreenSize();
    // Puts the dialog's top-left corner a quarter of the screen in from the left and top, e.g.
    // (256, 192) on a 1024x768 screen.
    int x = d.width/4;
    int y = d.height/4;
    setLocation(x, y);
  }

  public void dispose() {
    setVisible(false);
    super.dispose();
  }
  public void cancelAction() {
    isCancel_ = true;
    setVisible(false);
    super.dispose();
  }
  public boolean isCancelAction() { return isCancel_; }

  public void nodeSelected(AwtListNode node, String params) {
    // no action
  }

  /**
   * A double-click acts like Display.
   */
  public void nodeDoubleClicked(AwtListNode node, String params) {
    dispose();
  }

  private class Context implements IAwtNodeContext {
    private IndexRef ref_;
    Context (IndexRef reference) {
      ref_ = reference;
    }
    IndexRef getIndexReference() { return ref_; }
    public boolean strictEqual(IAwtNodeContext context) { return true; }
    /**
     * Both equality checks return true whatever the argument.
     */
    public boolean nonStrictEqual(IAwtNodeContext context) { return true; }
  }
}
