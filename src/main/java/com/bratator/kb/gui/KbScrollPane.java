/*
 * An AWT scroll pane with a white background that scrolls 10 pixels per unit step on either axis.
 */
package com.bratator.kb.gui;

import java.awt.Color;
import java.awt.ScrollPane;

public class KbScrollPane extends ScrollPane {
    
    public KbScrollPane() {
        setBackground(Color.white);
        getVAdjustable().setUnitIncrement(10);
        getHAdjustable().setUnitIncrement(10);
    }

}
