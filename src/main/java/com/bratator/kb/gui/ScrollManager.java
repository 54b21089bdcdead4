/*
 * Computes a vertical scroll offset that keeps a selected pixel position in view. setSelection
 * moves scrollPos_ by the alignment only when the position lies outside the window less a 48-pixel
 * bottom gap, and it raises the flag that callers check before reading getScrollPosition. The
 * window height must be set first.
 */
package com.bratator.kb.gui;

public class ScrollManager {
    
    boolean needUpdateScroller() {
        return needUpdateScroller_;
    }
    
    void setWindowSize(final int width, final int height) {
        windowWidth_ = width;
        windowHeight_ = height;
    }
    
    void setSelection(final int pos) {
        selection_ = pos;
        if(!selectionVisible()) {
            needUpdateScroller_ = true;
            // With a 400-pixel window and the selection at 600, CENTER gives 600 - 352 / 2 = 424,
            // TOP gives 600 and BOTTOM gives 248.
            switch(alignment_) {
                case CENTER: {
                    scrollPos_ = pos - (windowHeight_ - BOTTOM_GAP) / 2;
                    break;
                }
                case TOP: {
                    scrollPos_ = pos;
                    break;
                }
                case BOTTOM: {
                    scrollPos_ = pos - windowHeight_ + BOTTOM_GAP;
                }
            }
        }
    }
    
    int getScrollPosition() {
        return scrollPos_;
    }
    
    void setScrollAlignment(final int alignment) {
        alignment_ = alignment;
    }
    
    /**
     * Both ends are inclusive: with scrollPos_ at 100 and a height of 400, positions 100 through
     * 452 count as visible.
     */
    private boolean selectionVisible() {
        return selection_ >= scrollPos_ && 
               selection_ <= scrollPos_ + windowHeight_ - BOTTOM_GAP;
    }
    
    private int scrollPos_ = 0;

    private int selection_ = 0;
    
    private int alignment_ = CENTER;
    
    private boolean needUpdateScroller_;
    
    private int windowWidth_;

    private int windowHeight_;
    
    static final int CENTER = 0;
    
    static final int TOP = 1;
    
    static final int BOTTOM = 2;
    
    private static final int BOTTOM_GAP = 48;

}
