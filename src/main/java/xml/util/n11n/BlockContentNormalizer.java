/*
 * Turns a stream of tags and text into indented output held in out_, which read() drains like a
 * character reader. Tags go through BlockWritingAutomata: the first start tag is written as is,
 * and after that each start or empty tag begins a new line indented two spaces per level. An end
 * tag goes on its own line only if its element held child tags, and text is appended unchanged.
 * For <a><b>x</b><c/></a> the output is <a>, then "  <b>x</b>" and "  <c/>" on their own lines,
 * then </a>.
 */
package xml.util.n11n;

import util.IniFile;

/**
 * Content-model dependent normalization
 */
public class BlockContentNormalizer {

    private final StringBuilder out_ = new StringBuilder();
    private final String endl_;
    private final BlockWritingAutomata automata_;

    private interface INormalizerState {

        void openBlock(String content);

        void closeBlock(String content);

        void processEmptyTag(String content);
    }

    public BlockContentNormalizer(String endl) {
        endl_ = endl;
        automata_ = new BlockWritingAutomata();
    }

    /**
     * Copies at most len buffered characters into cbuf starting at off and removes them from the
     * buffer. Returns the count, which is 0, not -1, when the buffer is empty.
     */
    public int read(char[] cbuf, int off, int len) {
        final int hasLength = out_.length();
        len = len > hasLength ? hasLength : len;
        out_.getChars(0, len, cbuf, off);
        out_.delete(0, len);
        return len;
    }

    public int lenght() {
        return out_.length();
    }

    public void appendStartingTag(String content) {
        automata_.openBlock(content);
    }

    public void appendEndTag(String content) {
        automata_.closeBlock(content);
    }

    public void appendEmptyTag(String content) {
        automata_.emptyBlock(content);
    }

    public void appendContent(String content) {
        out(content);
    }

    public void appendContentAsIs(String content) {
        out(content);
    }

    private void out(String str) {
        out_.append(str);
    }

    private void appendEndl() {
        out_.append(endl_);
    }

    private class BlockWritingAutomata {

        private int depth;
        private INormalizerState currentState;
        /**
         * True while the open element has had no child tags, so its end tag can stay on the same
         * line as its text.
         */
        private boolean leafBlock;
        private static final String INDENT = "  ";

        BlockWritingAutomata() {
            depth = 0;
            currentState = STARTING_STATE;
            leafBlock = true;
        }

        void openBlock(String content) {
            currentState.openBlock(content);
        }

        void closeBlock(String content) {
            currentState.closeBlock(content);
        }

        void emptyBlock(String content) {
            currentState.processEmptyTag(content);
        }

        private void increaseDepth() {
            depth++;
        }

        private void decreaseDepth() {
            depth--;
        }

        /**
         * Writes depth copies of INDENT when IniFile.getProfileBoolean("MakeIndentation", true) is
         * true; the setting is looked up on every call. A negative depth writes nothing.
         */
        private void writeIndent() {
            if (IniFile.getProfileBoolean("MakeIndentation", true)) {
                for (int i = 0; i < depth; i++) {
                    out(INDENT);
                }
            }
        }

        private final INormalizerState STARTING_STATE = new StartingState();
        private final INormalizerState BLOCK_STATE = new BlockState();

        private class StartingState implements INormalizerState {

            /**
             * The root start tag is written without a newline and at depth 0. That is why its
             * children sit at depth 1, and why closing the root leaves depth at -1.
             */
            @Override
            public void openBlock(String content) {
                out(content);
                leafBlock = true;
                currentState = BLOCK_STATE;
            }

            @Override
            public void closeBlock(String content) {
                throw new RuntimeException("Unexpected error: a document cannot start with a closing tag '" + content + "'");
            }

            /**
             * An empty tag before any start tag keeps this state, so a later start tag is still
             * treated as the root.
             */
            @Override
            public void processEmptyTag(String content) {
                out(content);
                leafBlock = false;
            }
        }

        private class BlockState implements INormalizerState {

            @Override
            public void openBlock(String content) {
                appendEndl();
                increaseDepth();
                writeIndent();
                out(content);
                leafBlock = true;
            }

            /**
             * Writes the end tag on a new line at the element's own depth only when leafBlock
             * shows it had child tags. It then marks the parent as having a child.
             */
            @Override
            public void closeBlock(String content) {
                if (!leafBlock) {
                    appendEndl();
                    writeIndent();
                }
                out(content);
                leafBlock = false;
                decreaseDepth();
            }

            @Override
            public void processEmptyTag(String content) {
                // Indents one level deeper than the current depth without changing it, and leaves
                // the parent marked as having a child.
                increaseDepth();
                appendEndl();
                writeIndent();
                decreaseDepth();
                out(content);
                leafBlock = false;
            }
        }
    }
}
