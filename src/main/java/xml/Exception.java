/*
 * Exception type for this package, built from a message, a cause, or both.
 */
package xml;

public class Exception extends util.Exception {
  public Exception(String message) {
    super(message);
  }

  public Exception(Throwable cause) {
    super(cause);
  }

  public Exception(String message, Throwable cause) {
    super(message, cause);
  }
}
