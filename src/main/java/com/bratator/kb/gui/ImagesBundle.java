/*
 * Four icons that AwtTreeNode draws; a null field is simply skipped.
 */
package com.bratator.kb.gui;

import java.awt.Image;

public class ImagesBundle {
    public Image plusIcon;
    public Image minusIcon;
    public Image expandedIcon;
    public Image collapsedIcon;
}
