/*
 * Extracts words from a UTF-8 HTML stream and passes each one to a proximity matcher, together
 * with the id of the most recent navigation element seen. parse drives the tokenizer. Text tokens
 * go to the word extractor only while the innermost topic, opened by a TopicStart comment and
 * closed by a TopicEnd comment, matches the requested topic. Start tags whose class contains
 * navElement or figureNavElement update the current id, and every other token ends the pending
 * word. The Receiver installed by set forwards words to the matcher and reads currentId_ at the
 * moment of each call.
 */
package com.bratator.kb.index.impl.html;

import com.bratator.kb.index.IKBSearchProximity;
import com.bratator.util.text.IWordReceiver;
import com.bratator.util.text.WordExtractor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Stack;

public class KbHtmlParser {
  private static final String TOPIC_START_PREFIX = "<!--TopicStart:topicId=\"";
  private static final String TOPIC_END = "<!--TopicEnd";

  public final class Receiver implements IWordReceiver {
    private IKBSearchProximity proximity_;

    private Receiver(IKBSearchProximity proximity) {
      proximity_ = proximity;
    }

    /**
     * Tags the word with the id held by the enclosing parser at the moment of this call.
     */
    public void addWord(String word, char[] context) {
      proximity_.matchWord(word, context, currentId_);
    }
  }

  private WordExtractor extractor_ = new WordExtractor();
  private HtmlTokenizer tokenizer_ = new HtmlTokenizer();
  private Stack topicStack_;
  private String currentId_;

  public KbHtmlParser() {}

  public void set(final IKBSearchProximity proximity) {
    extractor_.setReceiver(new Receiver(proximity));
  }

  public void parse(
    final InputStream in,
    final String targetTopicId
  ) throws IOException {
    topicStack_ = new Stack();
    currentId_ = null;
    // The bottom entry "" stands for text outside any topic and is never popped, because
    // popTopicContext always keeps at least one entry.
    pushTopicContext("");
    extractor_.reset();
    tokenizer_.setInput(
      new BufferedReader(new InputStreamReader(in, "UTF8"))
    );

    int event = tokenizer_.next();

    while (event != HtmlTokenizer.END_DOCUMENT) {
      String content = tokenizer_.getContent();

      if (event == HtmlTokenizer.CONTENT) {
        // With targetTopicId null or "", only text outside every marked topic is indexed; with
        // "t1", only text whose innermost open topic is "t1", not text of a topic nested inside
        // it.
        if (isTargetTopicContext(targetTopicId)) {
          extractor_.characters(content.toCharArray(), 0, content.length());
        }
      } else if (event == HtmlTokenizer.START_TAG) {
        // Strips the '<' and '>' so the reader sees only the name and the attributes.
        final HtmlStartTag tag = HtmlTagReader.parseStartTag(
          content.substring(1, content.length() - 1));
        final String id = tag.attr("id");
        final String klass = tag.attr("class");

        if (klass != null &&
          (klass.indexOf("navElement") >= 0 || klass.indexOf("figureNavElement") >= 0) &&
          id != null) {
          currentId_ = id;
        }
      } else {

        // Comments, end tags, empty tags and entity references end the pending word, so the text
        // on either side is not joined; start tags do not end it.
        extractor_.endWord();

        if (event == HtmlTokenizer.COMMENT) {
          if (content.startsWith(TOPIC_START_PREFIX)) {
            final int topicIdStart = TOPIC_START_PREFIX.length();
            // For <!--TopicStart:topicId="a1"--> the id is "a1"; a marker without a closing quote
            // is ignored.
            final int topicIdEnd = content.indexOf('"', topicIdStart);

            if (topicIdEnd != -1) {
              String topicId = content.substring(topicIdStart, topicIdEnd);

              pushTopicContext(topicId);
            }
          } else if (content.startsWith(TOPIC_END)) {
            popTopicContext();
          }
        }
      }

      event = tokenizer_.next();
    }

    // Flushes a word still pending when input ends.
    extractor_.endWord();
  }

  private boolean isTargetTopicContext(final String targetTopicId) {
    if (topicStack_.isEmpty()) {
      return isEmpty(targetTopicId);
    }

    String currentTopicId = (String) topicStack_.peek();

    if (isEmpty(targetTopicId)) {
      return isEmpty(currentTopicId);
    }

    return targetTopicId.equals(currentTopicId);
  }

  private void pushTopicContext(final String topicId) {
    topicStack_.push(topicId != null ? topicId : "");
  }

  private void popTopicContext() {
    if (topicStack_.size() > 1) topicStack_.pop();
  }

  private static boolean isEmpty(final String s) {
    return s == null || s.length() == 0;
  }
}
