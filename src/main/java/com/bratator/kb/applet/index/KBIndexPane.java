/*
 * Loads an index file named relative to the applet's source URL and parses it with IndexParser
 * into a tree of IndexItem nodes. The tree is shown in an IndexList inside a scroll pane, below a
 * keyword field. Typing in the field selects the first top-level entry whose caption starts with
 * the text. Enter or a double click opens the entry's topic, asking through a modal TopicSelector
 * when the entry has several references. If loading fails, init builds an error UI instead, so
 * list_ and keywordField_ are set only on success.
 */
package com.bratator.kb.applet.index;

import com.bratator.kb.applet.IKBAppletPane;
import com.bratator.kb.applet.KBApplet;
import com.bratator.kb.applet.KBUtils;
import com.bratator.kb.applet.gui.AwtList;
import com.bratator.kb.applet.gui.AwtListNode;
import com.bratator.kb.applet.gui.IAwtListEventListener;
import com.bratator.kb.applet.gui.IAwtNodeContext;
import com.bratator.kb.applet.parsers.Header;
import com.bratator.kb.applet.parsers.IndexItem;
import com.bratator.kb.applet.parsers.IndexParser;
import com.bratator.kb.applet.parsers.IndexRef;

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

public class KBIndexPane extends IKBAppletPane implements IAwtListEventListener
{
	private String indexFileName_;

	private IndexList list_;
	private TextField keywordField_;

	private Header header_;

	/**
	 * True while the keyword field holds focus; nodeSelected reads it to leave text the user is
	 * typing untouched.
	 */
	private boolean keywordFieldFocused_;
	
	private boolean isMsJvm_;

	public KBIndexPane(KBApplet parent, String indexFileName, String targetFrame, String encoding)
	{
		super(parent, targetFrame, encoding);
		indexFileName_ = indexFileName;
		init();
	}

	public void init()
	{
		// Must be set before initUI, because createKeywordFieldListener picks its listener variant
		// from this flag.
		isMsJvm_ = KBUtils.isMsJVM();
		// initKB reports failure by returning the exception rather than throwing, so the pane can
		// still show an error UI.
		Exception ex = initKB();
		if (ex == null) {
			initUI();
		} else {
			initErrorUI(ex);
		}
	}

	private void initUI()
	{
		list_ = new IndexList();
		setLayout(new BorderLayout());
		list_.setBackground(Color.white);
		list_.setListener(this);
		// Top-level nodes get a null parent; the cast holds because IndexParser.createNewItem
		// builds IndexItem roots.
		buildList(list_, null, (IndexItem)header_.getLeadingItem());

		ScrollPane scroller = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
		scroller.setBackground(Color.white);
		// The list must be the scroll pane's direct child, since updateSelection casts
		// list_.getParent() to ScrollPane.
		scroller.add(list_);
		add(scroller, BorderLayout.CENTER);

		Panel panel = new Panel(new BorderLayout());
		Label invitationText = new Label("Type in the keyword to find:");
		invitationText.setBackground(Color.lightGray);
		panel.add(invitationText, BorderLayout.NORTH);

		keywordField_ = createKeywordField();
		panel.add(keywordField_, BorderLayout.CENTER);
		keywordField_.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
				keywordFieldFocused_ = true;
			}

