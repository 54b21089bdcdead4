/*
 * Collapses whitespace in text that arrives in chunks. Each chunk passed to add() is fed character
 * by character to a state machine. The machine appends to a StringBuilder and writes each run of
 * characters that N11nUtils.isSpace accepts as a single ' '. getContent() returns the result,
 * trimmed as asked, and resets the machine for the next piece of text.
 */
package xml.util.n11n;

/**
 * Content filtering
 */
public class ContentBuffer {

    private final NormalizedBufferAutomata automata_ = new NormalizedBufferAutomata();

    ContentBuffer() {
    }

    /**
     * Signals the end of each chunk after its characters. Whitespace at the end of one chunk then
     * yields a single space, even when the next chunk also starts with whitespace.
     */
    void add(String s) {
        char[] chars = s.toCharArray();
        final int size = chars.length;
        for (int i = 0; i < size; i++) {
            automata_.addChar(chars[i]);
        }
        automata_.endLine();
    }

    /**
     * Trims as asked and empties the buffer, so each piece of text is returned once. With s for a
     * character isSpace accepts, add("ssasssbss") builds " a b " and getContent(true, true)
     * returns "a b".
     */
    String getContent(boolean trimLeadingSpaces, boolean trimTrailingSpaces) {
        final String content = automata_.toString(trimLeadingSpaces, trimTrailingSpaces);
        automata_.reset();
        return content;
    }

    private interface INormalizedBufferAutomataState {

        void addChar(char c);

        void endLine();
    }

    private class NormalizedBufferAutomata {

        /**
         * sb is created before reset() uses it. The state objects are field initializers, which
         * run before this constructor body.
         */
        NormalizedBufferAutomata() {
            sb = new StringBuilder();
            reset();
        }

        void reset() {
            sb.setLength(0);
            state = startState;
        }

        void addChar(char c) {
            state.addChar(c);
        }

        void endLine() {
            state.endLine();
        }

        StartState startState = new StartState();
        SpacesAtStartState spacesAtStartState = new SpacesAtStartState();
        NonSpaceState nonSpaceState = new NonSpaceState();
        AfterSpaceState afterSpaceState = new AfterSpaceState();

        boolean isEmpty() {
            return (state == startState);
        }

        /**
         * Trimming tests the collected characters with isSpace again, moving from and to inward.
         * When everything is trimmed, to + 1 equals from and the result is an empty string.
         */
        String toString(boolean trimLeadingSpaces, boolean trimTrailingSpaces) {
            int from = 0;
            int to = sb.length() - 1;
            if (trimLeadingSpaces) {
                while (from <= to && N11nUtils.isSpace(sb.charAt(from))) {
                    ++from;
                }
            }
            if (trimTrailingSpaces) {
                while (to >= from && N11nUtils.isSpace(sb.charAt(to))) {
                    --to;
                }
            }
            return sb.substring(from, to + 1);
        }

        private INormalizedBufferAutomataState state;
        private StringBuilder sb;

        class StartState implements INormalizedBufferAutomataState {

            @Override
            public void addChar(char c) {
                // Leading whitespace is written as one space at once; further blanks are dropped
                // in SpacesAtStartState.
                if (N11nUtils.isSpace(c)) {
                    sb.append(' ');
                    state = spacesAtStartState;
                } else {
                    sb.append(c);
                    state = nonSpaceState;
                }
            }

            @Override
            public void endLine() {
            }
        }

        class SpacesAtStartState implements INormalizedBufferAutomataState {

            @Override
            public void addChar(char c) {
                if (N11nUtils.isSpace(c)) {
                } else {
                    sb.append(c);
                    state = nonSpaceState;
                }
            }

            @Override
            public void endLine() {
            }
        }

        class NonSpaceState implements INormalizedBufferAutomataState {

            @Override
            public void addChar(char c) {
                if (N11nUtils.isSpace(c)) {
                    // A space after text is not written yet. AfterSpaceState writes it only when
                    // more text or the end of the chunk follows.
                    state = afterSpaceState;
                } else {
                    sb.append(c);
                }
            }

            /**
             * A chunk ending in text adds nothing here, so chunks "a" and "b" join as "ab".
             */
            @Override
            public void endLine() {
            }
        }

        class AfterSpaceState implements INormalizedBufferAutomataState {

            @Override
            public void addChar(char c) {
                if (N11nUtils.isSpace(c)) {
                } else {
                    sb.append(' ');
                    sb.append(c);
                    state = nonSpaceState;
                }
            }

            /**
             * At the end of a chunk the pending space is written. SpacesAtStartState then keeps
             * leading blanks of the next chunk from adding another.
             */
            @Override
            public void endLine() {
                sb.append(' ');
                state = spacesAtStartState;
            }
        }
    }
}
