/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package util;

public class OperationCancelledException extends RuntimeException {

	public OperationCancelledException(String message) {
		super(message);
	}

}
