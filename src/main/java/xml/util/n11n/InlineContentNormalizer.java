/*
 * Joins inline tags and the text between them into one string, with whitespace in the text
 * collapsed by a ContentBuffer. Text is held until the next tag or until getString(). It is then
 * flushed into buffer_ with trimming chosen by the current state, which records what came before
 * the text, and by the call, which says what comes after. Leading whitespace is trimmed only after
 * a start tag or at the start, and trailing whitespace only before an end tag or at getString().
 */
package xml.util.n11n;

/**
 * Content-model dependent normalization
 */
public class InlineContentNormalizer {

    private INormalizerState currentState_;

    InlineContentNormalizer() {
        buffer_ = new StringBuilder();
        reset();
    }

    void appendContent(String content) {
        content_.add(content);
    }

    void appendStartingTag(String content) {
        currentState_.openInline();
        buffer_.append(content);
    }

    void appendEndTag(String content) {
        currentState_.closeInline();
        buffer_.append(content);
    }

    void appendEmptyTag(String content) {
        currentState_.writeEmpty();
        buffer_.append(content);
    }

    /**
     * Flushes pending text as if an end tag followed, so trailing whitespace is trimmed, then
     * resets for the next string. With blanks that isSpace accepts, "<b>", " x ", "</b>", " y"
     * yields "<b>x</b> y".
     */
    String getString() {
        currentState_.closeInline();
        final String content = buffer_.toString();
        reset();
        return content;
    }

    /**
     * Only buffer_ is cleared here; getString has already taken any pending text out of content_
     * by flushing it.
     */
    private void reset() {
        buffer_.setLength(0);
        currentState_ = OPEN_INLINE_STATE;
    }

    private interface INormalizerState {

        void openInline();

        void closeInline();

        void writeEmpty();
    }
    private final INormalizerState OPEN_INLINE_STATE = new OpenInlineTagState();
    private final INormalizerState CLOSE_INLINE_STATE = new CloseInlineTagState();
    private final INormalizerState EMPTY_INLINE_STATE = new EmptyInlineTagState();
    private final StringBuilder buffer_;
    private final ContentBuffer content_ = new ContentBuffer();

    /**
     * Text directly after a start tag, or first in the string, loses its leading whitespace.
     */
    private class OpenInlineTagState implements INormalizerState {

        @Override
        public void openInline() {
            buffer_.append(content_.getContent(true, false));
            currentState_ = OPEN_INLINE_STATE;
        }

        @Override
        public void closeInline() {
            buffer_.append(content_.getContent(true, true));
            currentState_ = CLOSE_INLINE_STATE;
        }

        @Override
        public void writeEmpty() {
            buffer_.append(content_.getContent(true, false));
            currentState_ = EMPTY_INLINE_STATE;
        }
    }

    /**
     * CloseInlineTagState and EmptyInlineTagState act the same way. Text after an end or empty tag
     * keeps its leading space and loses its trailing space only before an end tag.
     */
    private class CloseInlineTagState implements INormalizerState {

        @Override
        public void openInline() {
            buffer_.append(content_.getContent(false, false));
            currentState_ = OPEN_INLINE_STATE;
        }

        @Override
        public void closeInline() {
            buffer_.append(content_.getContent(false, true));
            currentState_ = CLOSE_INLINE_STATE;
        }

        @Override
        public void writeEmpty() {
            buffer_.append(content_.getContent(false, false));
            currentState_ = EMPTY_INLINE_STATE;
        }
    }

    private class EmptyInlineTagState implements INormalizerState {

        @Override
        public void openInline() {
            buffer_.append(content_.getContent(false, false));
            currentState_ = OPEN_INLINE_STATE;
        }

        @Override
        public void closeInline() {
            buffer_.append(content_.getContent(false, true));
            currentState_ = CLOSE_INLINE_STATE;
        }

        @Override
        public void writeEmpty() {
            buffer_.append(content_.getContent(false, false));
            currentState_ = EMPTY_INLINE_STATE;
        }
    }
}
