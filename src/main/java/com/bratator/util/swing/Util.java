package com.bratator.util.swing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JOptionPane;

/** Utilities class for SWING */

public class Util {
	/** 
     * Finds the Swing window for the specified <code>parentComponent</code>.
     * <code>Frame</code> will be returned if there is no window
     * associated with the <code>parentComponent</code>.
     * 
     * @see JOptionPane#getRootFrame
     * @param parentComponent <code>Component</code> to check for window
     * @return    <code>Frame</code> to the parent window for the
     *            specified <code>Component</code>
     * @exception HeadlessException if <code>GraphicsEnvironment.isHeadless()</code>
     *							returns <code>true</code>
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    static public Window getWindowForComponent(Component parentComponent) 
            throws HeadlessException {
        // A null parent falls back to the shared root frame.
        if (parentComponent == null) {
            return JOptionPane.getRootFrame();
        }
        // Only a Frame or Dialog counts as a window. Other windows are walked past to their
        // parents; a chain with neither ends at the root frame.
        if (parentComponent instanceof Frame || parentComponent instanceof Dialog) {
            return (Window)parentComponent;
        }
        return getWindowForComponent(parentComponent.getParent());
    }

	static public void showErrorDialog(Component parent, Exception ex) {
		// The trace goes to standard error before the dialog blocks.
		ex.printStackTrace();
		showErrorDialog(parent, ex.getMessage() != null ? ex.getMessage() : ex.toString());
	}
	
	static public void showErrorDialog(Component parent, String message) {
		StringBuilder buffer = new StringBuilder();
		splitMessage(message, buffer);
		JOptionPane.showMessageDialog(parent, buffer.toString(), "Error", JOptionPane.ERROR_MESSAGE);
	}
	
    static public void setCenterLocation(Component component) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers on the full default screen using the component's current size, so set the size
        // first.
        component.setLocation((screen.width - component.getWidth()) / 2, 
                              (screen.height - component.getHeight()) / 2 );
    }

    /**
     * Appends the message in chunks of 100 characters separated by newlines: 250 characters become
     * 100, 100 and 50. An empty message appends nothing.
     */
    static public void splitMessage(String message, StringBuilder buffer) {
        int len;
        do {
            len = message.length();
            if (len > MAX_LEN_MESSAGE) {
                buffer.append(message.substring(0, MAX_LEN_MESSAGE));
                message = message.substring(MAX_LEN_MESSAGE);
                if (message.length() != 0) {
                    buffer.append("\n");
                }
            } else {
                buffer.append(message.substring(0, len));
                message = message.substring(len);
            }
        } while(message.length() > 0);
    }
    
    private Util() {       
    }

    private final static int MAX_LEN_MESSAGE = 100;
}
