package com.bratator.util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class AwtProgressBar extends Canvas {
	/**
	 * Instance constants; setBarMsg takes one of these, and only MSG_PERCENT draws text.
	 */
	public final int MSG_NONE = 0;
	public final int MSG_PERCENT = 1;
	public final int MSG_NUMBERS = 2;

	/**
	 * Defaults: a maximum of 1 and 53 character columns.
	 */
	public AwtProgressBar() {
		this(1, 53);
	}

	/**
	 * Constructs a percentage bar.
	 * 
	 * @param maxValue
	 *            the value which represents 100%
	 * @param columns
	 *            number of values columns
	 */
	public AwtProgressBar(long maxValue, int columns) {
		maxVal = maxValue;
		currentVal = 0;
		cols = columns;
		dispText = MSG_PERCENT;
		barClr = new Color(0x00, 0x00, 0x80);
	}

	/**
	 * Resets percentage to zero.
	 */
	public void refresh() {
		currentVal = 0;
		repaint();
	}

	/**
	 * Updates component after its size is changed
	 */
	public void updateSize() {
		width = getSize().width;
		height = getSize().height;
		repaint();
	}

	/**
	 * The width is the width of "x" times cols, which fits only a fixed-width font. If there are
	 * no font metrics, the size is left unchanged.
	 */
	protected void measure() {
		FontMetrics fm = getFontMetrics(getFont());
		if (fm == null)
			return;

		width = fm.stringWidth("x") * cols; // assume fixed font here
		height = fm.getHeight();
	}

	/**
	 * The size is measured when the component is added to its native peer.
	 */
	public void addNotify() {
		super.addNotify();
		measure();
	}

	/**
	 * Adds 4 pixels to each measured dimension.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(width + 4, height + 4);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Updates the current value.
	 * 
	 * @param value
	 *            the new current value, relative to the MAX value
	 */
	public void updateValue(long value) {
		System.out.println("updating value");
		currentVal = value;
		repaint();
	}

	/**
	 * Updates the MAX value.
	 * 
	 * @param value
	 *            the value which represents 100%
	 */
	public void updateMaxValue(long value) {
		maxVal = value;
		repaint();
	}

	/**
	 * Increments the current value by one.
	 */
	public void incrementValue() {
		currentVal++;
		repaint();
	}

	/**
	 * Returns the current value
	 * 
	 * @return current value
	 */
	public long getCurrentValue() {
		return currentVal;
	}

	/**
	 * Returns MAX value
	 * 
	 * @return MAX value
	 */
	public long getMaxValue() {
		return maxVal;
	}

	/**
	 * Changes type of message in progress bar display : no message, percentage
	 * or number current value by MAX value
	 * 
	 * @param msgValue
	 *            Type of message (MSG_NONE, MSG_PERCENT or MSG_NUMBERS)
	 */
	public void setBarMsg(int msgValue) {
		this.dispText = msgValue;
	}

	/**
	 * Sets new colors for bar
	 * 
	 * @param barColor
	 *            Color of progress indicator
	 */
	public void setColors(Color barColor, Color borderColor, Color textColor) {
		if (barColor != null)
			barClr = barColor;

	}

	/**
	 * Called by AWT when any repainting of component is necessary, redraw whole
	 * progress bar
	 * 
	 * @param g
	 *            Graphical context to draw on
	 */
	public void paint(Graphics g) {
		drawBar(g, width, calculateSeparatePoint(), calculatePercent());
	}

	/**
	 * Called by AWT when we need update appearance of current progress
	 * indicator. Just incresed its value.
	 * 
	 * @param g
	 *            Graphical context to draw on
	 */
	public void update(Graphics g) {
		// Overrides Canvas.update so the background is not cleared before drawing.
		drawBar(g, width, calculateSeparatePoint(), calculatePercent());
	}

	private void drawBar(Graphics g, int w, int separatePoint, int percent) {
		// fill empty part of bar
		g.setColor(Color.gray);
		g.fillRect(0, 0, w, height);

		// fill cur value part of bar
		g.setColor(barClr);
		g.fillRect(0, 0, separatePoint, height);

		g.setColor(Color.white);
		if (dispText == MSG_PERCENT)
		     centerText(String.valueOf(percent) + "%", g, width, height);
	}

	/**
	 * Truncated integer percent: 1 of 3 gives 33. A value above the maximum gives more than 100,
	 * and a zero maximum shows 100.
	 */
	private int calculatePercent() {
		return maxVal != 0 ? (int) ((currentVal * 100) / maxVal) : 100;
	}

	private int calculateSeparatePoint() {
		// Pixel end of the filled part: with width 200, 1 of 3 gives 66. A zero maximum fills the
		// whole width.
		return maxVal != 0 ? (int) ((currentVal * width) / maxVal) : width;
	}

	private void centerText(String s, Graphics g, int w, int h) {
		FontMetrics fm = getFontMetrics(getFont());
		if (fm == null)
			return;

		int sWidth = fm.stringWidth(s);
		// Centres horizontally, and vertically places the baseline at half the spare height plus
		// the ascent.
		int sx = (w - sWidth) / 2, sy = (h - fm.getHeight()) / 2 + fm.getAscent();
		g.drawString(s, sx, sy);
	}

	public void setSize(int width, int height) {
		// Stores the width so later painting fills the new width.
		this.width = width; // perform width fit
		super.setSize(width, height);
	}

	private long maxVal; // maximum value
	private long currentVal; // current value
	private int cols; // bar length
	private int width, height; // actual bar size
	private Color barClr; // color of progress indicator
	private int dispText; // display a text string
}