			public void focusLost(FocusEvent e)
			{
				keywordFieldFocused_ = false;
			}
		});
		keywordField_.requestFocus();
		add(panel, BorderLayout.NORTH);
	}

	private TextField createKeywordField()
	{
		TextField field = new TextField();
		field.addKeyListener(createKeywordFieldListener());
		return field;
	}

	/**
	 * Empty text picks the first top-level node; otherwise the first top-level caption starting
	 * with the text, ignoring case. The found node is selected and scrolled to the top; nothing
	 * changes when no caption matches.
	 */
	private void updateSelection(String text)
	{
		AwtListNode node;
		if (KBUtils.isEmpty(text)) {
			node = list_.getFirstChild();
		} else {
			node = list_.findNodeByCaption(text);
		}
		if (node != null) {
			list_.selectNode(node);
			int position = node.getPosition();
			ScrollPane scroller = (ScrollPane)list_.getParent();
			scroller.setScrollPosition(0, position);
			scroller.doLayout();
		}
	}
	
	/**
	 * On the MS JVM the field's text is used as it stands when keyTyped fires; elsewhere the
	 * pending text is rebuilt from the caret position and the typed character.
	 */
	private KeyListener createKeywordFieldListener() {
		if (isMsJvm_) {
			return new KeyListener()
			{
				public void keyTyped(KeyEvent e)
				{
					switch (e.getKeyChar()) {
						// Enter hands the current list selection to execSelection instead of
						// searching.
						case '\n':
							list_.execSelection();
							break;
						default:
							updateSelection(keywordField_.getText());
							break;
					}
				}
				public void keyPressed(KeyEvent e) {}
				public void keyReleased(KeyEvent e) {}
			};
			
		} else 
			/* Builds the text as it will be once the typed key is applied */
			return new KeyListener()
			{
				public void keyTyped(KeyEvent e)
				{
					switch (e.getKeyChar()) {
						case '\n':
							list_.execSelection();
							break;
						default:
							StringBuffer buf =  
								new StringBuffer(keywordField_.getText());
							int pos = keywordField_.getCaretPosition();
							char in = e.getKeyChar();
							switch (in) {
								// Key chars compare equal to these key codes (127 and 8). Forward
								// delete leaves the rebuilt text as it is, and Backspace removes
								// the character left of the caret only when one exists.
								case KeyEvent.VK_DELETE:
									break;
								case KeyEvent.VK_BACK_SPACE:
									if (pos > 0)
										buf.deleteCharAt(pos - 1);
									break;
								default:
									// Example: text "prn" with the caret at 2 and 'i' typed gives
									// "prin".
									buf.insert(pos, in);
							}
							updateSelection(buf.toString());
							break;
					}
				}
				public void keyPressed(KeyEvent e) {}
				public void keyReleased(KeyEvent e) {}
			};
	}

	private Exception initKB()
	{
		try {
			// A malformed name or a parse failure is caught below, logged through errorOccured and
			// returned; null means success.
			URL url = new URL(getSourceUrl(), indexFileName_);
			header_ = (new IndexParser()).parse(url, encoding_);
			return null;
		} catch (Exception ex) {
			 IKBAppletPane.errorOccured("Failed to initialize knowledge base", ex);
			 return ex;
		}
	}

	/**
	 * Walks the item tree depth-first, adding each child under its parent node before recursing,
	 * so list order follows file order; each node's context carries that item's references.
	 */
	private void buildList(AwtList list, AwtListNode parent, IndexItem item)
	{
		Enumeration it = item.getChildren();
		while (it.hasMoreElements()) {
			IndexItem child = (IndexItem)it.nextElement();
			String caption = child.getCaption();
			AwtListNode node = list.addNode(caption, parent, createContext(child));
			buildList(list, node, child);
		}
	}

	private IAwtNodeContext createContext(IndexItem child)
	{
		return new IndexContext(child.getIndexRefs());
	}

	public boolean hasContent()
	{
		return list_.hasContent();
	}

	public void nodeSelected(AwtListNode node)
	{
		// Only echoes the caption when the keyword field lacks focus, leaving text being typed in
		// it alone.
		if (!keywordFieldFocused_) {
			keywordField_.setText(node.getCaption());
		}
	}

	public void nodeDoubleClicked(AwtListNode node)
	{
		Vector refs = new Vector();
		IndexContext context = (IndexContext)node.getContext();
		// Copies the references into a fresh vector, so the chooser never receives the item's own
		// vector.
		KBUtils.addAll(context.getRefs(), refs);

		String topicUrl;
		// Exactly one reference opens directly; any other count goes through the chooser.
		if (refs.size() == 1) {
			topicUrl = ((IndexRef)refs.elementAt(0)).path;
		} else {
			topicUrl = selectRef(refs);
		}
		
		// Null when the chooser was cancelled.
		if (topicUrl != null)
			gotoTopic(topicUrl);
	}

	private String selectRef(Vector refs)
	{
		// A throwaway frame owns the modal dialog; the constructor shows it and blocks until it
		// closes, so the owner can be disposed and the selection read afterwards.
		Frame owner = new Frame();
		TopicSelector selector =
			new TopicSelector(owner, "Select topic", refs);
		owner.dispose();
		IndexRef ref = selector.getSelection();
		return ref != null ? ref.path : null;
	}

	/**
	 * Node payload holding an item's reference vector, shared rather than copied, for
	 * nodeDoubleClicked to read back.
	 */
	private class IndexContext implements IAwtNodeContext
	{
		private final Vector refs_;

		public IndexContext(Vector refs)
		{
			refs_ = refs;
		}

		public boolean strictEqual(IAwtNodeContext context)
		{
			return true;
		}

		public boolean nonStrictEqual(IAwtNodeContext context)
		{
			return false;
		}

		public Vector getRefs()
		{
			return refs_;
		}
	}
}
