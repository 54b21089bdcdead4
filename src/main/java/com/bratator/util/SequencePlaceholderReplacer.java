/*
 * Replaces every occurrence of the placeholder with a counter that starts at 1 and grows by one on
 * each call.
 */
package com.bratator.util;

public class SequencePlaceholderReplacer {

    public SequencePlaceholderReplacer(String placeholder) {
        placeholder_ = placeholder;
    }

    public String replace(String template) {
        return template.replace(placeholder_, Integer.toString(sequence_++));
    }

    private int sequence_ = 1;
    private String placeholder_;
}
