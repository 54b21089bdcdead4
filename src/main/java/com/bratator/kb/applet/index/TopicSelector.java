/*
 * Modal dialog that lists reference names and lets the user pick one. The constructor builds the
 * list, preselects its first entry and shows the dialog. It then blocks until Display, Cancel or a
 * double click disposes the dialog. The caller reads getSelection only after the constructor
 * returns; Cancel, or having no selection, makes it return null.
 */
package com.bratator.kb.applet.index;

import com.bratator.kb.applet.gui.AwtList;
import com.bratator.kb.applet.gui.AwtListNode;
import com.bratator.kb.applet.gui.IAwtListEventListener;
import com.bratator.kb.applet.gui.IAwtNodeContext;
import com.bratator.kb.applet.parsers.IndexRef;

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
import java.util.Enumeration;
import java.util.Vector;

public class TopicSelector extends Dialog implements IAwtListEventListener
{
	private final AwtList list_;
	/**
	 * Set only by the Cancel button; Display and a double click leave it false.
	 */
	private boolean cancelled_ = false;

	private static final int WIDTH = 400;
	private static final int HEIGHT = 200;

	public TopicSelector(Frame parentFrame, String title, Vector items)
	{
		super(parentFrame, title, true);

		setLocation();

		setResizable(false);
		list_ = createList(items);
		ScrollPane scroller = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
		scroller.setBackground(Color.white);
		scroller.add(list_);
		add(scroller, BorderLayout.CENTER);
		// Empty panels on three sides act as margins around the list.
		add(new Panel(), BorderLayout.NORTH);
		add(new Panel(), BorderLayout.EAST);
		add(new Panel(), BorderLayout.WEST);
		add(createButtonPanel(), BorderLayout.SOUTH);
		setSize(WIDTH, HEIGHT);
		// Preselecting the first entry lets Display return it without a click.
		AwtListNode node = list_.getRoot().getFirstChild();
		list_.selectNode(node);
		// Showing comes last because a modal setVisible(true) blocks until the dialog is hidden.
		requestFocus();
		setVisible(true);
	}

	/**
	 * Null when no node is selected or the dialog was cancelled. Display and a double click only
	 * close the dialog, so the result is whatever node is selected at that point.
	 */
	public IndexRef getSelection()
	{
		if (cancelled_ || !list_.hasSelection())
			return null;
		AwtListNode selection = list_.getSelection();
		return ((Context)selection.getContext()).getIndexReference();
	}

	/**
	 * One flat node per reference, captioned with its name and kept in vector order; each node's
	 * context wraps its reference for getSelection.
	 */
	private AwtList createList(Vector items)
	{
		AwtList list = new AwtList();
		list.setBackground(Color.white);
		Enumeration it = items.elements();
		while (it.hasMoreElements()) {
			IndexRef item = (IndexRef)it.nextElement();
			list.addNode(item.name, null, new Context(item));
		}
		list.setListener(this);
		return list;
	}

	private Panel createButtonPanel()
	{
		FlowLayout fl = new FlowLayout(FlowLayout.RIGHT);
		Panel panel = new Panel(fl);
		Button displayButton = new Button("Display");
		displayButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Disposing without setting cancelled_ keeps the current selection as the result.
				dispose();
			}
		});
		panel.add(displayButton);

		Button cancelButton = new Button("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelled_ = true;
				dispose();
			}
		});
		panel.add(cancelButton);
		panel.setBackground(getBackground());
		return panel;
	}

	/**
	 * Puts the top-left corner a quarter of the way across and down the screen, so a 1024x768
	 * screen gives (256, 192).
	 */
	private void setLocation()
	{
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int x = d.width / 4;
		int y = d.height / 4;
		setLocation(x, y);
	}

	public void dispose()
	{
		// Hiding first ends the blocked modal show, letting the constructor return to its caller.
		setVisible(false);
		super.dispose();
	}

	private class Context implements IAwtNodeContext
	{
		private IndexRef ref_;

		Context(IndexRef reference)
		{
			ref_ = reference;
		}

		IndexRef getIndexReference()
		{
			return ref_;
		}

		public boolean strictEqual(IAwtNodeContext context)
		{
			return true;
		}

		public boolean nonStrictEqual(IAwtNodeContext context)
		{
			return true;
		}
	}

	public void nodeSelected(AwtListNode node) { }

	public void nodeDoubleClicked(AwtListNode node)
	{
		// A double click acts like Display, leaving the current selection as the result.
		dispose();
	}
}
