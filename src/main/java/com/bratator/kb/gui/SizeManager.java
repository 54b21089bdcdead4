/*
 * Records a content size and flags any change until release clears it. getStringLength measures
 * text with shared static font metrics; if that throws, as when setFontMetrics was never called,
 * it falls back to 8 pixels per character, or 0 for null.
 */
package com.bratator.kb.gui;

import java.awt.FontMetrics;

class SizeManager {
    
    boolean needResize() {
        return needResize_;
    }
    
    void updateSize(final int width, final int height) {
        if(width != width_ || height != height_) {
            width_ = width;
            height_ = height;
            needResize_ = true;
        }
    }
    
    int width() {
        return width_;
    }
    
    int height() {
        return height_;
    }
    
    void release() {
        needResize_ = false;
    }

    private int width_;

    private int height_;
    
    private boolean needResize_ = false;
    
    static int getStringLength(final String s) {
        try {
            return fontMetrics_.stringWidth(s);
        } catch(Throwable e) {
            return s != null ? s.length() * 8 : 0;
        }
    }
    
    static void setFontMetrics(final FontMetrics metrics) {
        fontMetrics_ = metrics;
    }
    
    private static FontMetrics fontMetrics_;
    
}
