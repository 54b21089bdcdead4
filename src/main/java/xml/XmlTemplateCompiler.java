/*
 * Filters template text line by line under #if, #else and #endif directives, asking the
 * IExpressionResolver whether each #if expression is true. An IfStack of IfState entries tracks
 * nesting: a line is kept only when every enclosing branch is active, and each kept line ends with
 * CRLF. Other lines starting with '#' are kept like text. An #else or #endif with no open #if
 * makes the method return the template unchanged.
 */
package xml;

import com.bratator.util.SsfStack;
import com.bratator.util.Strings;

import java.util.List;

public class XmlTemplateCompiler {
  private final IExpressionResolver resolver_;
  private final IfStack ifStack_;

  public XmlTemplateCompiler(final IExpressionResolver resolver) {
    resolver_ = resolver;
    ifStack_ = new IfStack();
  }

  public String compileTemplate(String template) {
    // Clears state left by an earlier call, such as one that ended with an #if still open or
    // returned early.
    ifStack_.stack_ = null;
    List<String> lines = Strings.splitIntoLines(template);
    var result = new StringBuilder(template.length());
    for (var line : lines) {
      var trimmed = line.trim();

      if (!trimmed.startsWith("#")) {  // regular text line
        if (ifStack_.isTrue()) {
          result.append(line).append("\r\n");
        }
        continue;
      }

      // '#if' branch
      if (trimmed.startsWith("#if ") || trimmed.startsWith("#if\t")) {
        // Drops "#if" and its separating space or tab; "#ifdef x" fails both tests and is kept as
        // an ordinary '#' line.
        trimmed = trimmed.substring(4).trim();
        boolean ifValue = resolver_.isTrueExpression(trimmed);
        ifStack_.pushIfState(ifValue);
        continue;
      }

      // Directives must match exactly after trimming, so "#else x" falls through to the
      // ordinary-line branch.
      if ("#else".equals(trimmed)) {
        if (ifStack_.isEmpty()) {
          return template;  // error
        }
        ifStack_.invertIfState();
        continue;
      }

      if ("#endif".equals(trimmed)) {
        if (ifStack_.isEmpty()) {
          return template;  // error
        }
        ifStack_.popIfState();
        continue;
      }

      // regular macro call
      if (ifStack_.isTrue()) {
        result.append(line).append("\r\n");
      }
    }

    return result.toString();
  }

  private static class IfStack {
    private SsfStack<IfState> stack_ = null;

    IfStack() {
    }

    public boolean isTrue() {
      if (isEmpty()) {
        return true;
      }

      return stack_.peek().isTrue();
    }

    public void pushIfState(final boolean ifValue) {
      // cumulative value is the current value before pushing a new one onto the stack
      var cumulativePreviousValue = isTrue();
      if (null == stack_) {
        stack_ = new SsfStack<IfState>();
      }
      stack_.push(new IfState(ifValue, cumulativePreviousValue));
    }

    public boolean isEmpty() {
      return (null == stack_) || stack_.isEmpty();
    }

    public void invertIfState() {
      stack_.peek().invertValue();
    }

    public void popIfState() {
      stack_.pop();
    }
  }

  /**
   * selfValue_ is the branch's own condition, flipped by #else; cumulativePreviousValue_ is fixed
   * at push time. Example: #if false, then a nested #if true, gives (true, false), inactive; #else
   * there makes (false, false), still inactive, so text under a false outer branch stays dropped.
   */
  private static class IfState {
    boolean selfValue_;
    boolean cumulativePreviousValue_;

    public IfState(final boolean selfValue, final boolean cumulativePreviousValue) {
      selfValue_ = selfValue;
      cumulativePreviousValue_ = cumulativePreviousValue;
    }

    public boolean isTrue() {
      return selfValue_ && cumulativePreviousValue_;
    }

    public void invertValue() {
      selfValue_ = !selfValue_;
    }
  }

  public interface IExpressionResolver {
    boolean isTrueExpression(final String expression);
  }
}
