/*
 * Checked exception that can carry a second exception. getMessage appends that exception's message
 * after ': ', writing 'null' for any missing message, and printStackTrace prints the second
 * exception's trace in place of this one.
 */
package com.bratator.kb;

public class KBException extends Exception {

	/**  If debug info is needed  */
	public final static boolean DEBUG = false;

	public KBException(String errText) {
		super(errText);
	}

	public KBException(String errText, Exception ex) {
		super(errText);
		next_ = ex;
	}

	public String getMessage() {
		String res = super.getMessage();
		StringBuffer msg =
			new StringBuffer(res == null ? "null" : res);
		if (next_ != null) {
			msg.append(": ");
			res = next_.getMessage();
			msg.append(res == null ? "null" : res);
		}

		return msg.toString();
	}

	public void printStackTrace() {
		if (next_ != null)
			next_.printStackTrace();
		else
			super.printStackTrace();
	}

	private Exception next_;

}
